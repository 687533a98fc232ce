/*
 * Lays out a section's header and footer content as three header/footer pairs: one for the first
 * page, one default pair and one for even pages. Headers flow into fixed-size Column areas that
 * start at the leading margin. Each footer flows into a MinimumWidthElement whose parent is the
 * header column of its pair. The footer is then moved down so its bottom rests on the ascent
 * margin. All sizes come from the page dimensions and its MarginMetrics, and the page field is set
 * first because both helpers read it.
 */
package com.solvalio.layout2;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout.Element2;
import com.solvalio.bb.text.MarginMetrics;
import com.solvalio.office.OfficeException;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class PageAreas {
	private Column bodyTop;
	private Column sideTop;
	private Column titleBlock;
	/**
	 * Footer areas are sized to their content, yet the getters still return them as Column.
	 */
	private MinimumWidthElement bodyBottom;
	private MinimumWidthElement sideBottom;
	private MinimumWidthElement titleFooter;
	private Element2 page;
	
	public Column getBodyTop() {
		return bodyTop;
	}

	public Column getSideTop() {
		return sideTop;
	}

	public Column getTitleBlock() {
		return titleBlock;
	}

	public Column getBodyBottom() {
		return bodyBottom;
	}

	public Column getSideBottom() {
		return sideBottom;
	}

	public Column getTitleFooter() {
		return titleFooter;
	}

	/**
	 * Determine the bounds for each of a set of areas.
	 */
	public PageAreas(Element2 page, FontRenderContext frc, LayoutState state) throws OfficeException {
		this.page = page;
		
		MarginMetrics mm = page.getMargins();
		
		float bodyHeight = page.getPageHeight();
		float leftInset = mm.getSpaceWidth();
		float rightInset = mm.getTrailing();
		// Width between the two insets. For example, a page 612 wide with insets of 72 and 72
		// gives 468.
		float fullWidth = page.getPageWidth() - leftInset - rightInset;
		float bodyHeightBelowAscent = bodyHeight - mm.getLeading();
		float bodyHeightAboveBase = bodyHeight - mm.getAscent();
		
		// Headers get the area from the leading margin down to the page bottom. Footers first flow
		// into an area from the page top down to the ascent margin and are placed again after
		// flowing.
		Rectangle2D.Float blockArea = new Rectangle2D.Float(mm.getSpaceWidth(), mm.getLeading(), fullWidth, bodyHeightBelowAscent);
		Rectangle2D.Float wideArea = new Rectangle2D.Float(mm.getSpaceWidth(), 0, fullWidth, bodyHeightAboveBase);

		// Each footer takes the header column of the same pair as its parent, so every header is
		// built before its footer.
		titleBlock = createPlainArea(blockArea, page.getFirstHeaders(), frc, state);
		titleFooter = createArea(wideArea, page.getFirstFooters(), frc, titleBlock, state);
	
		bodyTop = createPlainArea(blockArea, page.getDefaultHeaders(), frc, state);
		bodyBottom = createArea(wideArea, page.getDefaultFooters(), frc, bodyTop, state);

		sideTop = createPlainArea(blockArea, page.getEvenHeaders(), frc, state);
		sideBottom = createArea(wideArea, page.getEvenFooters(), frc, sideTop, state);
	}

	/** 
	 * Arranges a set of items in a minimal-size area containing them. 
	 * 
	 * @throws OfficeException */
	private MinimumWidthElement createArea(Rectangle2D area, List<? extends ParagraphNode> items, FontRenderContext frc, Column parent, LayoutState state) throws OfficeException {
		ContentFlow container = new ContentFlow(items);
		// Reduce items to a minimal size 
		MinimumWidthElement container2 = new MinimumWidthElement(frc, page, parent);
		container.flowInto(container2, frc, area, page);

		if (container2 != null) {
			MarginMetrics mm = page.getMargins();

			float neededHeight = container2.getBoxHeight();

			// Puts the footer's bottom on the ascent margin. With page height 792, ascent 36 and
			// 50 needed, the top becomes 706; only this y value is applied to the footer.
			float top = page.getPageHeight() - mm.getAscent() - neededHeight;
			float leftInset = mm.getSpaceWidth();
			float rightInset = mm.getTrailing();
			float fullWidth = page.getPageWidth() - leftInset - rightInset;
			Rectangle2D bottomBodyArea = new Rectangle2D.Float(mm.getSpaceWidth(), top, fullWidth, neededHeight);
			container2.setTop((float) bottomBodyArea.getY());
		}

		return container2;
	}

	/**
	 * Arranges a set of items in an area of a specific size.
	 * @throws OfficeException
	 */
	private Column createPlainArea(Rectangle2D area, List<? extends ParagraphNode> items, FontRenderContext frc, LayoutState state) throws OfficeException {
		ContentFlow container = new ContentFlow(items);
		// Rectangular non-float block
		Column container2 = new Column(frc, page);
		container.flowInto(container2, frc, area, page);

		return container2;
	}
}
