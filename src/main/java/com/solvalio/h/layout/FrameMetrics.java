/*
 * Float getters for a frame's edges, size, position, spacing and padding.
 */
package com.solvalio.h.layout;

public interface FrameMetrics {

	float getLeft();

	float getTop();

	float getRight();

	float getBottom();

	float getWidth();

	float getHeight();

	float getX();

	float getY();

	float getSpacing();

	float getPadding();

}
