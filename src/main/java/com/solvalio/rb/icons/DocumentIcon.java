/*
 * Paints a page shape with one cut corner, a zig-zag mark on the page and, in some cases, a badge,
 * each under its own nested transform. paint pushes the current transform before every change and
 * pops it to undo that change, so pushes and pops must stay paired or the caller's transform is
 * lost. Colours depend on the inherited enabled flag and the dark-theme check.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

public class DocumentIcon extends BaseIcon {

	/**
	 * Whether this icon should also paint the overlay.
	 */
	boolean overlay = false;

	public DocumentIcon(int size) {
		super();
		this.size = size;
	}

	/**
	 * disabledIcon true stores enabled false, which switches the page and the mark to the
	 * background colour and the outline to getFillColor(). Java still calls BaseIcon's no-argument
	 * constructor here even without an explicit super().
	 */
	public DocumentIcon(boolean disabledIcon, int size) {
		this.size = size;
		this.enabled = !disabledIcon;
	}

	public DocumentIcon(int size, boolean overlay) {
		this.size = size;
		this.overlay = overlay;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());

		// transform for units
		AffineTransform u = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		g2d.transform(u);

		// A single AffineTransform object is reused for every step; each g2d.transform call
		// concatenates whatever values it holds at that moment.
		AffineTransform g = new AffineTransform();
		stack.push(g2d.getTransform());
		g.setTransform(1.0f, 0.0f, 0.0f, 1.0f, -214.4f, 273.0f);
		g2d.transform(g);

		stack.push(g2d.getTransform());
		// Worked example: the point (4890, 4508) scales and shifts to (2140, 650), the earlier
		// offset moves it to (1925.6, 923), and the 0.1 scale brings it to (192.56, 92.3).
		g.setTransform(10.0f, 0.0f, 0.0f, 10.0f, -46760.0f, -44430.0f);
		g2d.transform(g);

		GeneralPath p;

		/* 1st path */
		p = new GeneralPath();
		p.moveTo(4890.0f, 4928.0f);
		p.lineTo(4890.0f, 4508.0f);
		p.lineTo(5335.4f, 4508.0f);
		p.lineTo(5432.71f, 4605.68f);
		p.lineTo(5530.02f, 4703.3604f);
		p.lineTo(5530.02f, 5347.9604f);
		p.lineTo(4890.02f, 5347.9604f);
		p.lineTo(4890.02f, 4927.9604f);
		p.closePath();
		g2d.setPaint(!enabled ? g2d.getBackground() : isDarkTheme() ? getFillColor()
				: new Color(14938877));
		g2d.fill(p);

		/* 2nd path */
		p = new GeneralPath();
		p.moveTo(4890.0f, 4928.0f);
		p.lineTo(4890.0f, 4508.0f);
		p.lineTo(5337.6f, 4508.0f);
		p.lineTo(5530.0f, 4702.5f);
		p.lineTo(5530.0f, 5348.0f);
		p.lineTo(4890.0f, 5348.0f);
		p.closePath();
		// This inner subpath runs the opposite way from the outer one, leaving a triangular hole
		// beside the cut corner through which the first path's colour shows; the rest of the first
		// path is painted over.
		p.moveTo(5500.0f, 4726.7f);
		p.lineTo(5310.0f, 4533.4004f);
		p.lineTo(5310.0f, 4726.7f);
		p.closePath();
		g2d.setPaint(!enabled ? getFillColor() : isDarkTheme() ? color : new Color(1668818));
		g2d.fill(p);

		// The two pops undo the scale and then the offset, in reverse order, leaving only the 0.1
		// units scale in force.
		g2d.setTransform(stack.pop());
		g2d.setTransform(stack.pop());

		/* 3rd path */
		g.setTransform(10.53f, 0.0f, 0.0f, 10.27f, -27880.0f, -51760.0f);
		stack.push(g2d.getTransform());
		g2d.transform(g);
		p = new GeneralPath();
		p.moveTo(3351.0f, 5471.0f);
		p.lineTo(3272.68f, 5761.8f);
		p.lineTo(3189.67f, 5761.8f);
		p.lineTo(3137.52f, 5572.3f);
		p.lineTo(3086.74f, 5761.8f);
		p.lineTo(3003.73f, 5761.8f);
		p.lineTo(2925.41f, 5471.0f);
		p.lineTo(3003.73f, 5471.0f);
		p.lineTo(3048.46f, 5671.2f);
		p.lineTo(3101.98f, 5471.0f);
		p.lineTo(3176.78f, 5471.0f);
		p.lineTo(3227.76f, 5671.2f);
		p.lineTo(3274.64f, 5471.0f);
		p.lineTo(3351.01f, 5471.0f);
		p.closePath();
		g2d.setPaint(!enabled ? g2d.getBackground() : new Color(16448250));
		g2d.fill(p);

		// After this pop the stack holds only the transform saved on entry.
		g2d.setTransform(stack.pop());

		// drawBadge receives the stack, and the final pop below restores whatever entry is left on
		// top of it.
		if (overlay && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g2d, stack);
		}
		g2d.setTransform(stack.pop());
	}

}
