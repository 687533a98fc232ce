/*
 * Leaf node holding a text value and its qualifier map, both stored as passed and returned
 * unchanged, with no null checks.
 */
package com.solvalio.tb.xmp.model;

import java.util.Map;

public class XmpTextValue extends XmpNode {
	private String value;
	private Map<String, String> qualifiers;

	public XmpTextValue(final String value, final Map<String, String> qualifiers) {
		this.qualifiers = qualifiers;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public Map<String, String> getQualifiers() {
		return qualifiers;
	}
}
