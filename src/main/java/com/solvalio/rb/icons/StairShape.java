/*
 * Draws a stair icon as black steps with a white outline; the moved variant adds a second
 * white-and-black figure. Each figure is a white polygon filled first and a black polygon about
 * 512 path units inside it filled over it, so the white shows only as a border. The reported size
 * and the cache key both depend on the moved flag, so the two variants of one size are told apart.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class StairShape extends ScalableIcon {

	@Override
	protected int getSize() {
		// This value overrides the size set in the constructor; the moved variant reaches 10240.
		return moved ? 10240 : 9280;
	}

	/**
	 * Set once in the constructor; paint, getSize and cacheKey all read it, so they stay
	 * consistent for one instance.
	 */
	private boolean moved = false;

	public StairShape(int size, boolean moved) {
		this.size = size;
		this.moved = moved;
	}

	@Override
	public String cacheKey() {
		// Appending the suffix keeps the moved variant's key distinct from the key the superclass
		// builds for the plain variant.
		return super.cacheKey() + (moved ? "Move" : "");
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		// The caller's transform is pushed here and popped at the end, so the 0.1 scale stays
		// inside this call.
		stack.push(g2d.getTransform());

		// Scales path units by 0.1: the stair's corner at (4608, 4608) lands at (460.8, 460.8) in
		// the caller's space.
		g2d.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0, 0));

		java.awt.geom.GeneralPath gp = new GeneralPath();
		// White outline: traces the staircase from the top-left corner, stepping 512 units at a
		// time down to (4608, 4608), then back to the left edge in steps.
		gp.moveTo(0, 0);

		gp.lineTo(1024, 0);
		gp.lineTo(1024, 512);
		gp.lineTo(1536, 512);
		gp.lineTo(1536, 1024);
		gp.lineTo(2048, 1024);
		gp.lineTo(2048, 1536);
		gp.lineTo(2560, 1536);
		gp.lineTo(2560, 2048);
		gp.lineTo(3072, 2048);
		gp.lineTo(3072, 2560);
		gp.lineTo(3584, 2560);
		gp.lineTo(3584, 3072);
		gp.lineTo(4096, 3072);
		gp.lineTo(4096, 3584);
		gp.lineTo(4608, 3584);
		gp.lineTo(4608, 4608);
		gp.lineTo(2048, 4608);
		gp.lineTo(2048, 5120);
		gp.lineTo(1536, 5120);
		gp.lineTo(1536, 5632);
		gp.lineTo(1024, 5632);
		gp.lineTo(1024, 6148);
		gp.lineTo(0, 6148);
		gp.closePath();
		
		// White is filled first because the black polygon drawn next covers all but a 512-unit
		// margin of it; in the opposite order the white would hide the black.
		g2d.setPaint(Color.WHITE);
		g2d.fill(gp);

		gp = new GeneralPath();
		// Follows the same steps as the white polygon shifted 512 units inward, e.g. the white
		// edge (1024, 0)-(1024, 512) becomes (1024, 512)-(1024, 1024).
		gp.moveTo(512, 512);
		gp.lineTo(1024, 512);
		gp.lineTo(1024, 1024);
		gp.lineTo(1536, 1024);
		gp.lineTo(1536, 1536);
		gp.lineTo(2048, 1536);
		gp.lineTo(2048, 2048);
		gp.lineTo(2560, 2048);
		gp.lineTo(2560, 2560);
		gp.lineTo(3072, 2560);
		gp.lineTo(3072, 3072);
		gp.lineTo(3584, 3072);
		gp.lineTo(3584, 3584);
		gp.lineTo(4096, 3584);
		gp.lineTo(4096, 4096);
		gp.lineTo(2048, 4096);
		gp.lineTo(2048, 4608);
		gp.lineTo(1536, 4608);
		gp.lineTo(1536, 5120);
		gp.lineTo(1024, 5120);
		gp.lineTo(1024, 5632);
		gp.lineTo(512, 5632);
		gp.closePath();
		
		g2d.setPaint(Color.BLACK);
		g2d.fill(gp);
		
		// Only the moved variant draws this second figure; it keeps the same white-then-black
		// order as the stairs.
		if (moved) {		
			gp = new GeneralPath();
			gp.moveTo(4608, 3584);
			gp.lineTo(5120, 3584);
			gp.lineTo(5120, 3072);
			gp.lineTo(5632, 3072);
			gp.lineTo(5632, 2560);
			gp.lineTo(6144, 2560);
			gp.lineTo(6144, 2048);
			gp.lineTo(6656, 2048);
			gp.lineTo(6656, 2560);
			gp.lineTo(7168, 2560);
			gp.lineTo(7168, 3072);
			gp.lineTo(7680, 3072);
			gp.lineTo(7680, 3584);
			gp.lineTo(8192, 3584);
			gp.lineTo(8192, 4608);
			gp.lineTo(7168, 4608);
			gp.lineTo(7168, 5632);
			gp.lineTo(8192, 5632);
	
			gp.lineTo(8192, 4608);
			gp.lineTo(9216, 4608);
			gp.lineTo(9216, 5120);
			gp.lineTo(9728, 5120);
			gp.lineTo(9728, 5632);
			gp.lineTo(10240, 5632);
			gp.lineTo(10240, 7168);
			gp.lineTo(9728, 7168);
			gp.lineTo(9728, 7680);
			gp.lineTo(9216, 7680);
			gp.lineTo(9216, 8192);
			gp.lineTo(8192, 8192);
			gp.lineTo(8192, 7168);
			gp.lineTo(7168, 7168);
			gp.lineTo(7168, 8192);
			gp.lineTo(8192, 8192);
			gp.lineTo(8192, 9216);
			gp.lineTo(7680, 9216);
			gp.lineTo(7680, 9728);
			gp.lineTo(7168, 9728);
			gp.lineTo(7168, 10240);
			gp.lineTo(5632, 10240);
			gp.lineTo(5632, 9728);
			gp.lineTo(5120, 9728);
			gp.lineTo(5120, 9216);
			gp.lineTo(4608, 9216);
			gp.lineTo(4608, 8192);
			gp.lineTo(5632, 8192);
			gp.lineTo(5632, 7168);
			gp.lineTo(4608, 7168);
			gp.lineTo(4608, 8192);
			gp.lineTo(3584, 8192);
			gp.lineTo(3584, 7680);
			gp.lineTo(3072, 7680);
			gp.lineTo(3072, 7168);
			gp.lineTo(2560, 7168);
			gp.lineTo(2560, 6656);
			gp.lineTo(2048, 6656);
			gp.lineTo(2048, 6144);
			gp.lineTo(2560, 6144);
			gp.lineTo(2560, 5632);
			gp.lineTo(3072, 5632);
			gp.lineTo(3072, 5120);
			gp.lineTo(3584, 5120);
			gp.lineTo(3584, 4608);
			gp.lineTo(4608, 4608);
			gp.lineTo(4608, 5632);
			gp.lineTo(5632, 5632);
			gp.lineTo(5632, 4608);
			gp.lineTo(4608, 4608);
			gp.closePath();
	
			// As above, the black figure filled next starts 512 units inside this one, at (5120,
			// 3584) against (4608, 3584), leaving a white border.
			g2d.setPaint(Color.WHITE);
			g2d.fill(gp);
	
			gp = new GeneralPath();
			gp.moveTo(5120, 3584);
			gp.lineTo(5632, 3584);
			gp.lineTo(5632, 3072);
			gp.lineTo(6144, 3072);
			gp.lineTo(6144, 2560);
			gp.lineTo(6656, 2560);
			gp.lineTo(6656, 3072);
			gp.lineTo(7168, 3072);
			gp.lineTo(7168, 3584);
			gp.lineTo(7680, 3584);
			gp.lineTo(7680, 4096);
			gp.lineTo(6656, 4096);
			gp.lineTo(6656, 6144);
			gp.lineTo(8704, 6144);
			gp.lineTo(8704, 5120);
			gp.lineTo(9216, 5120);
			gp.lineTo(9216, 5632);
			gp.lineTo(9728, 5632);
			gp.lineTo(9728, 6144);
			gp.lineTo(10240, 6144);
			gp.lineTo(10240, 6656);
			gp.lineTo(9728, 6656);
			gp.lineTo(9728, 7168);
			gp.lineTo(9216, 7168);
			gp.lineTo(9216, 7680);
			gp.lineTo(8704, 7680);
			gp.lineTo(8704, 6656);
			gp.lineTo(6656, 6656);
			gp.lineTo(6656, 8704);
			gp.lineTo(7680, 8704);
			gp.lineTo(7680, 9216);
			gp.lineTo(7168, 9216);
			gp.lineTo(7168, 9728);
			gp.lineTo(6656, 9728);
			gp.lineTo(6656, 10240);
			gp.lineTo(6144, 10240);
			gp.lineTo(6144, 9728);
			gp.lineTo(5632, 9728);
			gp.lineTo(5632, 9216);
			gp.lineTo(5120, 9216);
			gp.lineTo(5120, 8704);
			gp.lineTo(6144, 8704);
			gp.lineTo(6144, 6656);
			gp.lineTo(4096, 6656);
			gp.lineTo(4096, 7680);
			gp.lineTo(3584, 7680);
			gp.lineTo(3584, 7168);
			gp.lineTo(3072, 7168);
			gp.lineTo(3072, 6656);
			gp.lineTo(2560, 6656);
			gp.lineTo(2560, 6144);
			gp.lineTo(3072, 6144);
			gp.lineTo(3072, 5632);
			gp.lineTo(3584, 5632);
			gp.lineTo(3584, 5120);
			gp.lineTo(4096, 5120);
			gp.lineTo(4096, 6144);
			gp.lineTo(6144, 6144);
			gp.lineTo(6144, 4096);
			gp.lineTo(5120, 4096);
			gp.closePath();
			
			g2d.setPaint(Color.BLACK);
			g2d.fill(gp);
		}
		
		g2d.setTransform(stack.pop());
	}
}
