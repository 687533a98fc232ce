/*
 * Paints a flip-style icon on a 10240-unit square design grid that paint scales by 0.1 onto the
 * Graphics2D, optionally mirrored left to right. The flipped flag, set only by a constructor, both
 * mirrors the drawing and changes the cache key, so the two variants stay distinct. paint pushes
 * each transform onto a local stack before changing it and pops them in reverse at the end,
 * leaving g with the caller's transform.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FlipIcon extends BaseIcon {

	/**
	 * When true, paint mirrors every shape and cacheKey gains a "Flip" suffix.
	 */
	private boolean flipped = false;
	
	public FlipIcon(int um) {
		size = um;
	}

	public FlipIcon(int um, boolean flip) {
		size = um;
		flipped = flip;
	}

	@Override
	public String cacheKey() {
		return super.cacheKey() + (flipped ? "Flip" : "");
	}	
	
	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());
		// Design coordinates are ten times the drawn size: grid point 10240 lands at 1024 in the
		// caller's space.
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		if (flipped) {
			// The scaled transform is pushed here so the mirror can be undone separately at the
			// end.
			stack.push(g.getTransform());
			// Maps x to 10240 − x, mirroring across the grid's centre line; x=1280 becomes 8960
			// while y is untouched.
			g.transform(new AffineTransform(-1f, 0f, 0f, 1f, 10240f, 0f));
		}
		
		// Diagonal arrow whose rounded head sits near (3840,3840), filled in the main colour.
		GeneralPath shape = new GeneralPath();
		shape.moveTo(6080, 4800);
		shape.lineTo(6494, 4386);
		shape.curveTo(6587, 4293, 6614, 4160, 6563, 4038);
		shape.curveTo(6513, 3915, 6400, 3840, 6267, 3840);
		shape.lineTo(4160, 3840);
		shape.curveTo(3984, 3840, 3840, 3984, 3840, 4160);
		shape.lineTo(3840, 6267);
		shape.curveTo(3840, 6400, 3915, 6513, 4038, 6563);
		shape.curveTo(4160, 6614, 4293, 6587, 4386, 6494);
		shape.lineTo(4800, 6080);
		shape.lineTo(6400, 7680);
		shape.lineTo(6410, 7680);
		shape.lineTo(6410, 6410);
		shape.lineTo(7687, 6410);
		shape.lineTo(7688, 6408);
		shape.closePath();
		g.setPaint(enabled ? color : disabledColor);
		g.fill(shape);
		
		// L-shaped frame along the top and left that stops at 6080 on both far sides, leaving the
		// bottom-right corner open for the square drawn next.
		shape = new GeneralPath();
		shape.moveTo(1280, 1280);
		shape.lineTo(1280, 8960);
		shape.lineTo(6080, 8960);
		shape.lineTo(6080, 8320);
		shape.lineTo(1920, 8320);
		shape.lineTo(1920, 1920);
		shape.lineTo(8320, 1920);
		shape.lineTo(8320, 6080);
		shape.lineTo(8960, 6080);
		shape.lineTo(8960, 1280);
		shape.closePath();
		g.setPaint(enabled ? highlightColor : disabledColor);
		g.fill(shape);

		shape = new GeneralPath();
		shape.moveTo(6400, 6400);
		shape.lineTo(6400, 8960);
		shape.lineTo(8960, 8960);
		shape.lineTo(8960, 6400);
		shape.closePath();
		// This inner square winds opposite to the outer one, so GeneralPath's default non-zero
		// rule leaves it hollow and the fill is a ring.
		shape.moveTo(8320, 7040);
		shape.lineTo(8320, 8320);
		shape.lineTo(7040, 8320);
		shape.lineTo(7040, 7040);
		shape.closePath();
		g.setPaint(enabled ? color :disabledColor);
		g.fill(shape);

		// The stack is last-in first-out: when flipped, the first pop returns the scaled transform
		// and the second the caller's; unflipped, the single pop returns the caller's.
		g.setTransform(stack.pop());
		if (flipped) {
			g.setTransform(stack.pop());
		}
	}	
}
