/*
 * Lays out one section's content onto pages. The constructor wraps each child of the section in a
 * supplier, and an ElementCursor and ElementSequence walk those suppliers. layoutPage adds a blank
 * page and frames it with a top and bottom area pair taken from a PageAreas built once. layoutFlow
 * then fills a RowBox on that page. Clones share the sources and metrics but copy the cursor, so
 * the trial passes in balanceColumns don't advance this layout's own position.
 */
package com.solvalio.layout2;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.layout.Element2;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.List;

public class DocumentLayout implements Node2 {
	private Element2 document;

	private ProcessDocument textRenderer;

	/**
	 * Built by initMetrics on the first laid-out page and reused for every later page and by
	 * clones.
	 */
	private PageAreas metrics;

	private boolean multiColumn;

	/**
	 * One supplier per section child, in document order; clones share this list by reference.
	 */
	private List<PageSource> sources = new ArrayList<DocumentLayout.PageSource>();

	private ElementCursor<Flowable> cursor;

	private ElementSequence sequence;

	private int startIndex;

	private boolean finished;

	public int getStartIndex() {
		return startIndex;
	}

	public void markFinished() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Whether this section's content is used up, so that the page goes on with the next section.
	 */
	public boolean isContinuous() {
		return isExhausted();
	}

	public DocumentLayout(Element2 document, ProcessDocument textRenderer, boolean multiColumn, int index) {
		this.document = document;
		this.textRenderer = textRenderer;
		this.multiColumn = multiColumn;

		// Renderers are created only when the cursor reaches a source; the ElementCursor
		// constructor creates the first at once.
		for (ParagraphNode page : document.getChildren()) {
			sources.add(new PageSource(page));
		}

		cursor = new ElementCursor<Flowable>(sources);

		sequence = new ElementSequence(cursor);
		startIndex = index;
	}

	protected ElementSequence getSequence() throws LayoutException, DrawException {
		return sequence;
	}

	protected boolean hasRemaining() throws LayoutException, DrawException {
		return sequence != null && !sequence.isExhausted();
	}

	public Page layoutPage(Element2 document, int pageIndex, ProcessDocument textRenderer, boolean continuous, LayoutState state) throws OfficeException {

		try {
			// The blank page is added before the branch, so a page is added whichever branch is
			// taken.
			PdfPage page = textRenderer.addBlankPage(document.getPageWidth(), document.getPageHeight());
			// Continuous pages use the body areas; otherwise the index parity decides, e.g. 4 % 2
			// == 0 takes the side areas and 3 goes to the title block and footer.
			if (continuous) {
				return layoutContinuousPage(document, page, state);
			} else if (pageIndex % 2 == 0) {
				return layoutEvenPage(document, page, state);
			} else {
				return layoutOddPage(document, page, state);
			}
		} catch (PDFException e) {
			throw new DrawException(e.getMessage(), e);
		}
	}

	private Page layoutOddPage(Element2 document, PdfPage page, LayoutState state) throws OfficeException {
		initMetrics(page, state);

		try {
			return new Page(document, metrics.getTitleBlock(), metrics.getTitleFooter(), document.getBorders(), page, state);
		} catch (PDFException e) {
			throw new DrawException(e.getMessage(), e);
		}
	}

	private Page layoutEvenPage(Element2 document, PdfPage page, LayoutState state) throws OfficeException {
		initMetrics(page, state);

		try {
			return new Page(document, metrics.getSideTop(), metrics.getSideBottom(), document.getBorders(), page, state);
		} catch (PDFException e) {
			throw new DrawException(e.getMessage(), e);
		}
	}

	private Page layoutContinuousPage(Element2 document, PdfPage page, LayoutState state) throws PDFException, OfficeException {
		initMetrics(page, state);

		return new Page(document, metrics.getBodyTop(), metrics.getBodyBottom(), document.getBorders(), page, state);
	}

	private void initMetrics(PdfPage page, LayoutState state) throws OfficeException {
		
		// Only the first call builds metrics; later pages' render context and state are not
		// consulted.
		if (metrics == null) {
			try {
				metrics = new PageAreas(document, page.getGraphics().getFontRenderContext(), state);
			} catch (PDFException e) {
				throw new DrawException(e.getMessage(), e);
			}
		}
	}

	@Override
	public DocumentLayout clone() {
		return new DocumentLayout(this);
	}

	private DocumentLayout(DocumentLayout original) {
		this.document = original.document;
		this.textRenderer = original.textRenderer;
		this.metrics = original.metrics;
		this.multiColumn = original.multiColumn;
		this.sources = original.sources;
		// The cursor is cloned and a new sequence built over the copy, so the clone's progress
		// stays separate from this one's.
		this.cursor = original.cursor.clone();
		this.sequence = new ElementSequence(cursor);
		this.startIndex = original.startIndex;
		this.finished = original.finished;
	}

