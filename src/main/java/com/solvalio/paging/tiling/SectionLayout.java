package com.solvalio.paging.tiling;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.text.Alignment;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.sheet.CellData;
import com.solvalio.sheet.CellRangeProvider;
import com.solvalio.sheet.CellRef;
import com.solvalio.sheet.Worksheet;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the layout/rendering logic for a section.
 * 
 */
public class SectionLayout {

	/**
	 * Section definition.
	 */
	private CellData section;

	/**
	 * Grid definition.
	 */
	private Worksheet grid;

	/**
	 * Container to lay the text out in.
	 */
	private LayoutContainer container;

	/**
	 * First line of text contained by this section.
	 */
	private int firstLine;

	/**
	 * Last line of text contained by this section.
	 */
	private int lastLine;

	/**
	 * Area to paint in.
	 */
	private Rectangle2D clipArea = null;

	public SectionLayout(CellData section, Worksheet grid) {
		this.section = section;
		this.grid = grid;

		// Both ends of the line range start at the reference start, so drawRange marks nothing
		// until setRange widens it.
		this.firstLine = this.lastLine = section.getReference().getStart();
	}

	/**
	 * Lays out the paragraphs for this section in this container.
	 * 
	 * @throws OfficeException
	 */
	public void buildLayout() throws OfficeException {
		container = new LayoutContainer();

		// reset the available width
		float cellSpacing = (3L * section.getStyleId() * grid.getMargin());
		if (section.isMerged()) {
			// The width is reduced only for merged sections, leaving a two-unit inset plus the
			// spacing; unmerged sections keep the Float.MAX_VALUE width from the container
			// constructor.
			container.setAscent(measureHeight() - 2 - cellSpacing);
		}

		List<? extends ParagraphNode> paragraphs = section.getValues();
		for (ParagraphNode node : paragraphs) {
			Flowable bFlow = node.createRenderer();
			try {
				Either result = bFlow.layoutNext(container);
				// When the layout yields no block, the cast below receives null and a null block
				// is added, unless rethrowIfDev throws first.
				if (result.left() == null) {
					LicenseValidator.rethrowIfDev(new RuntimeException("failed to create block layout"));
				}

				container.addLine((LayoutBlock) result.left());
			} catch (LayoutException ex) {
				LicenseValidator.rethrowIfDev(new RuntimeException(ex));
			} catch (DrawException ex) {
				LicenseValidator.rethrowIfDev(new RuntimeException(ex));
			}
		}

		container.setTop(1);
		// This is the default left position, used when no alignment is set or when the alignment
		// is neither RIGHT nor the centred cases.
		container.setLeft(cellSpacing + 1);

		Alignment alignment = section.getFormat();
		if (alignment == null) {
			// do nothing
		} else {
			float offset;
			switch (alignment) {
			case RIGHT:

				// Right alignment leaves a one-unit gap at the far edge; for example 100 - 60 - 1
				// = 39.
				offset = measureHeight() - container.maxWidth - 1;
				container.setLeft(offset);
				break;
			// BOTH falls through to CENTER, so justified text is positioned exactly like centred
			// text.
			case BOTH:
			case CENTER:

				// Centring inside the two-unit inset; for example ((100 - 2 - 60) / 2) + 1 = 20.
				offset = ((measureHeight() - 2 - container.maxWidth) / 2) + 1;
				container.setLeft(offset);
				break;
			}
		}
	}

	/**
	 * Determines the height of the section as laid out in the grid.
	 * 
	 * @return
	 * @throws OfficeException
	 */
	private float measureHeight() throws OfficeException {
		CellRef ref = section.getReference();
		int start = ref.getStart();
		int end = start;

		// The end is passed before the start here, and hasContent uses the same argument order.
		CellRangeProvider range = grid.getCellRange(ref.getEnd(), ref.getStart());
		if (range != null) {
			// Without a range, only the single starting index is measured.
			end = range.getStart().getStart();
		}

		float height = 0;
		for (int i = start; i <= end; i++) {
			// Indices at or beyond the grid's column count fall back to the default spacing, so
			// the sum never reads past the grid.
			if (i < grid.getColumnCount()) {
				height += grid.getRowHeight(i);
			} else {
				height += grid.getDefaultRowSpacing();
			}
		}
		return height;
	}

