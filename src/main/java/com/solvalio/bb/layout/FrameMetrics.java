package com.solvalio.bb.layout;

import com.solvalio.shapes.TextLayoutProperties;

public interface FrameMetrics {

	public float getTop();
	public float getBottom();
	public float getLeft();
	public float getWidth();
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
