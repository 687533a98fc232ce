/*
 * Builds a Document2 view over a presentation; the returned object is a DocumentNode that wraps
 * the given model.
 */
package com.solvalio.document.layout.factory;

import com.solvalio.document.layout.Document2;
import com.solvalio.document.layout.impl.DocumentNode;
import com.solvalio.presentation.slide.Presentation;

public class DocumentFactory {

	public static Document2 create(Presentation pageModel) {
		return new DocumentNode(pageModel);
	}
	
}
