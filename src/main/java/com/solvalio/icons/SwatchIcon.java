/*
 * paint draws three layers on one g2d, each painted over the last: first the glyph under a chain
 * of four transforms, then the frame, then the bar, both under only the 0.1 scale. The transform
 * stack is unwound in two stages, three pops after the glyph and one at the very end. setColor
 * supplies the bar's fill and nulls cachedImage.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Draws a glyph above a framed bar whose inside shows swatchColor, the color passed to setColor.
 */
public class SwatchIcon extends BaseIcon {
	/**
	 * Defaults to black until setColor is called.
	 */
	private Color swatchColor = Color.BLACK;

	public SwatchIcon(int size) {
		this.size = size;
	}
	
	public void setColor(Color c) {
		swatchColor = c;
		cachedImage = null;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.10000000f, 0.00000000f, 0.00000000f, 0.10000000f, 0.00000000f, 0.00000000f));
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(1.00000000f, 0.00000000f, 0.00000000f, 1.00000000f, 1550.00000000f, 0.00000000f));
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.98142500f, 0.00000000f, 0.00000000f, 1.01893000f, 0.00000000f, 0.00000000f));
		stack.push(g2d.getTransform());
		// Transforms act on path points in the reverse of the order they were added. The start
		// point (6174.04, 1320.81) becomes (5590.53, 590.61) here, then (5486.69, 601.79) after
		// the uneven scale, (7036.69, 601.79) after the shift, and (703.67, 60.18) after the 0.1
		// scale.
		g2d.transform(new AffineTransform(0.75000000, 0.00000000, 0.00000000, 0.75000000, 960.0, -400.0));
		g2d.setPaint(enabled ? color : disabledColor);
		
		GeneralPath fillPath = new GeneralPath();
		fillPath.moveTo(6174.04053, 1320.81165);
		fillPath.lineTo(6315.79395, 3453.27700);
		fillPath.lineTo(6174.04053, 3453.27700);
		fillPath.quadTo(5887.45166, 2494.90015, 5355.87646, 2074.26220);
		fillPath.quadTo(4824.30100, 1653.62410, 4078.55420, 1653.62410);
		fillPath.quadTo(3456.07153, 1653.62410, 2952.23047, 1971.02869);
		fillPath.quadTo(2448.38916, 2288.43335, 2158.71900, 2981.79270);
		fillPath.quadTo(1869.04900, 3675.15210, 1869.04900, 4704.40600);
		fillPath.quadTo(1869.04900, 5554.92651, 2141.77026, 6178.94970);
		fillPath.quadTo(2414.49170, 6802.97314, 2963.01590, 7135.78560);
		fillPath.quadTo(3511.54028, 7468.59800, 4214.14453, 7468.59800);
		fillPath.quadTo(4824.30100, 7468.59800, 5291.16265, 7208.20361);
		fillPath.quadTo(5758.02490, 6947.80859, 6315.79395, 6171.24600);
		fillPath.lineTo(6460.62900, 6263.69409);
		fillPath.quadTo(5989.14453, 7098.80664, 5360.49854, 7488.62891);
		fillPath.quadTo(4731.85303, 7878.45068, 3865.92400, 7878.45068);
		fillPath.quadTo(2309.71729, 7878.45068, 1453.03333, 6719.77002);
		fillPath.quadTo(815.14264, 5860.00439, 815.14264, 4695.16060);
		fillPath.quadTo(815.14264, 3758.35522, 1235.78064, 2972.54785);
		fillPath.quadTo(1656.41870, 2186.74048, 2394.46118, 1753.77612);
		fillPath.quadTo(3132.50391, 1320.81165, 4004.59595, 1320.81165);
		fillPath.quadTo(4685.62891, 1320.81165, 5345.09106, 1653.62410);
		fillPath.quadTo(5539.23145, 1755.31689, 5622.43457, 1755.31689);
		fillPath.quadTo(5748.78000, 1755.31689, 5841.22803, 1669.03223);
		fillPath.quadTo(5961.41000, 1542.68665, 6010.71582, 1320.81165);
		fillPath.lineTo(6174.04053, 1320.81165);
		fillPath.closePath();

		g2d.fill(fillPath);
		// These three pops leave g2d at the plain 0.1 scale, not at the caller's transform. The
		// frame and bar below rely on that, and the fourth pop at the end restores the original.
		g2d.setTransform(stack.pop());
		g2d.setTransform(stack.pop());
		g2d.setTransform(stack.pop());

		fillPath = new GeneralPath();
		// The outer rectangle runs counter-clockwise on screen and the inner one clockwise, so
		// under the non-zero winding rule only the 320-unit ring between them is filled, 32 units
		// after scaling. The glyph's lowest point, y 7878.45, maps to 561.3, which is above this
		// ring's top at 608.
		fillPath.moveTo(960.00000000, 6080.00000000);
		fillPath.lineTo(960.00000000, 9280.00000000);
		fillPath.lineTo(9280.00000000, 9280.00000000);
		fillPath.lineTo(9280.00000000, 6080.00000000);
		fillPath.closePath();

		fillPath.moveTo(1280.00000000, 6400.00000000);
		fillPath.lineTo(8960.00000000, 6400.00000000);
		fillPath.lineTo(8960.00000000, 8960.00000000);
		fillPath.lineTo(1280.00000000, 8960.00000000);
		fillPath.closePath();
		
		g2d.setPaint(enabled ? grayColor : disabledColor);
		g2d.fill(fillPath);

		// Nothing in paint turns antialiasing back on, so the hint stays off on g2d for anything
		// drawn with it afterwards.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		fillPath = new GeneralPath();
		fillPath.moveTo(1280.00000000, 6400.00000000);
		fillPath.lineTo(8960.00000000, 6400.00000000);
		fillPath.lineTo(8960.00000000, 8960.00000000);
		fillPath.lineTo(1280.00000000, 8960.00000000);
		fillPath.closePath();
		
		// This is the same rectangle as the frame's hole, so swatchColor fills exactly the area the
		// frame leaves open.
		g2d.setPaint(enabled ? swatchColor : disabledColor);
		g2d.fill(fillPath);

		g2d.setTransform(stack.pop());

	}
}
