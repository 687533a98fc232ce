/*
 * Supplies TextLayoutProperties for a shape whose only known data is its size, so layout treats it
 * as laid out in line, with no wrapping, anchoring, offsets or text distances. Apart from the
 * width and height, every answer is a fixed constant, and some of those constants are null.
 */
package com.solvalio.shapes;

import com.solvalio.layout2.LayoutElement.WrapSide;

/**
 * Fallback layout properties: only the size is stored. Every flag is false except isLaidOutInLine,
 * and every distance, position, z order and relative size is 0.
 */
public class DefaultLayoutProperties implements TextLayoutProperties {
	private float width;
	private float height;

	/**
	 * The size is not checked, so zero or negative values are kept; the getters widen them from
	 * float to double.
	 */
	public DefaultLayoutProperties(float width, float height) {
		this.width = width;
		this.height = height;

	}

	@Override
	public boolean isLaidOutInLine() {
		return true;
	}

	@Override
	public double getShapeWidth() {
		return width;
	}

	@Override
	public double getShapeHeight() {
		return height;
	}

	@Override
	public boolean isWrapEnabled() {
		return false;
	}

	@Override
	public boolean isBehindText() {
		return false;
	}

	/**
	 * Returns null rather than a WrapSide constant, so a caller that reads the wrap type must
	 * handle null even though isWrapEnabled is false.
	 */
	@Override
	public WrapSide getWrapType() {
		return null;
	}

	@Override
	public float getPositionX() {
		return 0;
	}

	@Override
	public boolean isHorizontalAnchorMargin() {
		return false;
	}

	@Override
	public boolean isHorizontalAnchorColumn() {
		return false;
	}

	@Override
	public float getPositionY() {
		return 0;
	}

	@Override
	public boolean isVerticalAnchorMargin() {
		return false;
	}

	@Override
	public boolean isVerticalAnchorParagraph() {
		return false;
	}

	@Override
	public boolean isHorizontalPositionCenter() {
		return false;
	}

	@Override
	public boolean isHorizontalAnchorCharacter() {
		return false;
	}

	@Override
	public boolean isInline() {
		return false;
	}

	@Override
	public float getDistanceLeft() {
		return 0;
	}

	@Override
	public float getDistanceRight() {
		return 0;
	}

	@Override
	public float getDistanceTop() {
		return 0;
	}

	@Override
	public float getDistanceBottom() {
		return 0;
	}

	@Override
	public int getZOrder() {
		return 0;
	}

	@Override
	public boolean isVerticalPositionBottom() {
		return false;
	}

	@Override
	public boolean isHorizontalPositionRight() {
		return false;
	}

	@Override
	public boolean isVerticalPositionCenter() {
		return false;
	}

	@Override
	public float getRelativeHeight() {
		return 0;
	}

	@Override
	public float getRelativeWidth() {
		return 0;
	}

	/**
	 * All four positioning getters return null rather than an enum value such as Page or Absolute,
	 * so callers must treat null as "not given".
	 */
	@Override
	public HorizontalRelativeTo getHorizontalRelativeTo() {
		return null;
	}

	@Override
	public VerticalRelativeTo getVerticalRelativeTo() {
		return null;
	}

	@Override
	public HorizontalPosition getHorizontalPosition() {
		return null;
	}

	@Override
	public VerticalPosition getVerticalPosition() {
		return null;
	}
}
