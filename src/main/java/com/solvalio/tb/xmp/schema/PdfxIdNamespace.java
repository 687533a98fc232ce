/*
 * XmpSchema subtype with a package-private single-argument constructor and a public one that also
 * takes a prefix.
 */
package com.solvalio.tb.xmp.schema;

public class PdfxIdNamespace extends XmpSchema {

	PdfxIdNamespace(String xmpmmNamespace) {
		super(xmpmmNamespace);
	}

	public PdfxIdNamespace(String namespace, String prefix) {
		super(namespace, prefix);
	}

}
