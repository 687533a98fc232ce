/*
 * Paints a page icon with the same outline as the document icon, in design units scaled by 0.1,
 * plus four colored triangles inside it that point at the middle of each inner edge. The page fill
 * is optional and the gray outline is one path with holes. The triangles are filled afterwards in
 * the inherited color, so they sit over the interior. Only one transform is pushed, so the single
 * pop at the end restores the caller's state, and every part uses disabledColor when disabled.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ImageIcon2 extends BaseIcon {

	public ImageIcon2(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> savedAtStack = new LinkedList<AffineTransform>();
		savedAtStack.push(g.getTransform());

		g.transform(AffineTransform.getScaleInstance(0.1F, 0.1F));

		GeneralPath fill = new GeneralPath();
		fill.moveTo(1280.0F, 640.0F);
		fill.lineTo(6510.0F, 640.0F);
		fill.curveTo(6862.0F, 640.0F, 7166.0F, 766.0F, 7415.0F, 1015.0F);
		fill.lineTo(8585.0F, 2185.0F);
		fill.curveTo(8834.0F, 2434.0F, 8960.0F, 2738.0F, 8960.0F, 3090.0F);
		fill.lineTo(8960.0F, 9600.0F);
		fill.lineTo(1280.0F, 9600.0F);
		fill.lineTo(1280.0F, 640.0F);
		fill.closePath();

		// Page.
		if (!isMonochrome() || !enabled) {
			g.setPaint(enabled ? defaultBackground() : disabledColor);
			g.fill(fill);
		}

		GeneralPath stroke = new GeneralPath();
		stroke.moveTo(1280.0F, 640.0F);
		stroke.lineTo(6510.0F, 640.0F);
		stroke.curveTo(6862.0F, 640.0F, 7166.0F, 766.0F, 7415.0F, 1015.0F);
		stroke.lineTo(8585.0F, 2185.0F);
		stroke.curveTo(8834.0F, 2434.0F, 8960.0F, 2738.0F, 8960.0F, 3090.0F);
		stroke.lineTo(8960.0F, 9600.0F);
		stroke.lineTo(1280.0F, 9600.0F);
		stroke.lineTo(1280.0F, 640.0F);
		stroke.closePath();
		// Inner contour, traced counter-clockwise on screen against the clockwise outer contour,
		// so the non-zero rule makes it a hole. Each side bulges outward at its midpoint and thins
		// the outline there; for example, the left edge at x 1920 swells to x 1600 around y 5120.
		stroke.moveTo(1920.0F, 1280.0F);
		stroke.lineTo(1920.0F, 4747.0F);
		stroke.lineTo(1755.0F, 4846.0F);
		stroke.curveTo(1656.0F, 4905.0F, 1600.0F, 5004.0F, 1600.0F, 5120.0F);
		stroke.curveTo(1600.0F, 5236.0F, 1656.0F, 5335.0F, 1755.0F, 5394.0F);
		stroke.lineTo(1920.0F, 5493.0F);
		stroke.lineTo(1920.0F, 8960.0F);
		stroke.lineTo(4747.0F, 8960.0F);
		stroke.lineTo(4846.0F, 9125.0F);
		stroke.curveTo(4905.0F, 9224.0F, 5004.0F, 9280.0F, 5120.0F, 9280.0F);
		stroke.curveTo(5236.0F, 9280.0F, 5335.0F, 9224.0F, 5394.0F, 9125.0F);
		stroke.lineTo(5493.0F, 8960.0F);
		stroke.lineTo(8320.0F, 8960.0F);
		stroke.lineTo(8320.0F, 5493.0F);
		stroke.lineTo(8485.0F, 5394.0F);
		stroke.curveTo(8584.0F, 5335.0F, 8640.0F, 5236.0F, 8640.0F, 5120.0F);
		stroke.curveTo(8640.0F, 5004.0F, 8584.0F, 4905.0F, 8485.0F, 4846.0F);
		stroke.lineTo(8320.0F, 4747.0F);
		stroke.lineTo(8320.0F, 3520.0F);
		stroke.curveTo(8320.0F, 3344.0F, 8176.0F, 3200.0F, 8000.0F, 3200.0F);
		stroke.lineTo(6400.0F, 3200.0F);
		// The control points lie on the segment from y 3200 to 1600, so this curve draws a
		// straight vertical line.
		stroke.curveTo(6400.0F, 2667.0F, 6400.0F, 2133.0F, 6400.0F, 1600.0F);
		stroke.curveTo(6400.0F, 1424.0F, 6256.0F, 1280.0F, 6080.0F, 1280.0F);
		stroke.lineTo(5493.0F, 1280.0F);
		stroke.lineTo(5394.0F, 1115.0F);
		stroke.curveTo(5335.0F, 1016.0F, 5236.0F, 960.0F, 5120.0F, 960.0F);
		stroke.curveTo(5004.0F, 960.0F, 4905.0F, 1016.0F, 4846.0F, 1115.0F);
		stroke.lineTo(4747.0F, 1280.0F);
		stroke.lineTo(1920.0F, 1280.0F);
		stroke.closePath();
		// The corner triangle lies between the outer and inner contours and runs opposite to the
		// outer one, so it is cut out of the outline band.
		stroke.moveTo(7040.0F, 1600.0F);
		stroke.lineTo(7040.0F, 2560.0F);
		stroke.lineTo(8000.0F, 2560.0F);
		stroke.lineTo(7040.0F, 1600.0F);
		stroke.closePath();

		// Outline and corner.	
		g.setPaint(enabled ? grayColor : disabledColor);
		g.fill(stroke);

		// Each triangle has its tip on the midpoint of an inner edge and a base 1920 units wide,
		// set 1600 units inward. Here the tip is at (5120, 8960) and the base spans x 4160 to 6080
		// at y 7360.
		GeneralPath bottomTri = new GeneralPath();
		bottomTri.moveTo(5120.0F, 8960.0F);
		bottomTri.lineTo(6080.0F, 7360.0F);
		bottomTri.lineTo(4160.0F, 7360.0F);
		bottomTri.closePath();
		// bottom triangle
		g.setPaint(enabled ? color: disabledColor);
		g.fill(bottomTri);

		// The paint set for the bottom triangle still applies to this fill and the two after it.
		GeneralPath rightTri = new GeneralPath();
		rightTri.moveTo(8320.0F, 5120.0F);
		rightTri.lineTo(6720.0F, 4160.0F);
		rightTri.lineTo(6720.0F, 6080.0F);
		rightTri.closePath();
		// right triangle
		g.fill(rightTri);

		GeneralPath leftTri = new GeneralPath();
		leftTri.moveTo(1920.0F, 5120.0F);
		leftTri.lineTo(3520.0F, 4160.0F);
		leftTri.lineTo(3520.0F, 6080.0F);
		leftTri.closePath();
		// left triangle
		g.fill(leftTri);

		GeneralPath topTri = new GeneralPath();
		topTri.moveTo(5120.0F, 1280.0F);
		topTri.lineTo(6080.0F, 2880.0F);
		topTri.lineTo(4160.0F, 2880.0F);
		topTri.closePath();
		// top triangle
		g.fill(topTri);

		g.setTransform(savedAtStack.pop());

	}
}
