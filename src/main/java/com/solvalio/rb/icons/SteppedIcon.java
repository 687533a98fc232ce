package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SteppedIcon extends ScalableIcon {
	/**
	 * Reports 10240, the largest coordinate the paths use, reached on the bottom edge where the
	 * figure is open.
	 */
	@Override
	protected int getSize () {
		return 10240;
	}

	public SteppedIcon (int size) {
		this.size = size;
	}

	@Override
	protected void paint (Graphics2D g2d, boolean active) {

		LinkedList<AffineTransform> atrans = new LinkedList<AffineTransform>();

		atrans.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath fp = new GeneralPath();

		// Every vertex lies on a multiple of 640 (for example 3840 = 6 × 640), so each step is a
		// whole grid cell. The silhouette's bottom edge runs along y 10240 from x 3840 to 7680.
		fp.moveTo(3840.0, 10240.0);
		fp.lineTo(3840.0, 8960.0);
		fp.lineTo(3200.0, 8960.0);
		fp.lineTo(3200.0, 8320.0);
		fp.lineTo(2560.0, 8320.0);
		fp.lineTo(2560.0, 7680.0);
		fp.lineTo(1920.0, 7680.0);
		fp.lineTo(1920.0, 6400.0);
		fp.lineTo(1280.0, 6400.0);
		fp.lineTo(1280.0, 5760.0);
		fp.lineTo(640.0, 5760.0);
		fp.lineTo(640.0, 4480.0);
		fp.lineTo(1920.0, 4480.0);
		fp.lineTo(1920.0, 5120.0);
		fp.lineTo(2560.0, 5120.0);
		fp.lineTo(2560.0, 5760.0);
		fp.lineTo(3200.0, 5760.0);
		fp.lineTo(3200.0, 1280.0);
		fp.lineTo(4480.0, 1280.0);
		fp.lineTo(4480.0, 5120.0);
		fp.lineTo(5120.0, 5120.0);
		fp.lineTo(5120.0, 3840.0);
		fp.lineTo(6400.0, 3840.0);
		fp.lineTo(6400.0, 4480.0);
		fp.lineTo(7040.0, 4480.0);
		fp.lineTo(7040.0, 3840.0);
		fp.lineTo(7680.0, 3840.0);
		fp.lineTo(7680.0, 5120.0);
		fp.lineTo(8320.0, 5120.0);
		fp.lineTo(8320.0, 4480.0);
		fp.lineTo(8960.0, 4480.0);
		fp.lineTo(8960.0, 7040.0);
		fp.lineTo(8320.0, 7040.0);
		fp.lineTo(8320.0, 8320.0);
		fp.lineTo(7680.0, 8320.0);
		fp.lineTo(7680.0, 10240.0);
		fp.closePath();

		// Fixed white, whatever the active flag. The black band painted next borders this area
		// along the same vertices.
		Color fillColor = Color.WHITE;

		g2d.setPaint(fillColor);
		g2d.fill(fp);

		fp = new GeneralPath();

		// The first stretch repeats the silhouette vertex for vertex. At 7680,10240 it turns back
		// along an outer edge offset by one 640 cell, so the inner x 8960 becomes 9600 outside.
		// This closes a band one cell wide that wraps the white area on all but its bottom.
		fp.moveTo(3840.0, 10240.0);
		fp.lineTo(3840.0, 8960.0);
		fp.lineTo(3200.0, 8960.0);
		fp.lineTo(3200.0, 8320.0);
		fp.lineTo(2560.0, 8320.0);
		fp.lineTo(2560.0, 7680.0);
		fp.lineTo(1920.0, 7680.0);
		fp.lineTo(1920.0, 6400.0);
		fp.lineTo(1280.0, 6400.0);
		fp.lineTo(1280.0, 5760.0);
		fp.lineTo(640.0, 5760.0);
		fp.lineTo(640.0, 4480.0);
		fp.lineTo(1920.0, 4480.0);
		fp.lineTo(1920.0, 5120.0);
		fp.lineTo(2560.0, 5120.0);
		fp.lineTo(2560.0, 5760.0);
		fp.lineTo(3200.0, 5760.0);
		fp.lineTo(3200.0, 1280.0);
		fp.lineTo(4480.0, 1280.0);
		fp.lineTo(4480.0, 5120.0);
		fp.lineTo(5120.0, 5120.0);
		fp.lineTo(5120.0, 3840.0);
		fp.lineTo(6400.0, 3840.0);
		fp.lineTo(6400.0, 4480.0);
		fp.lineTo(7040.0, 4480.0);
		fp.lineTo(7040.0, 3840.0);
		fp.lineTo(7680.0, 3840.0);
		fp.lineTo(7680.0, 5120.0);
		fp.lineTo(8320.0, 5120.0);
		fp.lineTo(8320.0, 4480.0);
		fp.lineTo(8960.0, 4480.0);
		fp.lineTo(8960.0, 7040.0);
		fp.lineTo(8320.0, 7040.0);
		fp.lineTo(8320.0, 8320.0);
		fp.lineTo(7680.0, 8320.0);
		fp.lineTo(7680.0, 10240.0);
		fp.lineTo(8320.0, 10240.0);
		fp.lineTo(8320.0, 8320.0);
		fp.lineTo(8960.0, 8320.0);
		fp.lineTo(8960.0, 7040.0);
		fp.lineTo(9600.0, 7040.0);
		fp.lineTo(9600.0, 4480.0);
		fp.lineTo(8960.0, 4480.0);
		fp.lineTo(8960.0, 3840.0);
		fp.lineTo(7680.0, 3840.0);
		fp.lineTo(7680.0, 3200.0);
		fp.lineTo(5120.0, 3200.0);
		fp.lineTo(5120.0, 1280.0);
		fp.lineTo(4480.0, 1280.0);
		fp.lineTo(4480.0, 640.0);
		fp.lineTo(3200.0, 640.0);
		fp.lineTo(3200.0, 1280.0);
		fp.lineTo(2560.0, 1280.0);
		fp.lineTo(2560.0, 4480.0);
		fp.lineTo(1920.0, 4480.0);
		fp.lineTo(1920.0, 3840.0);
		fp.lineTo(640.0, 3840.0);
		fp.lineTo(640.0, 4480.0);
		fp.lineTo(0.0, 4480.0);
		fp.lineTo(0.0, 5760.0);
		fp.lineTo(640.0, 5760.0);
		fp.lineTo(640.0, 6400.0);
		fp.lineTo(1280.0, 6400.0);
		fp.lineTo(1280.0, 7680.0);
		fp.lineTo(1920.0, 7680.0);
		fp.lineTo(1920.0, 8320.0);
		fp.lineTo(2560.0, 8320.0);
		fp.lineTo(2560.0, 8960.0);
		fp.lineTo(3200.0, 8960.0);
		fp.lineTo(3200.0, 10240.0);
		fp.closePath();

		// Painted after the white, so along the shared edge the black band is the one left on top.
		fillColor = Color.BLACK;

		g2d.setPaint(fillColor);
		g2d.fill(fp);

		// Pops the transform saved at the start, returning the caller's Graphics2D to its original
		// scale.
		g2d.setTransform(atrans.pop());
	}
}
