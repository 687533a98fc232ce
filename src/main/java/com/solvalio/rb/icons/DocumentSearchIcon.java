/*
 * Paints a page with a folded corner and a magnifying glass as three fills layered in order: an
 * optional page background, then the glass, then the page border, all in a 10240-unit space scaled
 * to a tenth. The bln flag chooses between the normal paints and disabledColor. The border fill
 * reuses whatever paint the glass left set.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentSearchIcon extends BaseIcon {

	public DocumentSearchIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D grphcs, boolean bln) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		// save the current graphics transform for local dimensions
		stack.push(grphcs.getTransform());
		// now 1024x1024 instead of 10240x10240
		grphcs.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f));
		
		// begin define shape    
	    GeneralPath gp = new GeneralPath();

		// Page background
		if (!isMonochrome() || !bln) {
			// Skipped only when the icon is monochrome and bln is true; otherwise the page outline
			// is filled with defaultBackground(), or with disabledColor when bln is false.
			gp.moveTo(1280, 640);
			gp.lineTo(6510, 640);
			gp.curveTo(6862, 640, 7166, 766, 7415, 1015);
			gp.lineTo(8585, 2185);
			gp.curveTo(8834, 2434, 8960, 2738, 8960, 3090);
			gp.lineTo(8960, 9600);
			gp.lineTo(1280, 9600);
			gp.lineTo(1280, 640);
			gp.closePath();
			grphcs.setPaint(bln ? defaultBackground() : disabledColor);
			grphcs.fill(gp);
		}
		
		// Magnifying glass
		gp = new GeneralPath();
		// A lens of outer radius 1920 around (4480, 5120), joined to a handle that reaches down
		// and right to about x 8031, y 8671.
		gp.moveTo(4480, 3200);
		gp.curveTo(5540, 3200, 6400, 4060, 6400, 5120);
		gp.curveTo(6400, 5535, 6269, 5919, 6045, 6232);
		gp.lineTo(6306, 6494);
		gp.curveTo(6431, 6369, 6634, 6369, 6759, 6494);
		gp.lineTo(7906, 7641);
		gp.curveTo(8031, 7766, 8031, 7969, 7906, 8094);
		gp.lineTo(7454, 8546);
		gp.curveTo(7329, 8671, 7126, 8671, 7001, 8546);
		gp.lineTo(5854, 7399);
		gp.curveTo(5729, 7274, 5729, 7071, 5854, 6946);
		gp.lineTo(5592, 6685);
		gp.curveTo(5279, 6909, 4895, 7040, 4480, 7040);
		gp.curveTo(3420, 7040, 2560, 6180, 2560, 5120);
		gp.curveTo(2560, 4060, 3420, 3200, 4480, 3200);
		gp.closePath();
		
		// Inner circle of radius 1280, traced opposite to the outer one so the centre of the lens
		// stays empty.
		gp.moveTo(4480, 3840);
		gp.curveTo(3773, 3840, 3200, 4413, 3200, 5120);
		gp.curveTo(3200, 5827, 3773, 6400, 4480, 6400);
		gp.curveTo(5187, 6400, 5760, 5827, 5760, 5120);
		gp.curveTo(5760, 4413, 5187, 3840, 4480, 3840);
		gp.closePath();
		
		grphcs.setPaint(bln ? grayColor : disabledColor);
		grphcs.fill(gp);
		
	    // end define shape
	    
	    
		//Begin Border & Corner
		gp = new GeneralPath();
		// Same page outline as the background. The corner triangle runs against the outer outline
		// and lies outside the inner one, so it is left unfilled, as is the page interior; only a
		// 640-wide border and the strip around the corner get painted.
		gp.moveTo(1280, 640);
		gp.lineTo(6510, 640);
		gp.curveTo(6862, 640, 7166, 766, 7415, 1015);
		gp.lineTo(8585, 2185);
		gp.curveTo(8834, 2434, 8960, 2738, 8960, 3090);
		gp.lineTo(8960, 9600);
		gp.lineTo(1280, 9600);
		gp.lineTo(1280, 640);
		gp.closePath();
		gp.moveTo(7040, 1600);
		gp.lineTo(7040, 2560);
		gp.lineTo(8000, 2560);
		gp.lineTo(7040, 1600);
		gp.closePath();
		
		// No setPaint comes before this fill, so the border takes the glass's paint: grayColor, or
		// disabledColor when bln is false.
		gp.moveTo(1920, 1280);
		gp.lineTo(1920, 8960);
		gp.lineTo(8320, 8960);
		gp.lineTo(8320, 3520);
		gp.curveTo(8320, 3344, 8176, 3200, 8000, 3200);
		gp.lineTo(6400, 3200);
		gp.lineTo(6400, 1600);
		gp.curveTo(6400, 1424, 6256, 1280, 6080, 1280);
		gp.lineTo(1920, 1280);
		gp.closePath();
		
		// end define shape
		// use fill() instead of draw()
		grphcs.fill(gp);
		//End Border & Corner
		
		// return the previous transform
		grphcs.setTransform(stack.pop());
	}

}
