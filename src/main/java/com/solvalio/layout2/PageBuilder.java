/*
 * Builds one page by letting the current fragment lay out the page, then flowing the following
 * layouts from the cursor into it. A saved clone of the cursor allows restarts: when a flow
 * returns a Right element, the listener's states are restored, the element's border state recorded
 * and the cursor rewound; when the page holds all its keys, the page is reset and the cursor
 * rewound.
 */
package com.solvalio.layout2;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.layout.Element2;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.office.OfficeException;

public class PageBuilder {
	private ElementCursor<DocumentLayout> blocks;
	private DocumentLayout currentFragment;
	private LayoutState listener;

	public PageBuilder(ElementCursor<DocumentLayout> blocks, LayoutState listener) throws LayoutException, DrawException  {
		this.blocks = blocks;
		this.currentFragment = blocks.advance();
		this.listener = listener;
	}

	public ElementCursor<DocumentLayout> getBlocks() {
		return blocks;
	}

	public Page paginate(Element2 config, int pageNo, ProcessDocument doc, boolean startOfRow, boolean sure) throws OfficeException {
		Page page = currentFragment.layoutPage(config, pageNo, doc, startOfRow, listener);

		ElementCursor<DocumentLayout> save = blocks.clone();
		re:while (blocks.hasCurrent()) {
			DocumentLayout next = blocks.advance();
			// An unfinished page break past the first start index is marked finished so it takes
			// effect once; unless sure is set, the page ends before it.
			if (next.isPageBreak() && next.getStartIndex() > 1 && !next.isFinished()) {
				next.markFinished();
				if (!sure) {
					return page;
				}
			}
			page.setOuterSection(next.getDocument());
			Either<?, ?> result = next.layoutFlow(page);
			if (result instanceof Either.Right) {
				LayoutElement missing = (LayoutElement) result.right();
				page.startFrom(missing);
				listener.restoreStates();
				blocks = save.clone();
				Node2 parentStyle = missing.getBorder();
				if (parentStyle != null) {
					listener.putState(missing.getStyle(), parentStyle);
				}
				continue;
			}
			RowBox row = (RowBox) result.left();

			if (row != null) {
				page.addLine(row);
			}
			
			if (!next.isContinuous() || (row != null && row.endsWithBreak())) {
				if (page.hasPositiveLinesHeight()) {
					page.closeLastLine();
				}
				if (page.hasAllKeys()) {
					blocks = save.clone();
					page.resetAll();
					continue;
				}
				break re;
			}
			// Once a row has been placed, later page breaks end the page.
			if (row != null) {
				sure = false;
			}
		}
		return page;
	}
}
