/*
 * Draws an icon from two compound paths in coordinates scaled down by ten: a gray shape of two
 * subpaths on the left and a second shape in the main color built from several subpaths. Both fall
 * back to the disabled color when disabled. The caller's transform is pushed before scaling and
 * restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PaintBucketIcon extends BaseIcon {
	
	public PaintBucketIcon(int size) {
		super.size = size;
	}

	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));
		
		GeneralPath bucket = new GeneralPath();
		
		bucket.moveTo(640, 7040);
		bucket.lineTo(2899, 640);
		bucket.lineTo(4262, 640);
		bucket.lineTo(6097, 5262);
		bucket.lineTo(5196, 6446);
		bucket.lineTo(4923, 5760);
		bucket.lineTo(2447, 5760);
		bucket.lineTo(1995, 7040);
		bucket.lineTo(640, 7040);
		bucket.closePath();
		// This triangle runs opposite to the outer outline, so GeneralPath's default non-zero
		// winding rule cuts it out as a hole.
		bucket.moveTo(4415, 4480);
		bucket.lineTo(3612, 2458);
		bucket.lineTo(2898, 4480);
		bucket.lineTo(4415, 4480);
		bucket.closePath();
		g2d.setPaint(enabled ? (grayColor) : disabledColor);
		g2d.fill(bucket);

		GeneralPath spout = new GeneralPath();
		
		// A separate triangle subpath, filled together with the outline that follows in one fill
		// call.
		spout.moveTo(5948, 7040);
		spout.lineTo(7680, 7040);
		spout.lineTo(7680, 4767);
		spout.lineTo(5948, 7040);
		spout.closePath();
		// The second subpath starts and ends at (7360, 8960), and closePath joins the two ends.
		spout.moveTo(7360, 8960);
		spout.lineTo(7360, 8960);
		spout.curveTo(7536, 8960, 7680, 8816, 7680, 8640);
		spout.lineTo(7680, 7680);
		spout.lineTo(5460, 7680);
		spout.lineTo(4827f, 8511);
		spout.curveTo(4767f, 8590, 4747f, 8682, 4770f, 8779);
		spout.curveTo(4793f, 8875f, 4852f, 8949f, 4940f, 8993);
		spout.curveTo(5047f, 9045, 5120f, 9154, 5120f, 9280);
		spout.lineTo(5120f, 9600);
		spout.lineTo(2880f, 9600);
		spout.lineTo(2880f, 9280);
		spout.curveTo(2880f, 9104f, 3024f, 8960, 3200f, 8960);
		spout.lineTo(3524f, 8960);
		spout.curveTo(3627f, 8960f, 3716f, 8916f, 3778f, 8834f);
		spout.lineTo(7975f, 3326);
		spout.curveTo(8038f, 3244, 8126f, 3200, 8230f, 3200);
		spout.lineTo(8640f, 3200);
		spout.curveTo(8816f, 3200, 8960f, 3344, 8960f, 3520);
		spout.lineTo(8960f, 8640);
		spout.curveTo(8960f, 8816, 9104f, 8960, 9280f, 8960);
		spout.lineTo(9280f, 8960);
		spout.curveTo(9456f, 8960, 9600f, 9104, 9600f, 9280);
		spout.lineTo(9600f, 9600);
		spout.lineTo(7040f, 9600);
		spout.lineTo(7040f, 9280);
		spout.curveTo(7040f, 9104, 7184f, 8960, 7360f, 8960);
		spout.closePath();
		g2d.setPaint(enabled ? color : disabledColor);
		g2d.fill(spout);
		
		// Puts back the transform pushed at the start, undoing the tenfold scale.
		g2d.setTransform(transforms.pop());
	}
}
