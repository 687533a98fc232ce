/*
 * Draws a left-pointing arrow inside a ring, both filled in one colour fixed at construction, at
 * one-tenth scale with the caller's transform restored. The arrow's head and shaft are one
 * outline, and the ring is two concentric circles drawn as subpaths of one shape.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LoginIcon extends BaseIcon {
	public static final Color LIGHT_BLUE = new Color(166, 193, 220);
	/**
	 * Holds the inherited defaultColor as read when the class is initialised; the constructor
	 * compares against it with ==, so only that same instance counts as the default.
	 */
	public static final Color DEFAULT_COLOR = defaultColor;
	
	public LoginIcon(int size, Color iconColor) {
		this.size = size;
		// When active, the default colour becomes highlightColor while any other argument is ignored
		// and the inherited color is kept; when inactive, iconColor is used as given.
		this.color = isMonochrome() ? iconColor == DEFAULT_COLOR ? highlightColor : color : iconColor; 
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2.getTransform());

		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath p = new GeneralPath();
		p.moveTo(4348.0, 7493.0);
		p.lineTo(2201.0, 5346.0);
		p.curveTo(2077.0, 5222.0, 2077.0, 5018.0, 2201.0, 4894.0);
		p.lineTo(4348.0, 2747.0);
		p.curveTo(4472.0, 2623.0, 4624.0, 2560.0, 4800.0, 2560.0);
		p.lineTo(5959.0, 2560.0);
		p.curveTo(6025.0, 2560.0, 6081.0, 2598.0, 6107.0, 2659.0);
		p.curveTo(6132.0, 2720.0, 6119.0, 2786.0, 6072.0, 2833.0);
		p.lineTo(4425.0, 4480.0);
		p.lineTo(7680.0, 4480.0);
		p.curveTo(7856.0, 4480.0, 8000.0, 4624.0, 8000.0, 4800.0);
		p.lineTo(8000.0, 5440.0);
		p.curveTo(8000.0, 5616.0, 7856.0, 5760.0, 7680.0, 5760.0);
		p.lineTo(4425.0, 5760.0);
		p.lineTo(6072.0, 7407.0);
		p.curveTo(6119.0, 7454.0, 6132.0, 7520.0, 6107.0, 7581.0);
		p.curveTo(6081.0, 7642.0, 6025.0, 7680.0, 5959.0, 7680.0);
		p.lineTo(4800.0, 7680.0);
		p.curveTo(4624.0, 7680.0, 4472.0, 7617.0, 4348.0, 7493.0);
		p.closePath();

		g2.setPaint(enabled ? color : disabledColor);
		g2.fill(p);

		// Outer circle of radius 4480 and inner of radius 3840 around (5120, 5120), wound in
		// opposite directions, so the default non-zero rule fills only a ring 640 units thick, 64
		// after scaling.
		GeneralPath o = new GeneralPath();
		o.moveTo(5120.0, 640.0);
		o.curveTo(7594.0, 640.0, 9600.0, 2646.0, 9600.0, 5120.0);
		o.curveTo(9600.0, 7594.0, 7594.0, 9600.0, 5120.0, 9600.0);
		o.curveTo(2646.0, 9600.0, 640.0, 7594.0, 640.0, 5120.0);
		o.curveTo(640.0, 2646.0, 2646.0, 640.0, 5120.0, 640.0);
		o.closePath();

		o.moveTo(8960.0, 5120.0);
		o.curveTo(8960.0, 2999.0, 7241.0, 1280.0, 5120.0, 1280.0);
		o.curveTo(2999.0, 1280.0, 1280.0, 2999.0, 1280.0, 5120.0);
		o.curveTo(1280.0, 7241.0, 2999.0, 8960.0, 5120.0, 8960.0);
		o.curveTo(7241.0, 8960.0, 8960.0, 7241.0, 8960.0, 5120.0);
		o.closePath();

		// Uses the arrow's paint, since none is set between the two fills.
		g2.fill(o);
		g2.setTransform(list.pop());
	}

}
