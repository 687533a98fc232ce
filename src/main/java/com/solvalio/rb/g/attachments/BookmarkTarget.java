package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.rb.document.EmbeddedFile;

/**
 * List entry for a file attached to a page through a file attachment annotation. Its identity is
 * the annotation, and it is shown with the page the annotation is on.
 */
public class BookmarkTarget implements TargetInfo {
	private LinkAnnotation2 annotation;

	public BookmarkTarget(LinkAnnotation2 annotation) {
		this.annotation = annotation;
	}

	public LinkAnnotation2 getAnnotation() {
		return annotation;
	}

	@Override
	public IEmbeddedFile getEmbeddedFile() {
		return annotation.getEmbeddedFile();
	}

	@Override
	public String getLocation() {
		int pageIndex = annotation.getPageIndex();
		// Page indexes are zero-based; an annotation on no page has no location.
		return pageIndex < 0 ? "" : Messages.Localizer.getString("Page") + " " + (pageIndex + 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public boolean isSameFile(Object object) {
		// The annotations are compared by identity: another annotation with the same file is a
		// different entry.
		return object instanceof BookmarkTarget && ((BookmarkTarget) object).annotation == annotation;
	}

	@Override
	public boolean isRemovable() {
		// The file goes with its annotation: it is removed by deleting the annotation on the page.
		return false;
	}

	@Override
	public String getDescription() {
		IEmbeddedFile file = getEmbeddedFile();
		// Without an embedded file, the annotation's own file description is shown.
		return file != null ? file.getDescription() : annotation.getFileDescription();
	}

	@Override
	public void setDescription(String description) {
		// As for document attachments, only the concrete EmbeddedFile type takes a new description.
		if (getEmbeddedFile() instanceof EmbeddedFile) {
			((EmbeddedFile) getEmbeddedFile()).setDescription(description);
		}
	}

	@Override
	public String getFileName() {
		IEmbeddedFile file = getEmbeddedFile();
		// Null when the annotation has no embedded file.
		return file != null ? file.getFileName() : null;
	}

	/**
	 * The entry stays valid while its annotation is on a page of the document.
	 */
	@Override
	public boolean isValid() {
		// Needs both the file and a page, unlike the default, which needs only the file.
		return getEmbeddedFile() != null && annotation.getPageIndex() >= 0;
	}
}
