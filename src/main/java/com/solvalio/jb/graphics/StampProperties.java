/*
 * Carries the settings of one stamp: its source file and names derived from it, colour, offset,
 * scale, rotation, optional points and transform, a description and the page range it covers.
 * Every field except file and pageIndex has a setter.
 */
package com.solvalio.jb.graphics;

import com.solvalio.pdf.io.StringUtil;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;

public class StampProperties {
	private final File file;
	private int pageIndex;
	private String path;
	private String name;
	private String baseName;
	private Color color;
	private double offsetX;
	private double offsetY;
	private double scaleX;
	private double scaleY;
	private double rotation;
	/**
	 * Points, transform and description stay null until set; nothing here derives them from the
	 * offset, scale or rotation.
	 */
	private Point2D[] points;
	private AffineTransform transform;
	private String description;
	private String pageRange;

	public StampProperties(File file, Color color, int numPages) {
		// pageIndex has no setter here, so it stays 0. Scales start at 1 and offsets and rotation
		// at 0, so a fresh stamp is unmoved.
		this.pageIndex = 0;
		this.color = null;
		this.offsetX = 0;
		this.offsetY = 0;
		this.scaleX = 1;
		this.scaleY = 1;
		this.rotation = 0;
		// This placeholder is replaced two lines down by a range over all pages: numPages 12 gives
		// "1-12", and numPages 0 gives "1-0" again.
		this.pageRange = "1-0";
		this.file = file;
		pageRange = "1-" + numPages;
		// Without a file, path, name and baseName stay null until their setters are called.
		// baseName is the file name as reduced by StringUtil.getBaseName.
		if (file != null) {
			path = file.getAbsolutePath();
			name = file.getName();
			baseName = StringUtil.getBaseName(file.getName());
		}
		this.color = color;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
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

	public void setPoints(Point2D[] points) {
		this.points = points;
	}

	public Point2D[] getPoints() {
		return points;
	}

	public AffineTransform getTransform() {
		return transform;
	}

	public void setTransform(AffineTransform transform) {
		this.transform = transform;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	public String getPageRange() {
		return pageRange;
	}
}
