/*
 * Holds per-document state handed out by getDocumentState: an ordered NamedMarker list that
 * callers append to and clear, and one FieldStack created with the object.
 */
package com.solvalio.bb.docx;

import com.solvalio.bb.b.formfield.FieldStack;
import com.solvalio.bb.marker.NamedMarker;

import java.util.ArrayList;
import java.util.List;

public class DocumentState {

	List<NamedMarker> items = new ArrayList<NamedMarker>();
	
	FieldStack layoutEngine = new FieldStack();

	public void add(NamedMarker nemo) {
		this.items.add(nemo);
	}

	public List<NamedMarker> getItems() {
		return items;
	}

	public void clear() {
		this.items.clear();
	}

	public FieldStack getLayoutEngine() {
		return layoutEngine;
	}
	
	
}
