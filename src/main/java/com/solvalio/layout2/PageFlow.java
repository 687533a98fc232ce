/*
 * Lays out a whole document page by page. The constructor wraps each section in a PageSource,
 * recording its section number (counted from 1) and whether the following section begins with a
 * continuous break, and puts the sources into an ElementCursor. layout then builds one page per
 * pass with a new PageBuilder, adds it to a shared LayoutState and takes over the builder's
 * cursor, until no item is left.
 */
package com.solvalio.layout2;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.layout.Element2;
import com.solvalio.layout.SectionContainer;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.office.OfficeException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PageFlow {
	private List<PageSource>sources = new ArrayList<PageSource>();
	private int pageNumber = 1;
	private ElementCursor<DocumentLayout> pageIterator;
	ProcessDocument context;
	
	private SectionContainer document;

	public PageFlow(SectionContainer d, ProcessDocument ctxt) throws LayoutException, DrawException {
		context = ctxt;
		document = d;
        ListIterator<? extends Element2> it = d.getElements().listIterator();
        int sectionNum = 1;
        while (it.hasNext()) {
        	Element2 de2 = it.next();
        	boolean continuous = hasContinuousNext(it);
			sources.add(new PageSource(de2, ctxt, continuous, sectionNum++));
        }
        
		pageIterator = new ElementCursor<>(sources);
	}
	
	/**
	 * Peeks at the next element without consuming it, since calling next and then previous leaves
	 * the iterator where it was. The last section gets false.
	 */
	private boolean hasContinuousNext(ListIterator<? extends Element2> it) {
		if (!it.hasNext())
			return false;
		
		Element2 ne = it.next();
		it.previous();
		
		return (ne.getSectionBreak() == Element2.SectionBreak.CONTINUOUS);
	}

	public LayoutState layout() throws OfficeException {
		LayoutState layoutState = new LayoutState(document);
		Element2 previousSection = null;
		Page previousPage = null;
		boolean previousLineEmpty = false;
		int relayoutAttempts = 0;
		while (pageIterator.hasCurrent()) {
			PageBuilder pageBuilder = new PageBuilder(pageIterator, layoutState);
			Element2 nextSection = pageIterator.advance().getDocument();
			layoutState.saveStates();
			// The section check compares references, so it is true when this page starts in a
			// different section from the last line of the previous page.
			Page p = pageBuilder.paginate(nextSection, pageNumber++, context, (nextSection != previousSection), previousLineEmpty);
			layoutState.addPage(p);
			layoutState.removeFinished();
			previousPage = p;
			previousLineEmpty = previousPage.isLastLineEmpty();
			// The builder's cursor replaces this one, so the next pass continues where this page
			// stopped.
			pageIterator = pageBuilder.getBlocks();
			previousSection = previousPage.getLastLineSection();
			// Counts consecutive pages for which hasAllKeys is true and throws on the 51st. With
			// 60 pages stored and 51 attempts, the message names page 10.
			if (previousPage.hasAllKeys()) {
				if (++relayoutAttempts > 50)
					throw new LayoutStuckException("Unable to layout document, measurement code got stuck on page " + (layoutState.pages.size() + 1 - relayoutAttempts));
			} else
				relayoutAttempts = 0;
		}
		
		return layoutState;
	}

	/**
	 * Each call to get builds a new DocumentLayout from the stored section, context, continuity
	 * flag and section number.
	 */
	private static class PageSource implements Supplier<DocumentLayout> {
		private Element2 frame;
		private ProcessDocument layoutContext;
		private boolean continuous;
		private int pageIndex;

		public PageSource(Element2 f, ProcessDocument c, boolean cont, int pi) {
			this.frame = f;
			this.layoutContext = c;
			this.continuous = cont;
			this.pageIndex = pi;
		}

		@Override
		public DocumentLayout get() {
			return new DocumentLayout(frame, layoutContext, continuous, pageIndex);
		}

	}
	
	public static class LayoutStuckException extends DrawException {
		public LayoutStuckException(String message) {
			super(message);
		}
	}
}
