package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Window icon: a rounded frame with a filled header band and a vertical divider, on a 1024x1024 canvas.
 */
public class WindowIcon extends BaseIcon {

	/**
	 * size is the rendered width and height in pixels.
	 */
	public WindowIcon(int size) { this.size = size; }

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<>();
		stack.push(g2.getTransform());
		// The shapes use a 10240-unit grid, and 0.1 maps that grid onto the 1024 canvas.
		g2.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));

		// Vertical divider
		GeneralPath title = new GeneralPath();
		// The divider runs from 3190 to 8330, 10 units past each edge of the content hole (3200 to
		// 8320), so it meets the frame without a gap.
		title.moveTo(4800.0f, 3190.0f);
		title.lineTo(5440.0f, 3190.0f);
		title.lineTo(5440.0f, 8330.0f);
		title.lineTo(4800.0f, 8330.0f);
		title.closePath();
		// The frame below is filled with this same paint.
		g2.setPaint(enabled ? grayColor : disabledColor);
		g2.fill(title);

		// Frame outer minus inner content area
		GeneralPath chrome = new GeneralPath();
		// Outer rounded rectangle
		chrome.moveTo(1280.0f, 1280.0f);
		chrome.lineTo(8960.0f, 1280.0f);
		chrome.curveTo(9313.0f, 1280.0f, 9600.0f, 1568.0f, 9600.0f, 1920.0f);
		chrome.lineTo(9600.0f, 8640.0f);
		chrome.curveTo(9600.0f, 8816.0f, 9456.0f, 8960.0f, 9280.0f, 8960.0f);
		chrome.lineTo(960.0f, 8960.0f);
		chrome.curveTo(784.0f, 8960.0f, 640.0f, 8816.0f, 640.0f, 8640.0f);
		chrome.lineTo(640.0f, 1920.0f);
		chrome.curveTo(640.0f, 1567.0f, 928.0f, 1280.0f, 1280.0f, 1280.0f);
		chrome.closePath();
		// Inner content area (opposite winding, left as a hole)
		chrome.moveTo(1280.0f, 3200.0f);
		chrome.lineTo(1280.0f, 8320.0f);
		chrome.lineTo(8960.0f, 8320.0f);
		chrome.lineTo(8960.0f, 3200.0f);
		chrome.lineTo(1280.0f, 3200.0f);
		chrome.closePath();
		g2.fill(chrome);

		// Restores the transform saved at the start, leaving the caller's graphics unchanged.
		g2.setTransform(stack.pop());
	}
}
