/*
 * A rotatable text frame that holds a single stack of content, inset by paddings. Drawing saves
 * the graphics transform and clip, rotates about the frame's centre, clips to the frame's rounded
 * size, paints the children through the parent box, then restores both. The frame size reported
 * for layout lives in separate width and height fields that the setFrame methods change. setX and
 * setY move the box without changing its extent.
 */
package com.solvalio.ib.layout2;

import com.solvalio.shapes.DrawingNode;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public class TextLayout2 extends LayoutBox implements DrawingNode {
	private StackBox content;
	private float angle;
	private float scaleX = 1, scaleY = 1;

	private float width, height;

	private float    paddingLeft; //paddings settings
	private float    paddingRight;
	private float    paddingTop;
	private float    paddingBottom;

	public TextLayout2(LayoutBox parent, float width, float height, float angle, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
		super(0, 0, 0, 0, height, width, parent);

		this.angle = angle;

		this.width = width;
		this.height = height;

		// A width of 200 with paddings of 10 left and 15 right gives content 175 wide, spanning 10
		// to 185.
		content = new StackBox(this, this.width - paddingLeft - paddingRight, 0);
		content.setLeft(paddingLeft);
		content.setRight(this.width - paddingRight);
		content.setTop(paddingTop);

		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
	}

	@Override
	public void draw(Graphics2D g) {
		AffineTransform clean = g.getTransform();
		Shape cleanClip = g.getClip();

		g.transform(getRotationTransform());

		// The clip is applied after the transform, so the clip rectangle is in the rotated frame's
		// coordinates.
		g.clipRect(0, 0, Math.round(getWidth()), Math.round(getHeight()));

		try {
			super.paint(g);
		} catch (OfficeException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}

		g.setTransform(clean);
		g.setClip(cleanClip);
	}

	@Override
	public List<? extends LayoutElement2> getChildren() {
		return Collections.singletonList(content);
	}

	@Override
	public boolean hasNoContent() {
		return false;
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}

	@Override
	public boolean anyMatch(ItemPredicate predicate) {
		return false;
	}

	private AffineTransform getRotationTransform() {
		AffineTransform xform = new AffineTransform();

		// When the frame is turned a quarter, the scales swap so that each offset is divided by
		// the scale lying along that axis after rotation.
		float effectiveScaleX = scaleX;
		float effectiveScaleY = scaleY;
		if(isQuarterTurn()){
			effectiveScaleX = scaleY;
			effectiveScaleY = scaleX;
		}

		float dx = effectiveScaleX != 0 ? getWidth() / effectiveScaleX : 0;
		float dy = effectiveScaleY != 0 ? getHeight() / effectiveScaleY : 0;
		// With both scales at 1 and a 100 by 50 frame, this translates by (50, 25), rotates, then
		// translates by (-50, -25), which turns the frame about its centre.
		xform.translate(dx / 2 * scaleX, dy / 2 * scaleY);

		xform.rotate(Math.toRadians(angle));

		xform.translate(-getWidth() / 2, -getHeight() / 2);

		return xform;
	}

	private boolean isQuarterTurn(){
		double angle_shift = angle % 360;
		if(angle_shift < 0){//negative rotation
			angle_shift += 360;
		}
		// -90 degrees maps to 270 and counts as a quarter turn; 30 and 180 do not.
		return ((angle_shift >= 45 && angle_shift < 135) || (angle_shift >= 225 && angle_shift < 315));
	}

	public StackBox getContent(){
		return content;
	}


	@Override
	public float getDrawingWidth() {
		return getLeft();
	}

	@Override
	public float getDrawingHeight() {
		return getTopY();
	}

	@Override
	public List<DrawingNode> getDrawingChildren() {
		return Collections.singletonList((DrawingNode) this);
	}

	@Override
	public Rectangle2D getBounds() {
		return null;
	}

	@Override
	public float getBoxHeight() {
		return height;
	}

	@Override
	public float getBoxWidth() {
		return width;
	}

	@Override
	public float getX() {
		return getLeft();
	}

	@Override
	public float getY() {
		return getTopY();
	}

	@Override
	public void setX(float x){
		float oldLeft = getLeft();
		super.setLeft(x);
		// Keeps the width unchanged: a box with left 10 and right 110, moved to 30, gets right
		// 130.
		setRight(x - oldLeft + getRight());
	}

	@Override
	public void setY(float y){
		float oldTop = getTopY();
		super.setTop(y);
		setBottom(y - oldTop + getBottomY());
	}

	public void setFrameHeight(float height) {
		this.height = height;
	}

	public void setFrameWidth(float width) {
		this.width = width;
	}
}
