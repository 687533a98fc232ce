/*
 * Fills a fixed stair-stepped picture in two flat colors: a white figure and a row of white
 * squares first, then a black outline and black squares drawn over them. Coordinates sit on a grid
 * of 426.667 units, one twenty-fourth of 10240, and a 0.1 scale is applied before drawing. Unlike
 * the other icons it extends ScalableIcon and reports a constant size through getSize(). The
 * caller's transform is saved on a local stack and restored at the end of paint.
 */
package com.solvalio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.rb.icons.ScalableIcon;

public class FilmStripIcon extends ScalableIcon {

	public FilmStripIcon(int size) {
		this.size = size;
	}

	/**
	 * Returns the constant 9814 whatever size was given to the constructor.
	 */
	@Override
	protected int getSize() {
		return 9814;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean hyper) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		// With antialiasing off, the axis-aligned edges fill whole pixels with no blended edge
		// colors.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		// On the grid, 853.333 is 2 cells, 5120 is 12 and 7680 is 18, so the figure spans rows 0
		// to 18.
		GeneralPath cgp2 = new GeneralPath();
		cgp2.moveTo(426.667, 0);
		cgp2.lineTo(4265.667, 0);
		cgp2.lineTo(4265.667, 426.667);
		cgp2.lineTo(3839, 426.667);
		cgp2.lineTo(3839, 853.333);
		cgp2.lineTo(2986.667, 853.333);
		cgp2.lineTo(2986.667, 5120);
		cgp2.lineTo(3413.333, 5120);
		cgp2.lineTo(3413.333, 5546.667);
		cgp2.lineTo(3840, 5546.667);
		cgp2.lineTo(3840, 5973.333);
		cgp2.lineTo(3413.333, 5973.333);
		cgp2.lineTo(3413.333, 6400);
		cgp2.lineTo(2986.667, 6400);
		cgp2.lineTo(2986.667, 6826.667);
		cgp2.lineTo(3413.333, 6826.667);
		cgp2.lineTo(3413.333, 7680);
		cgp2.lineTo(1280, 7680);
		cgp2.lineTo(1280, 6826.667);
		cgp2.lineTo(1706.667, 6826.667);
		cgp2.lineTo(1706.667, 6400);
		cgp2.lineTo(1280, 6400);
		cgp2.lineTo(1280, 5973.333);
		cgp2.lineTo(853.333, 5973.333);
		cgp2.lineTo(853.333, 5546.667);
		cgp2.lineTo(1280, 5546.667);
		cgp2.lineTo(1280, 5120);
		cgp2.lineTo(1706.667, 5120);
		cgp2.lineTo(1706.667, 853.333);
		cgp2.lineTo(853.333, 853.333);
		cgp2.lineTo(853.333, 426.667);
		cgp2.lineTo(426.667, 426.667);
		cgp2.closePath();
		// Each later subpath is one square in the band y 7253.333..7680, one cell wide except the
		// 3413.333..4266.667 square, which is two; from x 4266.667 rightward they alternate with
		// the black squares of cgp3.
		cgp2.moveTo(853.333, 7253.333);
		cgp2.lineTo(853.333, 7680);
		cgp2.lineTo(426.667, 7680);
		cgp2.lineTo(426.667, 7253.333);
		cgp2.closePath();
		cgp2.moveTo(4266.667, 7253.333);
		cgp2.lineTo(4266.667, 7680);
		cgp2.lineTo(3413.333, 7680);
		cgp2.lineTo(3413.333, 7253.333);
		cgp2.closePath();
		cgp2.moveTo(5120, 7253.333);
		cgp2.lineTo(5120, 7680);
		cgp2.lineTo(4693.333, 7680);
		cgp2.lineTo(4693.333, 7253.333);
		cgp2.closePath();
		cgp2.moveTo(5973.333, 7253.333);
		cgp2.lineTo(5973.333, 7680);
		cgp2.lineTo(5546.667, 7680);
		cgp2.lineTo(5546.667, 7253.333);
		cgp2.closePath();
		cgp2.moveTo(6826.667, 7253.333);
		cgp2.lineTo(6826.667, 7680);
		cgp2.lineTo(6400, 7680);
		cgp2.lineTo(6400, 7253.333);
		cgp2.closePath();
		cgp2.moveTo(7680, 7253.333);
		cgp2.lineTo(7680, 7680);
		cgp2.lineTo(7253.333, 7680);
		cgp2.lineTo(7253.333, 7253.333);
		cgp2.closePath();
		cgp2.moveTo(8533.333, 7253.333);
		cgp2.lineTo(8533.333, 7680);
		cgp2.lineTo(8106.667, 7680);
		cgp2.lineTo(8106.667, 7253.333);
		cgp2.closePath();
		cgp2.moveTo(9386.667, 7253.333);
		cgp2.lineTo(9386.667, 7680);
		cgp2.lineTo(8960, 7680);
		cgp2.lineTo(8960, 7253.333);
		cgp2.closePath();
		cgp2.moveTo(10240, 7253.333);
		cgp2.lineTo(10240, 7680);
		cgp2.lineTo(9813.333, 7680);
		cgp2.lineTo(9813.333, 7253.333);
		cgp2.closePath();

