/*
 * Lays out a list of paragraph nodes into a Column. Each node is wrapped in a ContentSource, whose
 * get asks the node for a renderer, and the sources feed an ElementCursor of Flowable items.
 * nextBox advances that cursor, and flowInto pulls from it until it runs dry or the column
 * collapses. The cursor is the only mutable state, and reset replaces it so that it starts again
 * from the first node.
 */
package com.solvalio.layout2;

import com.solvalio.layout.Element2;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.SectionItem;
import com.solvalio.office.OfficeException;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ContentFlow {
	ElementCursor<Flowable> pageList;
	
	private List<? extends ParagraphNode> sourceList;

	public ContentFlow(List<? extends ParagraphNode> l) throws LayoutException, DrawException {
		sourceList = l;
		reset();		
	}

	/**
	 * Called from the constructor and again from flowInto after each wrap; any position the old
	 * cursor had reached is dropped.
	 */
	private void reset() throws LayoutException, DrawException {
        List<ContentSource> sections = new ArrayList<>();
        for (ParagraphNode p2 : sourceList) {
        	sections.add(new ContentSource(p2));
        }
		pageList = new ElementCursor<>(sections);
	}

    /**
     * Returns null once the cursor has no current item. A SectionItem with borders is not returned
     * itself; a MergedParagraphBlock built on the same cursor is returned in its place.
     */
    public Flowable nextBox() throws LayoutException, DrawException {
    	if (pageList.hasCurrent()) {
    		Flowable item = pageList.advance();
    		if (item instanceof SectionItem && ((SectionItem)item).getBorders() != null)
    			return new MergedParagraphBlock(pageList);
			return item; 
    	}
    	return null;
    }	

	/**
	 * True while the cursor still has a current item; flowInto loops on it.
	 */
	protected boolean hasNoMore() throws LayoutException, DrawException {
		return !isDone();
	}

	public boolean isDone() throws LayoutException, DrawException {
		return !pageList.hasCurrent();
	}

	/**
	 * Lays out content into the given column until the content is exhausted or
	 * no further content fits into the column.
	 * 
	 * @throws OfficeException 
	 */
	public void flowInto(Column column, FontRenderContext frc, Rectangle2D columnBounds, Element2 outerSection) throws OfficeException {
		column.setDescent((float)columnBounds.getHeight());
		column.setAscent((float)columnBounds.getWidth());
		column.setTop((float)columnBounds.getY());
		while (hasNoMore() && !column.isCollapsed()) {
			Flowable fb = nextBox();
			// A Right result holds an element the column must wrap. A Left result holds a laid-out
			// block, or null when this flowable produced none.
			Either<? extends LayoutBlock, LayoutElement> result = fb.layoutNext(column);
			if (result instanceof Either.Right) {
				column.wrapBlock(result.right());
				reset();
			} else {
				// A null block ends the loop while the flowable still has content left; once it is
				// exhausted, the loop moves on to the next flowable.
				LayoutBlock okBlock = result.left();
				if (okBlock != null)
					column.addLine(okBlock);
				else if (!fb.isExhausted()) 
					break;
			}
		}

		// For a trailing Line, the line height becomes its spaceBefore and the column height grows
		// by that amount: box height 200 with spaceBefore 6 passes 206 to setHeight.
		if (!column.hasNoContent()) {
			List<? extends LayoutElement2> finalLines = column.getChildren();
			if (finalLines.size() > 0) {
				LayoutElement2 lastLine = finalLines.get(finalLines.size() - 1);
				if (lastLine instanceof Line) {
					Line line = (Line) lastLine;
					line.setLineHeight(line.getSettings().getSpaceBefore());
					column.setHeight(column.getBoxHeight() +line.getSettings().getSpaceBefore());
				}
			}
			column.setBottom(column.getBoxHeight() + column.getTopY());
		}

	}

	/**
	 * Every call to get returns whatever createRenderer gives for the stored node.
	 */
	private static class ContentSource implements Supplier<Flowable> {
		private ParagraphNode source;

		public ContentSource(ParagraphNode source) {
			this.source = source;
		}

		@Override
		public Flowable get() {
			return source.createRenderer();
		}
		
	}
}
