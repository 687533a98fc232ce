/*
 * Reads a wp:anchor element into the inherited placement fields. Its EMU offsets and wrap
 * distances are converted to points, and each schema enumeration is translated into the layout's
 * own anchor, alignment and wrap values through small lookup methods. All reading happens in the
 * constructor. The inherited getters then report those values, and the two overrides mark the
 * drawing as floating.
 */
package com.solvalio.ooxml.position;

import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTPosH;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTPosV;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STAlignH;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STAlignV;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STRelFromH;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STRelFromV;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STWrapText;

import com.solvalio.layout2.LayoutElement.WrapSide;

import java.awt.geom.Rectangle2D;

/**
 * A floating drawing (wp:anchor): placed relative to the page, margin, column or paragraph by an
 * alignment or an offset, with the wrap mode, wrap distances, stacking order and behind-text flag
 * of the anchor. The size is that of the content bounds.
 */
public class AnchorPosition extends DrawingPosition {

	/**
	 * bounds supplies the size in points directly; when it is null, width and height keep their
	 * default of 0.
	 */
	public AnchorPosition(CTAnchor anchor, Rectangle2D bounds) {
		if (bounds != null) {
			width = (float) bounds.getWidth();
			height = (float) bounds.getHeight();
		}

		// With no posH element, the horizontal anchor stays Column and the position stays Absolute
		// at offset 0. An alignment wins over an offset, so posX is read only when no align is
		// set.
		CTPosH posH = anchor.getPositionH();
		if (posH != null) {
			hAnchor = horizontalRelativeTo(posH.getRelativeFrom());
			if (posH.isSetAlign())
				hPositionType = horizontalPosition(posH.getAlign());
			else if (posH.isSetPosOffset())
				posX = toPoints(posH.getPosOffset());
		}

		// Same rules vertically, with Paragraph as the default that a missing posV leaves in
		// place.
		CTPosV posV = anchor.getPositionV();
		if (posV != null) {
			vAnchor = verticalRelativeTo(posV.getRelativeFrom());
			if (posV.isSetAlign())
				vPositionType = verticalPosition(posV.getAlign());
			else if (posV.isSetPosOffset())
				posY = toPoints(posV.getPosOffset());
		}

		// Wrap distances arrive in EMU: 114300 EMU becomes 114300 / 12700 = 9 points.
		distTop = toPoints(anchor.getDistT());
		distBottom = toPoints(anchor.getDistB());
		distLeft = toPoints(anchor.getDistL());
		distRight = toPoints(anchor.getDistR());

		// Text flows around the drawing unless it is marked wrap none.
		wrapEnabled = !anchor.isSetWrapNone();
		// The wrap elements are checked in this order, so only the first one present decides the
		// side.
		if (anchor.isSetWrapNone())
			wrapSide = WrapSide.NONE;
		else if (anchor.isSetWrapTopAndBottom())
			wrapSide = WrapSide.TOP_BOTTOM;
		else if (anchor.isSetWrapSquare())
			wrapSide = wrapSide(anchor.getWrapSquare().getWrapText());
		else if (anchor.isSetWrapTight())
			wrapSide = wrapSide(anchor.getWrapTight().getWrapText());
		else if (anchor.isSetWrapThrough())
			wrapSide = wrapSide(anchor.getWrapThrough().getWrapText());

		// behindDoc decides whether the drawing lies beneath the text. relativeHeight, the
		// anchor's stacking value, is narrowed from long to int for the z-order.
		behindText = anchor.getBehindDoc();
		zOrder = (int) anchor.getRelativeHeight();
	}

	/** Anchored drawings float; they are not laid out within the line. */
	@Override
	public boolean isLaidOutInLine() {
		return false;
	}

	/**
	 * Returns false, matching isLaidOutInLine.
	 */
	@Override
	public boolean isInline() {
		return false;
	}

