/*
 * Takes a snapshot of a shape's placement for text layout. The constructor copies the FSPA
 * rectangle, wrap codes and below-text flag, plus the floating shape's relations, wrap distances
 * and index, and every getter answers from these fields alone. Relations are reduced to three
 * codes, so page, character and line relations all end up reported as Page.
 */
package com.solvalio.word.reader.shape;

import com.solvalio.layout2.LayoutElement;
import org.apache.poi.hwpf.model.FSPA;
import com.solvalio.shapes.TextLayoutProperties;

public class ShapeLayout implements TextLayoutProperties {
	
	private float leftOffset, topOffset, width, height;
	private short wrapType, wrapSide, horizontalRelation, verticalRelation;
	private boolean belowText, inCell, inline;
	private float wrapLeftInset, wrapRightInset, wrapBottomInset, wrapTopInset;
	private int zIndex;
	
	/**
	 * The shape must be a FloatingShape, because the cast below throws ClassCastException for any
	 * other ShapeProperties.
	 */
	public ShapeLayout(FSPA wrap, ShapeProperties shape) {
		this.inline = shape.isInline();
		
		leftOffset = wrap.getXaLeft() / 20.0f;
		// Sizes are taken from the edges after dividing by 20; e.g. yaTop 720 and yaBottom 2160
		// give a top offset of 36 and a height of 72.
		width = wrap.getXaRight() / 20.0f - leftOffset;

		topOffset = wrap.getYaTop() / 20.0f;
		height = wrap.getYaBottom() / 20.0f - topOffset;
		
		// Raw FSPA wrap codes, interpreted later by getWrapType and isWrapEnabled.
		wrapType = wrap.getWr();
		wrapSide = wrap.getWrk();
		belowText = wrap.isFBelowText();
		
		inCell = shape.isGroup();
		
		FloatingShape fs = (FloatingShape) shape;
		
		com.solvalio.h.layout.HorizontalRelativeTo hr = fs.getHorizontalRelation();
		if (hr == null)
			hr = com.solvalio.h.layout.HorizontalRelativeTo.COLUMN;
		// Codes: MARGIN 0, COLUMN 2, everything else 1. isHorizontalAnchorMargin and isHorizontalAnchorColumn test these values.
		switch (hr) {
			case MARGIN:
				horizontalRelation = 0;
				break;
			case COLUMN:
				horizontalRelation = 2;
				break;
			default:
				horizontalRelation = 1;
		}
		
		com.solvalio.h.layout.VerticalRelativeTo vr = fs.getVerticalRelation();
		if (vr == null)
			vr = com.solvalio.h.layout.VerticalRelativeTo.PARAGRAPH;
		// Codes: MARGIN 0, PARAGRAPH 2, everything else 1. isVerticalAnchorMargin and isVerticalAnchorParagraph test these
		// values.
		switch (vr) {
			case MARGIN:
				verticalRelation = 0;
				break;
			case PARAGRAPH:
				verticalRelation = 2;
				break;
			default:
				verticalRelation = 1;
		}
		
		wrapLeftInset = fs.getWrapLeft();
		wrapRightInset = fs.getWrapRight();
		wrapBottomInset = fs.getWrapBottom();
		wrapTopInset = fs.getWrapTop();

		// The shape's order index is reported by getZOrder.
		zIndex = shape.getIndex();
	}
	
	@Override
	public boolean isLaidOutInLine() { return inline; }
	@Override
	public double getShapeWidth() { return width; }
	@Override
	public double getShapeHeight() { return height; }
	
	@Override
	public boolean isHorizontalPositionRight() { return false; }
	@Override
	public boolean isWrapEnabled() { if (wrapType != 3) return true; else return false; }
	@Override
	public boolean isVerticalAnchorParagraph() { if (verticalRelation == 2) return true; else return false; }
	@Override
	public boolean isBehindText() { return belowText; }
	
	@Override
	public float getPositionX() { return leftOffset; }
	@Override
	public float getDistanceRight() { return wrapRightInset; }
	@Override
	public float getPositionY() { return topOffset; }
	@Override
	public float getDistanceLeft() { return wrapLeftInset; }
	@Override
	public float getDistanceBottom() { return wrapBottomInset; }
	@Override
	public float getDistanceTop() { return wrapTopInset; }
	
	@Override
	public boolean isVerticalPositionCenter() { return false; }
	@Override
	public boolean isHorizontalPositionCenter() { return false; }
	@Override
	public boolean isHorizontalAnchorCharacter() { return false; }
	@Override
	public boolean isHorizontalAnchorColumn() { if (horizontalRelation == 2) return true; else return false; }
	@Override
	public boolean isVerticalPositionBottom() { return false; }
	@Override
	public boolean isHorizontalAnchorMargin() { if (horizontalRelation == 0) return true; else return false; }
	@Override
	public boolean isVerticalAnchorMargin() { if (verticalRelation == 0) return true; else return false; }
	@Override
	public boolean isInline() { return inCell; }
	@Override
	public float getRelativeHeight() { return 0; }
	@Override
	public float getRelativeWidth() { return 0; }
	
	@Override
	public int getZOrder() { return zIndex; }
	
	@Override
	public LayoutElement.WrapSide getWrapType() {
		/* Detmine wrap type */
		if (wrapType == 1)
			return LayoutElement.WrapSide.TOP_BOTTOM;
		if (wrapType == 3)
			return LayoutElement.WrapSide.NONE;
		if (wrapSide == 0)
			return LayoutElement.WrapSide.BOTH_SIDES;
		if (wrapSide == 1)
			return LayoutElement.WrapSide.LEFT_ONLY;
		if (wrapSide == 2)
			return LayoutElement.WrapSide.RIGHT_ONLY;
		
		return LayoutElement.WrapSide.LARGEST_SIDE_ONLY;
	}
	
	/**
	 * Code 1, which covers both PAGE and LINE relations, reaches Page.
	 */
	@Override
	public VerticalRelativeTo getVerticalRelativeTo() {
		if (isVerticalAnchorMargin())
			return VerticalRelativeTo.Margin;
		if (isVerticalAnchorParagraph())
			return VerticalRelativeTo.Paragraph;
		return VerticalRelativeTo.Page;
	}
	
	@Override
	public HorizontalRelativeTo getHorizontalRelativeTo() {
		// Code 2 gives Column and 0 gives Margin; isHorizontalAnchorCharacter is always false, so Character is
		// never returned.
		if (isHorizontalAnchorColumn())
			return HorizontalRelativeTo.Column;
		if (isHorizontalAnchorMargin())
			return HorizontalRelativeTo.Margin;
		if (isHorizontalAnchorCharacter())
			return HorizontalRelativeTo.Character;
		return HorizontalRelativeTo.Page;
	}
	
	/**
	 * The center and bottom tests are fixed to false, so this always returns Absolute.
	 */
	@Override
	public VerticalPosition getVerticalPosition() {
		if (isVerticalPositionCenter())
			return VerticalPosition.Center;
		if (isVerticalPositionBottom())
			return VerticalPosition.Bottom;
		return VerticalPosition.Absolute;
	}
	
	@Override
	public HorizontalPosition getHorizontalPosition() {
		return HorizontalPosition.Absolute;
	}
}
