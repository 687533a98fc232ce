/*
 * Holds the three OOXML namespace URIs that the readers in this package pass to getChildren when
 * they select child elements by namespace and local name.
 */
package com.solvalio.drawing.dml;

public enum DrawingNamespace {
	Presentation("http://schemas.openxmlformats.org/presentationml/2006/main"),
	Drawing("http://schemas.openxmlformats.org/drawingml/2006/main"),
	Relationships("http://schemas.openxmlformats.org/officeDocument/2006/relationships");

	private final String uri;
	
	private DrawingNamespace(String uri) {
		this.uri = uri;
	}
	
	public String getUri() {
		return uri;
	}
	
}
