/*
 * Gives access to a document's sections with their shared style, font resolver, document info,
 * footnote factory and an index.
 */
package com.solvalio.layout;

import com.solvalio.document.DocumentInfo2;
import com.solvalio.font2.FontResolver;
import com.solvalio.bb.elements.ElementContainerFactory;

import java.util.List;

public interface SectionContainer {
	public List<? extends Element2> getElements();

	public Borderable getStyle();

	public FontResolver getFrame();

	public DocumentInfo2 getDocumentInfo();

	public ElementContainerFactory getFootnotes();

	public int getIndex();

}
