/*
 * Mutable holder of drawing settings for an annotation: a color, separate X and Y scales and
 * offsets, a line cap and a blend mode. Each setting has a getter and a setter, and the setters
 * store values without checking them.
 */
package com.solvalio.annotation;

import java.awt.Color;

public class AnnotationStyle {

	/**
	 * These defaults apply to both constructors: color (170, 191, 255), scales of 1 and offsets of
	 * 0. The int constructor replaces only the blend mode.
	 */
	private Color color = new Color(170, 191, 255);
	private double scaleX = 1;
	private double scaleY = 1;
	private double offsetX = 0;
	private double offsetY = 0;
	private int lineCap = 2;
	private int blendMode = 1;
		
	public AnnotationStyle() {
		
	}
	
	public AnnotationStyle(int blendMode) {
		
		this.blendMode = blendMode;
	}
	
	public Color getColor() {
		return color;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public int getLineCap() {
		return lineCap;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setScaleX(double scale) {
		this.scaleX = scale;
	}

	public void setScaleY(double scale) {
		this.scaleY = scale;
	}

	public void setBlendMode(int blendMode) {
		this.blendMode = blendMode;
	}
	
	public int getBlendMode() {
		return blendMode;
	}
	
	public void setOffsetX(double xOffset) {
		this.offsetX = xOffset;
	}

	public void setOffsetY(double yOffset) {
		this.offsetY = yOffset;
	}

	public void setLineCap(int lineCap) {
		this.lineCap = lineCap;
	}

}
