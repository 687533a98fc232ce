/*
 * Describes how a shape is placed among text: what its position is relative to, its alignment or
 * offsets, anchoring flags, size, wrapping, distances from the text, z order and relative size.
 * The nested enums name the reference frames and alignments for each axis.
 */
package com.solvalio.shapes;

import com.solvalio.layout2.LayoutElement.WrapSide;

public interface TextLayoutProperties {
	public enum HorizontalRelativeTo {
		Character, Column, InsideMargin, LeftMargin, Margin, OutsideMargin, Page, RightMargin
	}

	public enum VerticalRelativeTo {
		BottomMargin, InsideMargin, Line, Margin, OutsideMargin, Page, Paragraph, TopMargin
	}

	public enum VerticalPosition {
		Bottom, Center, Inside, Outside, Top, Absolute
	}

	public enum HorizontalPosition {
		Center, Inside, Left, Outside, Right, Absolute
	}

	/**
	 * These four getters may return null; DefaultLayoutProperties returns null from each of them.
	 */
	HorizontalRelativeTo getHorizontalRelativeTo();

	VerticalRelativeTo getVerticalRelativeTo();

	TextLayoutProperties.HorizontalPosition getHorizontalPosition();

	VerticalPosition getVerticalPosition();

	float getPositionX();

	float getPositionY();

	boolean isHorizontalAnchorMargin();

	boolean isHorizontalAnchorColumn();

	boolean isVerticalAnchorMargin();

	boolean isVerticalAnchorParagraph();

	boolean isHorizontalPositionCenter();

	boolean isHorizontalAnchorCharacter();

	double getShapeWidth();

	double getShapeHeight();

	/**
	 * This is a different flag from isInline: DefaultLayoutProperties answers true here and false
	 * there.
	 */
	boolean isLaidOutInLine();

	boolean isBehindText();

	boolean isInline();

	WrapSide getWrapType();

	boolean isWrapEnabled();
	
	float getDistanceLeft();
	float getDistanceRight();
	float getDistanceTop();
	float getDistanceBottom();

	int getZOrder();

	boolean isVerticalPositionBottom();

	boolean isHorizontalPositionRight();

	boolean isVerticalPositionCenter();

	float getRelativeHeight();

	float getRelativeWidth();
}
