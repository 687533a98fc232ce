package com.solvalio.pdf;

/**
 * How a page's content is placed when the page is resized: an optional rotation (radians),
 * a scale and an offset, and whether the content is scaled automatically, centred, and fitted to
 * the media box. Automatic scaling, centring and fitting are on until switched off.
 */
public class ResizePageOptions {

	/**
	 * Automatic scaling, centring and fitting start on; rotation and offsets start at zero and
	 * scale at 1.0.
	 */
	private boolean autoScale = true;
	private boolean center = true;
	private boolean fitToMedia = true;
	private double rotation;
	private double scale = 1.0;
	private double xOffset;
	private double yOffset;

	public ResizePageOptions() {
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	public boolean isCenter() {
		return center;
	}

	public void setCenter(boolean center) {
		this.center = center;
	}

	public boolean isFitToMedia() {
		return fitToMedia;
	}

	public void setFitToMedia(boolean fitToMedia) {
		this.fitToMedia = fitToMedia;
	}

	/** The rotation in radians. */
	public double getRotation() {
		return rotation;
	}

	/**
	 * In radians: a quarter turn is Math.PI / 2, about 1.5708, not 90.
	 */
	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getXOffset() {
		return xOffset;
	}

	public void setXOffset(double xOffset) {
		this.xOffset = xOffset;
	}

	public double getYOffset() {
		return yOffset;
	}

	public void setYOffset(double yOffset) {
		this.yOffset = yOffset;
	}
}
