package com.solvalio.pdf;

import java.awt.Color;

/**
 * How one document is shown in a comparison: the name of its layer, the colour its content is
 * drawn in, and the placement of its pages (offset, scale and rotation in degrees).
 */
public class CompareOptions {

	private String layerName;
	private Color color;
	private double x;
	private double y;
	/**
	 * Scales default to 1 and offset and rotation to 0, so new options leave pages unmoved.
	 */
	private double scaleX = 1.0;
	private double scaleY = 1.0;
	private double rotation;

	/**
	 * layerName and color are stored as given; null is not checked.
	 */
	public CompareOptions(String layerName, Color color) {
		this.layerName = layerName;
		this.color = color;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getScaleX() {
		return scaleX;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}
}
