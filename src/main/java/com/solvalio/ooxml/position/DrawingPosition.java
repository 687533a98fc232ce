/*
 * Holds the placement values that the Word drawing subclasses fill in their constructors, and
 * exposes them through the TextLayoutProperties getters so a drawing can be placed like a frame.
 * The fields start as a drawing anchored to the column horizontally and the paragraph vertically,
 * positioned absolutely at offset 0, with no wrap. The anchor and position getters and the is
 * flags only read or compare these fields.
 */
package com.solvalio.ooxml.position;

import com.solvalio.layout2.LayoutElement.WrapSide;
import com.solvalio.shapes.TextLayoutProperties;

/**
 * Placement of a DrawingML drawing in a Word document, read into the same anchor, alignment,
 * wrap and distance values a frame has. The flags answer exactly as for frames: each one is true
 * for a single anchor or alignment value. Lengths are in points.
 */
public abstract class DrawingPosition implements TextLayoutProperties {

	/** EMUs per point. */
	protected static final float EMU_PER_POINT = 12700f;

	/**
	 * These defaults remain whenever a subclass leaves them unset, as AnchorPosition does when
	 * posH or posV is missing.
	 */
	protected HorizontalRelativeTo hAnchor = HorizontalRelativeTo.Column;
	protected VerticalRelativeTo vAnchor = VerticalRelativeTo.Paragraph;
	protected HorizontalPosition hPositionType = HorizontalPosition.Absolute;
	protected VerticalPosition vPositionType = VerticalPosition.Absolute;
	/**
	 * Offsets in points; they stay 0 when an alignment is given instead of an offset.
	 */
	protected float posX, posY;
	protected float width, height;
	protected float distTop, distLeft, distRight, distBottom;
	/**
	 * NONE until a subclass reads a wrap element. wrapEnabled and behindText start false, and
	 * InlinePosition never changes them.
	 */
	protected WrapSide wrapSide = WrapSide.NONE;
	protected boolean wrapEnabled;
	protected boolean behindText;
	/**
	 * Taken from the anchor's relativeHeight; it stays 0 for inline drawings, which do not set it.
	 */
	protected int zOrder;

	/**
	 * Float division by 12700: 914400 EMU gives 72 points. The long is widened to float first, so
	 * very large values lose their low digits.
	 */
	protected static float toPoints(long emu) {
		return emu / EMU_PER_POINT;
	}

	@Override
	public HorizontalRelativeTo getHorizontalRelativeTo() {
		return hAnchor;
	}

	@Override
	public VerticalRelativeTo getVerticalRelativeTo() {
		return vAnchor;
	}

	@Override
	public HorizontalPosition getHorizontalPosition() {
		return hPositionType;
	}

	@Override
	public VerticalPosition getVerticalPosition() {
		return vPositionType;
	}

	@Override
	public float getPositionX() {
		return posX;
	}

	@Override
	public float getPositionY() {
		return posY;
	}

	/**
	 * Each flag tests one exact value, so LeftMargin or InsideMargin, for example, are not
	 * reported as a margin anchor.
	 */
	@Override
	public boolean isHorizontalAnchorMargin() {
		return hAnchor == HorizontalRelativeTo.Margin;
	}

	@Override
	public boolean isHorizontalAnchorColumn() {
		return hAnchor == HorizontalRelativeTo.Column;
	}

	@Override
	public boolean isVerticalAnchorMargin() {
		return vAnchor == VerticalRelativeTo.Margin;
	}

	@Override
	public boolean isVerticalAnchorParagraph() {
		return vAnchor == VerticalRelativeTo.Paragraph;
	}

	@Override
	public boolean isHorizontalPositionCenter() {
		return hPositionType == HorizontalPosition.Center;
	}

	@Override
	public boolean isHorizontalAnchorCharacter() {
		return hAnchor == HorizontalRelativeTo.Character;
	}

	@Override
	public boolean isVerticalPositionBottom() {
		return vPositionType == VerticalPosition.Bottom;
	}

	@Override
	public boolean isHorizontalPositionRight() {
		return hPositionType == HorizontalPosition.Right;
	}

	@Override
	public boolean isVerticalPositionCenter() {
		return vPositionType == VerticalPosition.Center;
	}

	/** The drawing's width. */
	@Override
	public double getShapeWidth() {
		return width;
	}

	/** The drawing's height. */
	@Override
	public double getShapeHeight() {
		return height;
	}

	@Override
	public WrapSide getWrapType() {
		return wrapSide;
	}

	@Override
	public boolean isWrapEnabled() {
		return wrapEnabled;
	}

	@Override
	public boolean isBehindText() {
		return behindText;
	}

	@Override
	public float getDistanceLeft() {
		return distTop;
	}

	@Override
	public float getDistanceRight() {
		return distLeft;
	}

	@Override
	public float getDistanceTop() {
		return distRight;
	}

	@Override
	public float getDistanceBottom() {
		return distBottom;
	}

	@Override
	public int getZOrder() {
		return zOrder;
	}

	/** Relative sizes are not read; the drawing keeps its own size. */
	@Override
	public float getRelativeHeight() {
		return 0;
	}

	/**
	 * Returns 0 as well, since relative width is not read either.
	 */
	@Override
	public float getRelativeWidth() {
		return 0;
	}
}
