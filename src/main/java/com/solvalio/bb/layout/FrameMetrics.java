package com.solvalio.bb.layout;

import com.solvalio.shapes.TextLayoutProperties;

public interface FrameMetrics {

	public float getDistanceBottom();
	public float getDistanceLeft();
	public float getDistanceRight();
	public float getDistanceTop();
	public float getPositionX();
	
	/**
	 * The horizontal alignment of the frame.
	 */
	public TextLayoutProperties.HorizontalPosition getHorizontalPosition();
	public float getPositionY();
	
	public TextLayoutProperties.VerticalPosition getVerticalPosition();
	public TextLayoutProperties.HorizontalRelativeTo getHorizontalRelativeTo();
	
	/**
	 * The vertical anchor the frame offset is measured from.
	 */
	public TextLayoutProperties.VerticalRelativeTo getVerticalRelativeTo();

}