		// White is filled first so the black fill below covers it wherever the two overlap.
		g2d.setPaint(Color.WHITE);
		g2d.fill(cgp2);

		GeneralPath cgp3 = new GeneralPath();
		// This subpath runs down x 2560 and back up x 2133.333, laying a black band inside the
		// white stem, which spans x 1706.667..2986.667 between y 853.333 and 5120.
		cgp3.moveTo(853.333, 0);
		cgp3.lineTo(1706.667, 0);
		cgp3.lineTo(1706.667, 426.667);
		cgp3.lineTo(2986.667, 426.667);
		cgp3.lineTo(2986.667, 0);
		cgp3.lineTo(3839, 0);
		cgp3.lineTo(3839, 426.667);
		cgp3.lineTo(2986.667, 426.667);
		cgp3.lineTo(2986.667, 853.333);
		cgp3.lineTo(2560, 853.333);
		cgp3.lineTo(2560, 5546.667);
		cgp3.lineTo(3413.333, 5546.667);
		cgp3.lineTo(3413.333, 5973.333);
		cgp3.lineTo(2560, 5973.333);
		cgp3.lineTo(2560, 6826.667);
		cgp3.lineTo(2986.667, 6826.667);
		cgp3.lineTo(2986.667, 7253.333);
		cgp3.lineTo(3839, 7253.333);
		cgp3.lineTo(3839, 7680);
		cgp3.lineTo(2986.667, 7680);
		cgp3.lineTo(2986.667, 7253.333);
		cgp3.lineTo(2560, 7253.333);
		cgp3.lineTo(2560, 7680);
		cgp3.lineTo(2133.333, 7680);
		cgp3.lineTo(2133.333, 7253.333);
		cgp3.lineTo(1706.667, 7253.333);
		cgp3.lineTo(1706.667, 7680);
		cgp3.lineTo(853.333, 7680);
		cgp3.lineTo(853.333, 7253.333);
		cgp3.lineTo(1706.667, 7253.333);
		cgp3.lineTo(1706.667, 6826.667);
		cgp3.lineTo(2133.333, 6826.667);
		cgp3.lineTo(2133.333, 5973.333);
		cgp3.lineTo(1280, 5973.333);
		cgp3.lineTo(1280, 5546.667);
		cgp3.lineTo(2133.333, 5546.667);
		cgp3.lineTo(2133.333, 853.333);
		cgp3.lineTo(1706.667, 853.333);
		cgp3.lineTo(1706.667, 426.667);
		cgp3.lineTo(853.333, 426.667);
		cgp3.closePath();
		// These black squares fill the gaps between the white ones, e.g. 4266.667..4693.333 sits
		// between white 3413.333..4266.667 and 4693.333..5120.
		cgp3.moveTo(0, 7253.333);
		cgp3.lineTo(0, 7680);
		cgp3.lineTo(426.667, 7680);
		cgp3.lineTo(426.667, 7253.333);
		cgp3.closePath();
		cgp3.moveTo(4266.667, 7253.333);
		cgp3.lineTo(4266.667, 7680);
		cgp3.lineTo(4693.333, 7680);
		cgp3.lineTo(4693.333, 7253.333);
		cgp3.closePath();
		cgp3.moveTo(5120, 7253.333);
		cgp3.lineTo(5120, 7680);
		cgp3.lineTo(5546.667, 7680);
		cgp3.lineTo(5546.667, 7253.333);
		cgp3.closePath();
		cgp3.moveTo(5973.333, 7253.333);
		cgp3.lineTo(5973.333, 7680);
		cgp3.lineTo(6400, 7680);
		cgp3.lineTo(6400, 7253.333);
		cgp3.closePath();
		cgp3.moveTo(6826.667, 7253.333);
		cgp3.lineTo(6826.667, 7680);
		cgp3.lineTo(7253.333, 7680);
		cgp3.lineTo(7253.333, 7253.333);
		cgp3.closePath();
		cgp3.moveTo(7680, 7253.333);
		cgp3.lineTo(7680, 7680);
		cgp3.lineTo(8106.667, 7680);
		cgp3.lineTo(8106.667, 7253.333);
		cgp3.closePath();
		cgp3.moveTo(8533.333, 7253.333);
		cgp3.lineTo(8533.333, 7680);
		cgp3.lineTo(8960, 7680);
		cgp3.lineTo(8960, 7253.333);
		cgp3.closePath();
		cgp3.moveTo(9386.667, 7253.333);
		cgp3.lineTo(9386.667, 7680);
		cgp3.lineTo(9813.333, 7680);
		cgp3.lineTo(9813.333, 7253.333);
		cgp3.closePath();
		
		g2d.setPaint(Color.BLACK);
		g2d.fill(cgp3);

		g2d.setTransform(transforms.pop());
	}
}
