/*
 * Fills one closed outline, a cross with rounded arm tips, in a 0..10240 square scaled by 0.1,
 * choosing color or disabledColor from hyper. The two constructors differ only in where color
 * comes from.
 */
package com.solvalio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.rb.icons.BaseIcon;

public class CloseIcon extends BaseIcon {
	public CloseIcon(int size) {
		this.size = size;
		// without a theme color, use a fixed one
		color = isMonochrome() ? color : new Color(0xE68497);
	}

	/**
	 * A caller-given color is stored as is, and adaptToTheme is cleared with it.
	 */
	public CloseIcon(int size, Color color) {
		this.size = size;
		this.color = color;
		adaptToTheme = false;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean hyper) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath cgp2 = new GeneralPath();
		// Straight edges meet at (3310, 5120), (5120, 3310), (6930, 5120) and (5120, 6930), where
		// the arms cross; each curveTo rounds one tip, and pairs such as 1273 and 8967 sum to
		// 10240, so the shape mirrors about (5120, 5120).
		cgp2.moveTo(1273, 7156);
		cgp2.lineTo(3310, 5120);
		cgp2.lineTo(1273, 3084);
		cgp2.curveTo(1149, 2959, 1149, 2756, 1273, 2631);
		cgp2.lineTo(2631, 1273);
		cgp2.curveTo(2756, 1149, 2959, 1149, 3084, 1273);
		cgp2.lineTo(5120, 3310);
		cgp2.lineTo(7156, 1273);
		cgp2.curveTo(7281, 1149, 7484, 1149, 7609, 1273);
		cgp2.lineTo(8967, 2631);
		cgp2.curveTo(9091, 2756, 9091, 2959, 8967, 3084);
		cgp2.lineTo(6930, 5120);
		cgp2.lineTo(8967, 7156);
		cgp2.curveTo(9091, 7281, 9091, 7484, 8967, 7609);
		cgp2.lineTo(7609, 8967);
		cgp2.curveTo(7484, 9091, 7281, 9091, 7156, 8967);
		cgp2.lineTo(5120, 6930);
		cgp2.lineTo(3084, 8967);
		cgp2.curveTo(2959, 9091, 2756, 9091, 2631, 8967);
		cgp2.lineTo(1273, 7609);
		cgp2.curveTo(1149, 7484, 1149, 7281, 1273, 7156);
		cgp2.closePath();
		
		// Only the hyper state uses the primary color; otherwise every icon here falls back to
		// disabledColor.
		g2d.setPaint(hyper ? color : disabledColor);
		g2d.fill(cgp2);
		
		g2d.setTransform(transforms.pop());
	}

}
