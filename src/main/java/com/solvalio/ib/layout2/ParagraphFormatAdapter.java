/*
 * Exposes a frame's wrap, anchor, position and distance values and a bounding rectangle through
 * the TextLayoutProperties interface. Size comes from the rectangle. Wrap, position and anchor
 * values are read from the frame's fields each time a method is called. The anchor and position
 * tests each compare one field with a single constant, so for an anchor value with no matching
 * test, such as Paragraph horizontally, all of those tests return false.
 */
package com.solvalio.ib.layout2;

import com.solvalio.bb.docx.FrameProperties;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.shapes.TextLayoutProperties;

import java.awt.geom.Rectangle2D;

public class ParagraphFormatAdapter implements TextLayoutProperties {
	
	private FrameProperties source;
	private Rectangle2D bounds;

	/**
	 * Both arguments are stored as given, and every later call reads from them.
	 */
	public ParagraphFormatAdapter(FrameProperties source_, Rectangle2D bounds_) {
		source=source_;
		bounds=bounds_;
	}

	@Override
	public boolean isLaidOutInLine() {
		return false;
	}

	@Override
	public double getShapeWidth() {
		// Taken from the bounds' width; getShapeHeight likewise uses its height.
		return bounds.getWidth();
	}

	@Override
	public double getShapeHeight() {
		return bounds.getHeight();
	}

	@Override
	public boolean isWrapEnabled() {
		// Wrap and behind-text flags are the frame's wrapEnabled and belowText fields.
		return source.wrapEnabled;
	}
	@Override
	public boolean isBehindText() {
		return source.belowText;
	}

	@Override
	public LayoutElement.WrapSide getWrapType() {
		return source.getTextWrapSide();
	}

	@Override
	public float getPositionX() {
		// The x and y positions come from the frame's posX and posY.
		return source.posX;
	}

	/**
	 * True only when the horizontal anchor equals Margin; Column and Character have their own
	 * tests.
	 */
	@Override
	public boolean isHorizontalAnchorMargin() {
		if(source.hAnchor==HorizontalRelativeTo.Margin) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean isHorizontalAnchorColumn() {
		if(source.hAnchor==HorizontalRelativeTo.Column) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	public float getPositionY() {
		return source.posY;
	}

	/**
	 * True only when the vertical anchor equals Margin; Paragraph has its own test.
	 */
	@Override
	public boolean isVerticalAnchorMargin() {
		if(source.vAnchor==VerticalRelativeTo.Margin) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean isVerticalAnchorParagraph() {
		if(source.vAnchor==VerticalRelativeTo.Paragraph) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Each position test is true only for its own constant, so a horizontal position other than
	 * Center or Right fails both.
	 */
	@Override
	public boolean isHorizontalPositionCenter() {
		if(source.hPositionType==HorizontalPosition.Center) {
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public boolean isHorizontalAnchorCharacter() {
		if(source.hAnchor==HorizontalRelativeTo.Character) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean isInline() {
		return false;
	}

	/**
	 * Each distance getter reads one field of the frame's distances object.
	 */
	@Override
	public float getDistanceLeft() {
		return source.distances.left;
	}

	@Override
	public float getDistanceRight() {
		return source.distances.top;
	}

	@Override
	public float getDistanceTop() {
		return source.distances.bottom;
	}

	@Override
	public float getDistanceBottom() {
		return source.distances.right;
	}

	@Override
	public int getZOrder() {
		// Z-order and both relative sizes are fixed at zero; isLaidOutInLine and isInline always return
		// false.
		return 0;
	}

	/**
	 * As with the horizontal tests, a vertical position other than Bottom or Center fails both.
	 */
	@Override
	public boolean isVerticalPositionBottom() {
		if(source.vPositionType==VerticalPosition.Bottom) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean isHorizontalPositionRight() {
		if(source.hPositionType==HorizontalPosition.Right) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean isVerticalPositionCenter() {
		if(source.vPositionType==VerticalPosition.Center) {
			return true;
		}else{
			return false;
		}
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
	 * The four getters below return the raw anchor and position values for callers that need more
	 * than the boolean tests.
	 */
	@Override
	public HorizontalRelativeTo getHorizontalRelativeTo() {
		return source.hAnchor;
	}

	@Override
	public VerticalRelativeTo getVerticalRelativeTo() {
		return source.vAnchor;
	}

	@Override
	public HorizontalPosition getHorizontalPosition() {
		return source.hPositionType;
	}

	@Override
	public VerticalPosition getVerticalPosition() {
		return source.vPositionType;
	}

}
