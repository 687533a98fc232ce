/*
 * Lays out each row from a SheetSource as a table block and stacks the blocks into one overlay box
 * of the given page width. The constructor builds the stack at once. Each row's renderer lays out
 * its next part into the stack, and the resulting block is appended, which grows the stack's total
 * height and widest width. getBounds and paint then use those running values together with the
 * stack's left and top, and collectItems exposes the stack as the single item. Layout failures are
 * passed to LicenseValidator.rethrowIfDev.
 */
package com.solvalio.paging.tiling;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.font2.ObjectVisitor;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;
import com.solvalio.paging.Overlay;
import com.solvalio.sheet.SheetSource;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockLayout implements Overlay {
	private BlockStack stack;
	private SheetSource source;
	private float pageWidth;

	public BlockLayout(SheetSource source, float pageWidth) throws OfficeException {
		this.source = source;
		this.pageWidth = pageWidth;
		buildBlocks();
	}

	private void buildBlocks() throws OfficeException {
		stack = new BlockStack(pageWidth);

		for (ParagraphNode row : source.getRows()) {
			Flowable prep = row.createRenderer();
			try {
				// The stack itself is the layout target, so each row is laid out against the box
				// that was built with pageWidth.
				Either e = prep.layoutNext(stack);
				if (e.left() == null) {
					LicenseValidator.rethrowIfDev(new RuntimeException("failed to create block layout"));
				}
				stack.addTable((LayoutBlock) e.left());
			} catch (LayoutException e1) {
				LicenseValidator.rethrowIfDev(new RuntimeException(e1));
			} catch (DrawException e1) {
				LicenseValidator.rethrowIfDev(new RuntimeException(e1));
			}

		}
	}


	public Rectangle2D getBounds() {
		// Width is the widest table; height is the sum of each table's getBoxHeight.
		return new Rectangle2D.Float(stack.getLeft(),0,stack.maxWidth,stack.totalHeight);
	}


	@Override
	public void paint(Graphics2D g) {
		// Painting happens in the stack's frame; the negative translate after the try restores the
		// caller's frame and also runs after either catch block.
		g.translate(stack.getLeft(), stack.getTopY());

		try {
			stack.paint(g);
		} catch (LayoutException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		} catch (OfficeException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}

		g.translate(-stack.getLeft(), -stack.getTopY());
	}

	public BlockStack getBlockStack() {
		return stack;
	}



	@Override
	public List<LayoutBox> collectItems() {
		return Collections.singletonList((LayoutBox) stack);
	}


	public float getContentHeight() {
		return stack.getBoxHeight();
	}
	
	
	private class BlockStack extends LayoutBox {
		/**
		 * Running sum of each added table's getBoxHeight; it is never reset, so it only grows as
		 * tables are added.
		 */
		private float totalHeight = 0;
		/**
		 * Width of the widest table added so far; it stays 0 while the stack is empty.
		 */
		private float maxWidth = 0;

		public BlockStack(float pageWidth) {
			super(0,0,0,0,Float.MAX_VALUE,pageWidth,null);
		}

		@Override
		public boolean hasNoContent() {
			return tables.isEmpty();
		}

		/**
		 * getChildren returns this list directly, so callers see tables added later.
		 */
		private List<LayoutBlock> tables = new ArrayList<LayoutBlock>();

		public void addTable(LayoutBlock t) {
			tables.add(t);
			// e.g. tables with getBoxHeight values 100 and 50 give totalHeight 150, and height is
			// 150 plus getTopY.
			totalHeight += t.getBoxHeight();
			setHeight(totalHeight + getTopY());
			maxWidth = Math.max(maxWidth, t.getWidth());
		}

		@Override
		public boolean isCollapsed() {
			return false;
		}

		@Override
		public List<? extends LayoutElement2> getChildren() {
			return tables;
		}

		@Override
		public boolean anyMatch(ItemPredicate pred) {
			// Reports no match for any predicate without checking the tables.
			return false;
		}

		@Override
		public float getParentBottom() {
			return getDescent();
		}

		@Override
		public void accept(ObjectVisitor v) {
			// Visitors reach each table in insertion order, but not the stack itself.
			for (LayoutBlock table : tables) {
				table.accept(v);
			}
		}
	}
}
