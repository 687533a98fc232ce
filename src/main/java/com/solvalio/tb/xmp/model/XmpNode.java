/*
 * Stateless abstract base shared by the array, structure, text and typed-definition nodes.
 */
package com.solvalio.tb.xmp.model;

public abstract class XmpNode {

	public XmpNode() {
		super();
	}

}