	/**
	 * Maps the wrapText attribute of square, tight or through wrapping; bothSides and any other or
	 * null value give BOTH_SIDES.
	 */
	private static WrapSide wrapSide(STWrapText.Enum text) {
		if (text == STWrapText.LEFT)
			return WrapSide.LEFT_ONLY;
		if (text == STWrapText.RIGHT)
			return WrapSide.RIGHT_ONLY;
		if (text == STWrapText.LARGEST)
			return WrapSide.LARGEST_SIDE_ONLY;
		return WrapSide.BOTH_SIDES;
	}

	/**
	 * Each listed schema value maps to the layout value of the same name. MARGIN, a null
	 * relativeFrom or any unlisted value falls back to Margin.
	 */
	private static HorizontalRelativeTo horizontalRelativeTo(STRelFromH.Enum from) {
		if (from == STRelFromH.PAGE)
			return HorizontalRelativeTo.Page;
		if (from == STRelFromH.COLUMN)
			return HorizontalRelativeTo.Column;
		if (from == STRelFromH.CHARACTER)
			return HorizontalRelativeTo.Character;
		if (from == STRelFromH.LEFT_MARGIN)
			return HorizontalRelativeTo.LeftMargin;
		if (from == STRelFromH.RIGHT_MARGIN)
			return HorizontalRelativeTo.RightMargin;
		if (from == STRelFromH.INSIDE_MARGIN)
			return HorizontalRelativeTo.InsideMargin;
		if (from == STRelFromH.OUTSIDE_MARGIN)
			return HorizontalRelativeTo.OutsideMargin;
		return HorizontalRelativeTo.Margin;
	}

	/**
	 * Mirrors horizontalRelativeTo. MARGIN, null or any unlisted value gives Margin.
	 */
	private static VerticalRelativeTo verticalRelativeTo(STRelFromV.Enum from) {
		if (from == STRelFromV.PAGE)
			return VerticalRelativeTo.Page;
		if (from == STRelFromV.PARAGRAPH)
			return VerticalRelativeTo.Paragraph;
		if (from == STRelFromV.LINE)
			return VerticalRelativeTo.Line;
		if (from == STRelFromV.TOP_MARGIN)
			return VerticalRelativeTo.TopMargin;
		if (from == STRelFromV.BOTTOM_MARGIN)
			return VerticalRelativeTo.BottomMargin;
		if (from == STRelFromV.INSIDE_MARGIN)
			return VerticalRelativeTo.InsideMargin;
		if (from == STRelFromV.OUTSIDE_MARGIN)
			return VerticalRelativeTo.OutsideMargin;
		return VerticalRelativeTo.Margin;
	}

	/**
	 * Any alignment not listed, including null, gives Absolute. posX then stays 0, because the
	 * offset branch was skipped.
	 */
	private static HorizontalPosition horizontalPosition(STAlignH.Enum align) {
		if (align == STAlignH.LEFT)
			return HorizontalPosition.Left;
		if (align == STAlignH.RIGHT)
			return HorizontalPosition.Right;
		if (align == STAlignH.CENTER)
			return HorizontalPosition.Center;
		if (align == STAlignH.INSIDE)
			return HorizontalPosition.Inside;
		if (align == STAlignH.OUTSIDE)
			return HorizontalPosition.Outside;
		return HorizontalPosition.Absolute;
	}

	/**
	 * Same mapping for vertical alignment, also falling back to Absolute.
	 */
	private static VerticalPosition verticalPosition(STAlignV.Enum align) {
		if (align == STAlignV.TOP)
			return VerticalPosition.Top;
		if (align == STAlignV.BOTTOM)
			return VerticalPosition.Bottom;
		if (align == STAlignV.CENTER)
			return VerticalPosition.Center;
		if (align == STAlignV.INSIDE)
			return VerticalPosition.Inside;
		if (align == STAlignV.OUTSIDE)
			return VerticalPosition.Outside;
		return VerticalPosition.Absolute;
	}
}
