package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FrameIcon extends BaseIcon {
	private Color innerColor = highlightColor;

	public FrameIcon (int size) {
		this.size = size;
	}

	public FrameIcon (int size, Color color, Color inner) {
		this.size = size;
		fillColor = color;
		innerColor = inner;
	}

	@Override
	protected void paint (Graphics2D g2d, boolean active) {

		LinkedList<AffineTransform> atrans = new LinkedList<AffineTransform>();

		atrans.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		atrans.push(g2d.getTransform());
		// The second push nests a 0.75 scale with offset 1280 inside the 0.1 scale. A tShape point
		// at 0 lands at 1280 and one at 10240 lands at 8960, the frame's outer x span. The first
		// pop then returns to the 0.1 scale for the frame.
		g2d.transform(new AffineTransform(0.75, 0, 0, 0.75, 1280.0, 1280.0));

		GeneralPath fp = tShape();

		g2d.setPaint(active ? fillColor : defaultColor);
		g2d.fill(fp);

		g2d.setTransform(atrans.pop());

		fp = new GeneralPath();
		fp.moveTo(1280.0, 640.0);
		fp.lineTo(8960.0, 640.0);
		fp.lineTo(8960.0, 9600.0);
		fp.lineTo(1280.0, 9600.0);
		fp.closePath();

		fp.moveTo(8320.0, 1280.0);
		fp.lineTo(1920.0, 1280.0);
		fp.lineTo(1920.0, 8960.0);
		fp.lineTo(8320.0, 8960.0);
		fp.closePath();

		g2d.setPaint(active ? innerColor : defaultColor);
		g2d.fill(fp);

		g2d.setTransform(atrans.pop());
	}
}
