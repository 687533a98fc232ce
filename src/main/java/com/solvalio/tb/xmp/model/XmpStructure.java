/*
 * Node with named children; keeps the caller's map as given and exposes only a read-only view, so
 * later changes the caller makes still show through.
 */
package com.solvalio.tb.xmp.model;

import java.util.Collections;
import java.util.Map;

public class XmpStructure extends XmpNode {
	protected Map<String, XmpNode> children;

	public XmpStructure(final Map<String, XmpNode> children) {
		this.children = children;
	}
	
	public Map<String, XmpNode> getChildren() {
		return Collections.unmodifiableMap(children);
	}
}
