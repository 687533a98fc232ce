/*
 * Ordered list node; callers fill it through the live, mutable list that getItems returns.
 */
package com.solvalio.tb.xmp.model;

import java.util.ArrayList;
import java.util.List;

public class XmpArray extends XmpNode {
	private List<XmpNode> items = new ArrayList<XmpNode>();
	
	public XmpArray() {
		super();
	}

	public List<XmpNode> getItems() {
		return items;
	}

}
