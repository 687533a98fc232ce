/*
 * Declares an Iterable of FormXObject values whose constructor takes a ProcessDocument.
 */
package com.solvalio.tb.parser;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.rb.document.FormXObject;

import java.util.Iterator;

public class ObjectIterable implements Iterable<FormXObject> {

	public ObjectIterable(ProcessDocument v) {
		
	}
	@Override
	public Iterator<FormXObject> iterator() {
		return null;
		
		
	}
		
	
}