	/**
	 * Returns the section definition.
	 * 
	 * @return
	 */
	public CellData getSection() {
		return section;
	}

	public Rectangle2D getBounds() {
		// The bounds always start at y = 0 and use the widest block and the summed block sizes.
		return new Rectangle2D.Float(container.getLeft(), 0, container.maxWidth, container.totalHeight);
	}

	/**
	 * Returns true if the grid has a cell range for this section's reference.
	 * 
	 * @return
	 */
	public boolean hasContent() {
		CellRef ref = section.getReference();
		CellRangeProvider range = grid.getCellRange(ref.getEnd(), ref.getStart());
		if (range != null) {
			return true;
		}
		return false;
	}

	public void setClip(Rectangle2D clip) {
		this.clipArea = clip;
	}

	/**
	 * Sets the range of lines that will be marked by drawRange.
	 * 
	 * @param start
	 * @param end
	 */
	public void setRange(int start, int end) {
		firstLine = start;
		lastLine = end;
	}

	/**
	 * Marks the set line range in the block if a non-empty range has been set
	 * for this section.
	 * 
	 * @param block
	 * @param cellIndex
	 * @param previousLines
	 */
	public void drawRange(Paragraph2 block, int cellIndex, int previousLines) {
		// An empty or inverted range is skipped, including the initial state where first equals
		// last.
		if (firstLine < lastLine) {
			block.markRange(section.getReference().getEnd() - cellIndex, firstLine - previousLines, lastLine
					- previousLines);
		}
	}

	/**
	 * Paints the section of the content.
	 * 
	 * @param g2d
	 * @throws LayoutException
	 * @throws OfficeException
	 */
	public void paint(Graphics2D g2d) throws LayoutException, OfficeException {
		Shape region = null;
		// The previous clip is saved only when a clip area is set, so it can be restored after
		// painting.
		if (clipArea != null) {
			region = g2d.getClip();
			g2d.clip(clipArea);
		}

		g2d.translate(container.getLeft(), container.getTopY());
		container.paint(g2d);
		// The translation is undone by hand, leaving the caller's transform unchanged after
		// painting.
		g2d.translate(-container.getLeft(), -container.getTopY());

		if (region != null) {
			g2d.setClip(region);
		}
	}

	/**
	 * Returns the laid out content in container form.
	 * 
	 * @return
	 */
	public LayoutContainer getBlock() {
		return container;
	}

	private class LayoutContainer extends LayoutBox {

		private float totalHeight = 0;
		private float maxWidth = 0;

		/**
		 * Collection of paragraph block's for this layout container. The
		 * contents of the paragraph will be wrapped inside this layout
		 * container.
		 */
		private List<LayoutBlock> blocks;

		public LayoutContainer() {
			super(0, 0, 0, 0, Float.MAX_VALUE, Float.MAX_VALUE, null);
			blocks = new ArrayList<LayoutBlock>();
		}

		@Override
		public boolean hasNoContent() {
			// Reports true only when no blocks have been added.
			return blocks.isEmpty();
		}

		public void addLine(LayoutBlock block) {
			blocks.add(block);
			// The height is the sum of every block's value, while the width below is the maximum
			// over all blocks.
			totalHeight += block.getBoxHeight();
			maxWidth = Math.max(maxWidth, block.getBoxWidth());
		}

		@Override
		public boolean isCollapsed() {
			return false;
		}

		@Override
		public List<? extends LayoutElement2> getChildren() {
			return blocks;
		}

		@Override
		public boolean anyMatch(ItemPredicate child) {
			return false;
		}

		@Override
		public float getParentBottom() {
			return this.getDescent();
		}

		@Override
		public boolean isVisible2() {
			return true;
		}
	}
}
