/*
 * Draws a rounded vertical bar with a right-pointing chevron to its left, both in one paint picked
 * from the enabled flag, on a 10240-unit grid that paint() scales by 0.1 and then restores.
 */
package com.solvalio.rb.icons;

import com.solvalio.pdf.io.IconSizes;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ClosePageIcon extends SizedIcon2 {

	public ClosePageIcon(int size) {
		this.size = IconSizes.scaleSize(size);
	}

	@Override
	protected void paint(Graphics2D g, boolean bEnabled) {
		
		LinkedList<AffineTransform> lst = new LinkedList<AffineTransform>();
		lst.push(g.getTransform());
		
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath page = new GeneralPath();
		// The bar spans x 6400 to 8320 and y 1280 to 8960, with corners of radius 320.
		page.moveTo(6720, 1280);
		page.lineTo(8000, 1280);
		page.curveTo(8176, 1280, 8320, 1424, 8320, 1600);
		page.lineTo(8320, 8640);
		page.curveTo(8320, 8816, 8176, 8960, 8000, 8960);
		page.lineTo(6720, 8960);
		page.curveTo(6544, 8960, 6400, 8816, 6400, 8640);
		page.lineTo(6400, 1600);
		page.curveTo(6400, 1424, 6544, 1280, 6720, 1280);
		page.closePath();
		
		g.setPaint(bEnabled ? color : disabledColor);
		g.fill(page);
		
		GeneralPath x = new GeneralPath();
		
		// Despite its name, this path is a chevron: its rounded point reaches about x 6100 at y
		// 5120, and its inner notch sits at (3520, 5120).
		x.moveTo(2389, 1273);
		x.lineTo(6009, 4894);
		x.curveTo(6134, 5018, 6134, 5222, 6009, 5346);
		x.lineTo(2389, 8967);
		x.curveTo(2264, 9091, 2061, 9091, 1936, 8967);
		x.lineTo(1031, 8062);
		x.curveTo(906, 7937, 906, 7734, 1031, 7609);
		x.lineTo(3520, 5120);
		x.lineTo(1031, 2631);
		x.curveTo(906, 2506, 906, 2303, 1031, 2178);
		x.lineTo(1936, 1273);
		x.curveTo(2061, 1149, 2264, 1149, 2389, 1273);
		x.closePath();
		
		// The paint set for the bar is still active, so both shapes share one color.
		g.fill(x);
		
		g.setTransform(lst.pop());
	}

}
