/*
 * Adapts a presentation to the Document2 view by wrapping each slide in a PageNode. getPages
 * builds the page list once and caches it, while getPage wraps a new PageNode on every call, so
 * the two paths never share page objects or their cached element lists. Package errors from the
 * presentation are rethrown as IOException with the same message and the original as cause.
 */
package com.solvalio.document.layout.impl;

import com.solvalio.SpreadsheetException;
import com.solvalio.document.DocumentInfo2;
import com.solvalio.document.layout.Document2;
import com.solvalio.document.layout.Page;
import com.solvalio.packaging.PackageException;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.slide.Slide;
import org.apache.xmlbeans.XmlException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocumentNode implements Document2 {

	private Presentation presentation;
	/**
	 * Null until the first getPages call; from then on the same list is returned, so slides added
	 * to the presentation later are not picked up.
	 */
	private List<Page> pages = null;

	public DocumentNode(Presentation pageModel) {
		this.presentation = pageModel;
	}

	@Override
	public List<Page> getPages() throws XmlException, SpreadsheetException, IOException {
		
		if (pages == null) {
			pages = new ArrayList<Page>();
			List<Slide> slides;
			try {
				slides = presentation.getSlides();
			} catch (PackageException e) {
				throw new IOException(e.getMessage(), e);
			}
			for (Slide s:slides) {
				pages.add(new PageNode(s));
			}
		}
		return pages;
	}

	@Override
	public DocumentInfo2 getMetadata() {
		// Always returns null, so callers must handle a null result.
		return null;
	}

	@Override
	public Presentation getPageModel() {
		return presentation;
	}

	@Override
	public List<String> getPageNames() {
		return presentation.getSlideIds();
	}

	@Override
	public Page getPage(String name) throws XmlException, IOException {
		Slide slide;
		try {
			slide = presentation.getSlide(name);
		} catch (PackageException e) {
			throw new IOException(e.getMessage(), e);
		}
		return new PageNode(slide);
	}

}
