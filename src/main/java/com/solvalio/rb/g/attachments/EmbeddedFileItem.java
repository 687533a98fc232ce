/*
 * Wraps an embedded file as a removable attachment target whose identity, comparison and name all
 * come from the file name. Its location is always empty, and a description edit reaches the file
 * only when it is the EmbeddedFile implementation.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.rb.document.EmbeddedFile;

public class EmbeddedFileItem implements TargetInfo, Comparable<EmbeddedFileItem> {
	private IEmbeddedFile embeddedFile;

	public EmbeddedFileItem(IEmbeddedFile value) {
		embeddedFile = value;

	}

	@Override
	public IEmbeddedFile getEmbeddedFile() {
		return embeddedFile;
	}

	@Override
	public String getLocation() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean isSameFile(Object object) {
		if (object instanceof EmbeddedFileItem)
			return embeddedFile.getFileName().equals(((EmbeddedFileItem) object).getFileName());
		return false;
	}

	@Override
	public boolean isRemovable() {
		return true;
	}

	@Override
	public String getDescription() {
		return embeddedFile.getDescription();
	}

	@Override
	public void setDescription(String description) {
		// Other IEmbeddedFile implementations ignore the new description without any error.
		if (embeddedFile instanceof EmbeddedFile) {
			((EmbeddedFile)embeddedFile).setDescription(description);
		}
	}

	@Override
	public int compareTo(EmbeddedFileItem o) {
		// Plain String ordering, so it is case-sensitive and "B.pdf" sorts before "a.pdf".
		return getFileName().compareTo(o.getFileName());
	}

	@Override
	public String getFileName() {
		return embeddedFile.getFileName();
	}
}
