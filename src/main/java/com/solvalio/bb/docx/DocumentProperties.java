/*
 * Exposes a package's core properties (creator, title, subject and keywords) through
 * DocumentInfo2; each getter returns null when no properties object was supplied or the property
 * is absent.
 */
package com.solvalio.bb.docx;

import org.apache.poi.openxml4j.opc.PackageProperties;

public class DocumentProperties implements com.solvalio.document.DocumentInfo2 {

	private PackageProperties properties;

	public DocumentProperties(PackageProperties properties) {
		this.properties = properties;
	}

	@Override
	public String getAuthor() {
		if (properties != null) {
			// The creator core property is what this class reports as the author.
			return properties.getCreatorProperty().orElse(null);
		} else {
			return null;
		}
	}
	
	@Override
	public String getTitle() {
		if (properties != null) {
			return properties.getTitleProperty().orElse(null);
		} else {
			return null;
		}
	}

	@Override
	public String getSubject() {
		if (properties != null) {
			return properties.getSubjectProperty().orElse(null);
		} else {
			return null;
		}
	}

	@Override
	public String getKeywords() {
		if (properties != null) {
			return properties.getKeywordsProperty().orElse(null);
		} else {
			return null;
		}
	}
}
