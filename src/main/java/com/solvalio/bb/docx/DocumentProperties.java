package com.solvalio.bb.docx;

import org.apache.poi.openxml4j.opc.PackageProperties;

/**
 * Exposes the package core properties as document info, returning null for every field when no
 * properties were given.
 */
public class DocumentProperties implements com.solvalio.document.DocumentInfo2 {

	private PackageProperties properties;

	public DocumentProperties(PackageProperties properties) {
		this.properties = properties;
	}

	@Override
	public String getCreator() {
		if (properties != null) {
			// This calls getValue on the result of getCreatorProperty directly, so it relies on
			// that method never returning null.
			return properties.getCreatorProperty().getValue();
		} else {
			return null;
		}
	}
	
	@Override
	public String getTitle() {
		if (properties != null) {
			return properties.getTitleProperty().getValue();
		} else {
			return null;
		}
	}

	@Override
	public String getSubject() {
		if (properties != null) {
			return properties.getSubjectProperty().getValue();
		} else {
			return null;
		}
	}

	@Override
	public String getKeywords() {
		if (properties != null) {
			return properties.getKeywordsProperty().getValue();
		} else {
			return null;
		}
	}
}
