/*
 * Draws two layers at a tenth of design size. First it fills the shape returned by tShape(),
 * shifted left, in the icon color or the default color depending on pointer state. Then it fills a
 * rectangular ring of 24 small circles in the highlight or default color. The LinkedList serves as
 * a stack of saved transforms, pushed and popped in matching order so the caller's transform is
 * back in place on return.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DotsIcon extends BaseIcon {
	
	 /**
     * Initializes the icon.
     */
	public DotsIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean bPointerIn) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		AffineTransform baseTransform = g2d.getTransform();
		// Bottom of the stack: it is popped last, at the end of paint, to hand the caller's
		// transform back unchanged.
		transforms.push(baseTransform);
		
		AffineTransform scaleTransform = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2d.transform(scaleTransform);
		
		

		// Saves the scaled transform so the shift below can be dropped before the circles are
		// drawn.
		transforms.push(g2d.getTransform());
		
		// Moves drawing 640 design units left, which is 64 after the scale: a tShape() point at x
		// = 640 lands at x = 0 relative to the caller's origin.
		AffineTransform at= new AffineTransform(1.0f, 0f, 0f, 1.0f, -640.0f, 0.00f);
		g2d.transform(at);

		GeneralPath gp = tShape();
		
		// While the pointer is in, this layer takes the icon color, not the highlight color used
		// for the circles.
		g2d.setPaint(bPointerIn ? color : defaultColor);
		g2d.fill(gp);
		
		// Drops the shift and returns to the plain tenth scale, so the circles are placed in
		// unshifted design coordinates.
		g2d.setTransform(transforms.pop());
		gp = new GeneralPath();
		// Each circle is four cubic curves, one per quarter, with radius 320 and control points
		// 176 from the ends. That is about 0.55 of the radius, the usual factor for approximating
		// a quarter circle. This first group is a row of eight with centre y 6720 and centres 1280
		// apart, from x 320 to 9280.
		gp.moveTo(0, 6720);
		gp.curveTo(0, 6544, 144, 6400, 320, 6400);
		gp.curveTo(496, 6400, 640, 6544, 640, 6720);
		gp.curveTo(640, 6896, 496, 7040, 320, 7040);
		gp.curveTo(144, 7040, 0, 6896, 0, 6720);
		gp.closePath();
		gp.moveTo(1280, 6720);
		gp.curveTo(1280, 6544, 1424, 6400, 1600, 6400);
		gp.curveTo(1776, 6400, 1920, 6544, 1920, 6720);
		gp.curveTo(1920, 6896, 1776, 7040, 1600, 7040);
		gp.curveTo(1424, 7040, 1280, 6896, 1280, 6720);
		gp.closePath();
		gp.moveTo(2560, 6720);
		gp.curveTo(2560, 6544, 2704, 6400, 2880, 6400);
		gp.curveTo(3056, 6400, 3200, 6544, 3200, 6720);
		gp.curveTo(3200, 6896, 3056, 7040, 2880, 7040);
		gp.curveTo(2704, 7040, 2560, 6896, 2560, 6720);
		gp.closePath();
		gp.moveTo(3840, 6720);
		gp.curveTo(3840, 6544, 3984, 6400, 4160, 6400);
		gp.curveTo(4336, 6400, 4480, 6544, 4480, 6720);
		gp.curveTo(4480, 6896, 4336, 7040, 4160, 7040);
		gp.curveTo(3984, 7040, 3840, 6896, 3840, 6720);
		gp.closePath();
		gp.moveTo(5120, 6720);
		gp.curveTo(5120, 6544, 5264, 6400, 5440, 6400);
		gp.curveTo(5616, 6400, 5760, 6544, 5760, 6720);
		gp.curveTo(5760, 6896, 5616, 7040, 5440, 7040);
		gp.curveTo(5264, 7040, 5120, 6896, 5120, 6720);
		gp.closePath();
		gp.moveTo(6400, 6720);
		gp.curveTo(6400, 6544, 6544, 6400, 6720, 6400);
		gp.curveTo(6896, 6400, 7040, 6544, 7040, 6720);
		gp.curveTo(7040, 6896, 6896, 7040, 6720, 7040);
		gp.curveTo(6544, 7040, 6400, 6896, 6400, 6720);
		gp.closePath();
		gp.moveTo(7680, 6720);
		gp.curveTo(7680, 6544, 7824, 6400, 8000, 6400);
		gp.curveTo(8176, 6400, 8320, 6544, 8320, 6720);
		gp.curveTo(8320, 6896, 8176, 7040, 8000, 7040);
		gp.curveTo(7824, 7040, 7680, 6896, 7680, 6720);
		gp.closePath();
		gp.moveTo(8960, 6720);
		gp.curveTo(8960, 6544, 9104, 6400, 9280, 6400);
		gp.curveTo(9456, 6400, 9600, 6544, 9600, 6720);
		gp.curveTo(9600, 6896, 9456, 7040, 9280, 7040);
		gp.curveTo(9104, 7040, 8960, 6896, 8960, 6720);
		gp.closePath();
		// Pairs centred at x 320 and x 9280, for centre y 5440, 4160, 2880 and 1600, form the left
		// and right columns between the two rows.
		gp.moveTo(0, 5440);
		gp.curveTo(0, 5264, 144, 5120, 320, 5120);
		gp.curveTo(496, 5120, 640, 5264, 640, 5440);
		gp.curveTo(640, 5616, 496, 5760, 320, 5760);
		gp.curveTo(144, 5760, 0, 5616, 0, 5440);
		gp.closePath();
		gp.moveTo(8960, 5440);
		gp.curveTo(8960, 5264, 9104, 5120, 9280, 5120);
		gp.curveTo(9456, 5120, 9600, 5264, 9600, 5440);
		gp.curveTo(9600, 5616, 9456, 5760, 9280, 5760);
		gp.curveTo(9104, 5760, 8960, 5616, 8960, 5440);
		gp.closePath();
		gp.moveTo(0, 4160);
		gp.curveTo(0, 3984, 144, 3840, 320, 3840);
		gp.curveTo(496, 3840, 640, 3984, 640, 4160);
		gp.curveTo(640, 4336, 496, 4480, 320, 4480);
		gp.curveTo(144, 4480, 0, 4336, 0, 4160);
		gp.closePath();
		gp.moveTo(8960, 4160);
		gp.curveTo(8960, 3984, 9104, 3840, 9280, 3840);
		gp.curveTo(9456, 3840, 9600, 3984, 9600, 4160);
		gp.curveTo(9600, 4336, 9456, 4480, 9280, 4480);
		gp.curveTo(9104, 4480, 8960, 4336, 8960, 4160);
		gp.closePath();
		gp.moveTo(0, 2880);
		gp.curveTo(0, 2704, 144, 2560, 320, 2560);
		gp.curveTo(496, 2560, 640, 2704, 640, 2880);
		gp.curveTo(640, 3056, 496, 3200, 320, 3200);
		gp.curveTo(144, 3200, 0, 3056, 0, 2880);
		gp.closePath();
		gp.moveTo(8960, 2880);
		gp.curveTo(8960, 2704, 9104, 2560, 9280, 2560);
		gp.curveTo(9456, 2560, 9600, 2704, 9600, 2880);
		gp.curveTo(9600, 3056, 9456, 3200, 9280, 3200);
		gp.curveTo(9104, 3200, 8960, 3056, 8960, 2880);
		gp.closePath();
		gp.moveTo(0, 1600);
		gp.curveTo(0, 1424, 144, 1280, 320, 1280);
		gp.curveTo(496, 1280, 640, 1424, 640, 1600);
		gp.curveTo(640, 1776, 496, 1920, 320, 1920);
		gp.curveTo(144, 1920, 0, 1776, 0, 1600);
		gp.closePath();
		gp.moveTo(8960, 1600);
		gp.curveTo(8960, 1424, 9104, 1280, 9280, 1280);
		gp.curveTo(9456, 1280, 9600, 1424, 9600, 1600);
		gp.curveTo(9600, 1776, 9456, 1920, 9280, 1920);
		gp.curveTo(9104, 1920, 8960, 1776, 8960, 1600);
		gp.closePath();
		// A row of eight with centre y 320 matches the lower row and closes the rectangle of dots,
		// which spans 0 to 9600 by 0 to 7040 design units.
		gp.moveTo(0, 320);
		gp.curveTo(0, 144, 144, 0, 320, 0);
		gp.curveTo(496, -0.000104904, 640, 144, 640, 320);
		gp.curveTo(640, 496, 496, 640, 320, 640);
		gp.curveTo(144, 640, 0, 496, 0, 320);
		gp.closePath();
		gp.moveTo(1280, 320);
		gp.curveTo(1280, 144, 1424, 0, 1600, 0);
		gp.curveTo(1776, 0, 1920, 144, 1920, 320);
		gp.curveTo(1920, 496, 1776, 640, 1600, 640);
		gp.curveTo(1424, 640, 1280, 496, 1280, 320);
		gp.closePath();
		gp.moveTo(2560, 320);
		gp.curveTo(2560, 144, 2704, 0, 2880, 0);
		gp.curveTo(3056, 0, 3200, 144, 3200, 320);
		gp.curveTo(3200, 496, 3056, 640, 2880, 640);
		gp.curveTo(2704, 640, 2560, 496, 2560, 320);
		gp.closePath();
		gp.moveTo(3840, 320);
		gp.curveTo(3840, 144, 3984, 0, 4160, 0);
		gp.curveTo(4336, 0, 4480, 144, 4480, 320);
		gp.curveTo(4480, 496, 4336, 640, 4160, 640);
		gp.curveTo(3984, 640, 3840, 496, 3840, 320);
		gp.closePath();
		gp.moveTo(5120, 320);
		gp.curveTo(5120, 144, 5264, 0, 5440, 0);
		gp.curveTo(5616, 0, 5760, 144, 5760, 320);
		gp.curveTo(5760, 496, 5616, 640, 5440, 640);
		gp.curveTo(5264, 640, 5120, 496, 5120, 320);
		gp.closePath();
		gp.moveTo(6400, 320);
		gp.curveTo(6400, 144, 6544, 0, 6720, 0);
		gp.curveTo(6896, 0, 7040, 144, 7040, 320);
		gp.curveTo(7040, 496, 6896, 640, 6720, 640);
		gp.curveTo(6544, 640, 6400, 496, 6400, 320);
		gp.closePath();
		gp.moveTo(7680, 320);
		gp.curveTo(7680, 144, 7824, 0, 8000, 0);
		gp.curveTo(8176, 0, 8320, 144, 8320, 320);
		gp.curveTo(8320, 496, 8176, 640, 8000, 640);
		gp.curveTo(7824, 640, 7680, 496, 7680, 320);
		gp.closePath();
		gp.moveTo(8960, 320);
		gp.curveTo(8960, 144, 9104, 0, 9280, 0);
		gp.curveTo(9456, 0, 9600, 144, 9600, 320);
		gp.curveTo(9600, 496, 9456, 640, 9280, 640);
		gp.curveTo(9104, 640, 8960, 496, 8960, 320);
		gp.closePath();
		
		// All 24 circles sit in one path, so a single fill paints them in one color.
		g2d.setPaint(bPointerIn ? highlightColor : defaultColor);
		g2d.fill(gp);
		
		
		// Pops the base transform pushed first.
		g2d.setTransform(transforms.pop());
		
	}


}
