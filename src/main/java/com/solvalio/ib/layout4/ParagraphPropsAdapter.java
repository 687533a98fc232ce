/*
 * Presents a FrameMetrics plus two indent values as TextLayoutProperties. The position
 * coordinates, the anchor and alignment enums and the four wrap distances are read from the
 * metrics on each call. Each boolean anchor or position predicate compares one of those enums
 * against a single constant. The remaining answers are fixed: wrapping on both sides, not behind
 * text, z-order 0 and relative width and height 0.
 */
package com.solvalio.ib.layout4;

import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.shapes.TextLayoutProperties;

public class ParagraphPropsAdapter implements TextLayoutProperties {
	/**
	 * Held by reference and read on every call, so a later change to the metrics shows through
	 * each getter.
	 */
	private FrameMetrics settings;

	private float leftIndent;
	private float rightIndent;

	public ParagraphPropsAdapter(FrameMetrics fm, float ix, float rx) {
		settings = fm;
		leftIndent = ix;
		rightIndent = rx;
	}

	@Override
	public boolean isLaidOutInLine() {
		return false;
	}

	@Override
	public double getShapeWidth() {
		// The size comes from the two indents given to the constructor, with the right indent used
		// as the height.
		return leftIndent;
	}

	@Override
	public double getShapeHeight() {
		return rightIndent;
	}

	/**
	 * Wrap settings do not depend on the metrics: wrapping is on, on both sides, and the frame is
	 * never behind text.
	 */
	@Override
	public boolean isWrapEnabled() {
		return true;
	}

	@Override
	public boolean isBehindText() {
		return false;
	}

	@Override
	public LayoutElement.WrapSide getWrapType() {
		return LayoutElement.WrapSide.BOTH_SIDES;
	}

	@Override
	public float getPositionX() {
		return settings.getPositionX();
	}

	/**
	 * Each predicate is true for its one constant only: a column anchor makes
	 * isHorizontalAnchorMargin false and isHorizontalAnchorColumn true, and any other value leaves
	 * both false.
	 */
	@Override
	public boolean isHorizontalAnchorMargin() {
		if(settings.getHorizontalRelativeTo() == HorizontalRelativeTo.Margin) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isHorizontalAnchorColumn() {
		if(settings.getHorizontalRelativeTo() == HorizontalRelativeTo.Column) {
			return true;
		}

		return false;
	}

	@Override
	public float getPositionY() {
		return settings.getPositionY();
	}

	@Override
	public boolean isVerticalAnchorMargin() {
		if(settings.getVerticalRelativeTo() == VerticalRelativeTo.Margin) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isVerticalAnchorParagraph() {
		if(settings.getVerticalRelativeTo() == VerticalRelativeTo.Paragraph) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isHorizontalPositionCenter() {
		if(settings.getHorizontalPosition() == HorizontalPosition.Center) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isHorizontalPositionRight() {
		if(settings.getHorizontalPosition() == HorizontalPosition.Right) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isHorizontalAnchorCharacter() {
		if(settings.getHorizontalRelativeTo() == HorizontalRelativeTo.Character) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isInline() {
		return true;
	}

	/**
	 * Each distance is the metrics distance of the same side.
	 */
	@Override
	public float getDistanceLeft() {
		return settings.getDistanceLeft();
	}

	@Override
	public float getDistanceRight() {
		return settings.getDistanceRight();
	}

	@Override
	public float getDistanceTop() {
		return settings.getDistanceTop();
	}

	@Override
	public float getDistanceBottom() {
		return settings.getDistanceBottom();
	}

	/**
	 * This and the two relative sizes below are constants and ignore both the metrics and the
	 * indents.
	 */
	@Override
	public int getZOrder() {
		return 0;
	}

	@Override
	public boolean isVerticalPositionBottom() {
		if(settings.getVerticalPosition() == VerticalPosition.Bottom) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isVerticalPositionCenter() {
		if(settings.getVerticalPosition() == VerticalPosition.Center) {
			return true;
		}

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

	@Override
	public HorizontalRelativeTo getHorizontalRelativeTo() {
		return settings.getHorizontalRelativeTo();
	}

	@Override
	public VerticalRelativeTo getVerticalRelativeTo() {
		return settings.getVerticalRelativeTo();
	}

	@Override
	public HorizontalPosition getHorizontalPosition() {
		return settings.getHorizontalPosition();
	}

	@Override
	public VerticalPosition getVerticalPosition() {
		return settings.getVerticalPosition();
	}
}