	@Override
	public boolean isExhausted() {
		return sequence == null || sequence.isExhausted();
	}

	public Either<RowBox, LayoutElement> layoutFlow(Page page) throws OfficeException {
		// Balancing needs both the flag and more than one column; otherwise content is fitted
		// plainly.
		if (multiColumn && document.getColumns().size() > 1) {
			return balanceColumns(page);
		} else {
			return fitContent(page);
		}
	}

	public Either<RowBox, LayoutElement> fitContent(Page page) throws OfficeException {
		RowBox row = RowBox.create(page, document.getColumns(), document);

		LayoutElement result = flowElements(row);
		if (result != null) {
			return new Either.Right<RowBox, LayoutElement>(result);
		}

		// An empty row is reported as Left(null) so callers can tell that nothing was placed.
		if (row.hasNoContent()) {
			row = null;
		}

		return new Either.Left<RowBox, LayoutElement>(row);
	}

	private Either<RowBox, LayoutElement> balanceColumns(Page page) throws OfficeException {
		// layout everything in one column first
		DocumentLayout save = clone();
		// With the flag off, save.layoutFlow goes straight to fitContent instead of recursing into
		// balancing.
		save.multiColumn = false;
		Either<RowBox, LayoutElement> result = save.layoutFlow(page);
		if (result instanceof Either.Right) {
			return result;
		} else if (result.left() == null || !save.isExhausted()) {
			// the single column layout didn't finish, use the plain layout
			return fitContent(page);
		}

		RowBox row = result.left();
		// The search range runs from zero gap to the full height of the single-column result.
		float maxGap = row.getBoxHeight();
		float minGap = 0;
		// A flushed row makes the sequence measure and set each column's gap.
		row.setFlushed(true);

		// binary search on the row's gap for the smallest one that still
		// flows all of the content
		while (minGap < maxGap - .01f) {
			// Each pass halves the range; from 0..100, plain halving stops after 14 passes, once
			// the width is at most 0.01.
			float pivot = (minGap + maxGap) / 2;

			// flow the document at the new width
			row.reset();
			// Reset clears the previous trial's columns before flowing at the new descent.
			row.setDescent(pivot);
			// Each trial starts from a fresh clone of this layout's unmoved cursor.
			save = clone();
			save.multiColumn = false;
			LayoutElement layoutResult = save.flowElements(row);

			// decide which half of the range we should search next
			if (layoutResult != null) {
				// A LayoutElement from a trial is returned at once, and this layout is not flowed.
				return new Either.Right<RowBox, LayoutElement>(layoutResult);
			} else if (!save.isExhausted()) {
				// the row was too small to flow the content - raise the min
				// gap
				minGap = Math.max(pivot, row.getMinBaseline());
			} else {
				// the entire document fit in the row - we may find a smaller
				// gap that still flows
				maxGap = Math.min(pivot, row.getBoxHeight());
			}
		}

		// lay out the content again at the found gap
		row.reset();
		// The final pass uses maxGap plus the tolerance, the smallest tried gap known to hold
		// everything. Only this pass advances this layout's own cursor.
		row.setDescent(maxGap + .01f);
		row.setFlushed(false);
		flowElements(row);
		return new Either.Left<RowBox, LayoutElement>(row);
	}

	private LayoutElement flowElements(RowBox row) throws OfficeException {
		// A null column with content left means nothing fits. The break stops the loop from
		// spinning without progress.
		while (hasRemaining() && !row.isCollapsed()) {

			ElementSequence sequence = getSequence();

			Either<? extends ColumnLayout, LayoutElement> result = sequence.layoutSequence(row);
			if (result instanceof Either.Right) {
				return result.right();
			}

			ColumnLayout column = result.left();
			if (column != null) {
				row.addRow(column);
			} else if (!sequence.isExhausted()) {
				// no columns laid out and the sequence is not exhausted - stop
				// filling this row
				break;
			}
		}
		// Null means no LayoutElement interrupted the flow; the placed content is in the row.
		return null;
	}

	public Element2 getDocument() {
		return document;
	}

	public boolean isPageBreak() {
		// Only these three break kinds start a new page; any other kind returns false.
		switch (document.getSectionBreak()) {
		case NEXT_PAGE:
		case EVEN_PAGE:
		case ODD_PAGE:
			return true;

		default:
			return false;
		}
	}


	private static class PageSource implements Supplier<Flowable> {
		private ParagraphNode page;

		public PageSource(ParagraphNode page) {
			this.page = page;
		}

		@Override
		public Flowable get() {
			// Each call builds a new renderer, so the cursor must call it once per position.
			return page.createRenderer();
		}
	}
}
