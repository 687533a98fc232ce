/*
 * Concrete XmpSchema built from a namespace string alone, with no members of its own.
 */
package com.solvalio.tb.xmp.schema;

public class XmpNamespaceSchema extends XmpSchema {

	public XmpNamespaceSchema(String xmpmmNamespace) {
		super(xmpmmNamespace);
	}
}
