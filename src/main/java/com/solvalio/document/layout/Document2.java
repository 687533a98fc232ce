/*
 * Read-side view of a paginated document: it lists all pages or fetches one by name, and exposes
 * the underlying presentation model and the document metadata.
 */
package com.solvalio.document.layout;

import com.solvalio.SpreadsheetException;
import com.solvalio.document.DocumentInfo2;
import com.solvalio.presentation.slide.Presentation;
import org.apache.xmlbeans.XmlException;

import java.io.IOException;
import java.util.List;

public interface Document2 {

	List<Page> getPages() throws XmlException, SpreadsheetException, IOException;

	public DocumentInfo2 getMetadata();

	public Presentation getPageModel();

	public List<String> getPageNames();

	public Page getPage(String name) throws XmlException, IOException;
	
}
