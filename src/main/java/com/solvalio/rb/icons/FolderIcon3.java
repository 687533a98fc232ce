/*
 * Paints a folder outline with a folded corner, plus two small triangles pointing outward to the
 * left and right, in a coordinate space scaled by 0.1. Unless the icon is both monochrome and
 * enabled, the folder silhouette is first filled with color as a backdrop. The triangles follow in
 * highlightColor and the outline last in shadeColor(), and each falls back to color when disabled.
 * The caller's transform is pushed and popped around all drawing.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FolderIcon3 extends BaseIcon {
	
	public FolderIcon3(int iSize) {
		size = iSize;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> undo = new LinkedList<AffineTransform>();
		undo.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath p = new GeneralPath();
		
		// This step is skipped only when the icon is enabled and monochrome, so in that mode the
		// folder's inside stays unpainted behind the outline.
		if (!isMonochrome() || !bEnabled) {
			p.moveTo(1280, 640);
			p.lineTo(6510, 640);
			p.curveTo(6862, 640, 7166, 766, 7415, 1015);
			p.lineTo(8585, 2185);
			p.curveTo(8834, 2434, 8960, 2738, 8960, 3090);
			p.lineTo(8960, 9600);
			p.lineTo(1280, 9600);
			p.lineTo(1280, 640);
			p.closePath();
	
			g2d.setPaint(bEnabled ? color : color);
			g2d.fill(p);
		}

		p = new GeneralPath();
		p.moveTo(8320, 5120);
		p.lineTo(6720, 4160);
		p.lineTo(6720, 6080);
		p.closePath();
		
		g2d.setPaint(bEnabled ? highlightColor : color);
		g2d.fill(p);

		// This mirrors the right triangle about x 5120, with its tip at 1920 instead of 8320. It
		// reuses the paint set just above.
		p = new GeneralPath();
		p.moveTo(1920, 5120);
		p.lineTo(3520, 4160);
		p.lineTo(3520, 6080);
		p.closePath();
		
		g2d.fill(p);
		
		
		g2d.setPaint(bEnabled ? shadeColor() : color);

		p = new GeneralPath();
		p.moveTo(1280, 640);
		p.lineTo(6510, 640);
		p.curveTo(6862, 640, 7166, 766, 7415, 1015);
		p.lineTo(8585, 2185);
		p.curveTo(8834, 2434, 8960, 2738, 8960, 3090);
		p.lineTo(8960, 9600);
		p.lineTo(1280, 9600);
		p.lineTo(1280, 640);
		p.closePath();

		// This contour and the corner triangle below both run opposite to the outer silhouette.
		// Under the default non-zero rule they become holes, so the fill leaves only a band. The
		// inner edge bulges out to x 1600 and 8640 around y 5120, clearing the triangle tips by
		// 320 units.
		p.moveTo(1920, 1280);
		p.lineTo(1920, 4747);
		p.lineTo(1755, 4846);
		p.curveTo(1656, 4905, 1600, 5004, 1600, 5120);
		p.curveTo(1600, 5236, 1656, 5335, 1755, 5394);
		p.lineTo(1920, 5493);
		p.lineTo(1920, 8960);
		p.lineTo(8320, 8960);
		p.lineTo(8320, 5493);
		p.lineTo(8485, 5394);
		p.curveTo(8584, 5335, 8640, 5236, 8640, 5120);
		p.curveTo(8640, 5004, 8584, 4905, 8485, 4846);
		p.lineTo(8320, 4747);
		p.lineTo(8320, 3520);
		p.curveTo(8320, 3344, 8176, 3200, 8000, 3200);
		p.lineTo(6400, 3200);
		p.lineTo(6400, 1600);
		p.curveTo(6400, 1424, 6256, 1280, 6080, 1280);
		p.lineTo(1920, 1280);
		p.closePath();

		p.moveTo(7040, 1600);
		p.lineTo(7040, 2560);
		p.lineTo(8000, 2560);
		p.lineTo(7040, 1600);
		p.closePath();

		g2d.fill(p);
		
		// restore transform
		g2d.setTransform(undo.pop());
	}
}
