package com.solvalio.pdf.overlay;

import java.awt.Color;

/**
 * Settings for painting and printing a page together with an overlay page: which of the two layers
 * (the page itself and the overlay) are shown, the tint filter each layer gets while both are shown,
 * and where the overlay is placed on the page (offset, scale and rotation in degrees).
 */
public class OverlaySettings {
	/**
	 * Both layers start enabled, and the placement starts unchanged: offset 0, scale 1, rotation
	 * 0.
	 */
	private boolean pageEnabled = true;
	private boolean overlayEnabled = true;
	/** Tint of the page layer, or null for none. */
	private Color pageFilter;
	/** Tint of the overlay layer, or null for none. */
	private Color overlayFilter;
	private double offsetX;
	private double offsetY;
	/**
	 * Scales are stored as given; zero or negative values are not rejected here.
	 */
	private double scaleX = 1.0;
	private double scaleY = 1.0;
	private double rotation;

	public OverlaySettings() {
	}

	public boolean isPageEnabled() {
		return pageEnabled;
	}

	public void setPageEnabled(boolean pageEnabled) {
		this.pageEnabled = pageEnabled;
	}

	public boolean isOverlayEnabled() {
		return overlayEnabled;
	}

	public void setOverlayEnabled(boolean overlayEnabled) {
		this.overlayEnabled = overlayEnabled;
	}

	public Color getPageFilter() {
		return pageFilter;
	}

	public void setPageFilter(Color pageFilter) {
		this.pageFilter = pageFilter;
	}

	public Color getOverlayFilter() {
		return overlayFilter;
	}

	public void setOverlayFilter(Color overlayFilter) {
		this.overlayFilter = overlayFilter;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	/**
	 * Offset and scale are set in pairs, so x and y always change together.
	 */
	public void setOffset(double offsetX, double offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScale(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public double getRotation() {
		return rotation;
	}

	/**
	 * Degrees, stored as given, with no reduction to 0 to 360.
	 */
	public void setRotation(double rotation) {
		this.rotation = rotation;
	}
}
