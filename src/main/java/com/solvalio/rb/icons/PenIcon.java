/*
 * Draws three filled layers, each through its own chain of transforms built on a tenth-size scale.
 * isMonochrome() chooses the colors, not the pointer state. The transform stack is pushed and
 * popped in a fixed pattern, so each layer starts from the right base and the caller's transform
 * is restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PenIcon extends BaseIcon {
	
	 /**
     * Initializes the icon.
     */
	public PenIcon(int size) {
		this.size = size;
	}
	
	

	@Override
	protected void paint(Graphics2D g2d, boolean bPointerIn) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		AffineTransform at;
		AffineTransform baseTransform = g2d.getTransform();
		transforms.push(baseTransform);
		AffineTransform scaleTransform = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2d.transform(scaleTransform);
		
		
		
		transforms.push(g2d.getTransform());
		
		at= new AffineTransform(1.0f, 0f, 0f, 1.0f, -214.4f, 273.00f);
		g2d.transform(at);
		transforms.push(g2d.getTransform());	
		// Composed with the shift above and the tenth scale, design point (4890, 4508) maps to
		// (2140, 650), then to (1925.6, 923), then to (192.56, 92.3).
		at= new AffineTransform(10f, 0f, 0f, 10f, -46760f, -44430f);
		g2d.transform(at);

		GeneralPath gp = new GeneralPath();
		gp.moveTo(4890, 4928);
		gp.lineTo(4890, 4508);
		gp.lineTo(5335.4, 4508);
		gp.lineTo(5432.71, 4605.68);
		gp.lineTo(5530.02, 4703.3604);
		gp.lineTo(5530.02, 5347.9604);
		gp.lineTo(4890.02, 5347.9604);
		gp.lineTo(4890.02, 4927.9604);
		gp.closePath();
		
		Color shapeColor = isMonochrome() ? color : new Color(15267305);
		
		g2d.setPaint(shapeColor);
		g2d.fill(gp);
		
		
		gp = new GeneralPath();
		gp.moveTo(4890, 4928);
		gp.lineTo(4890, 4508);
		gp.lineTo(5337.6, 4508);
		gp.lineTo(5530, 4702.5);
		gp.lineTo(5530, 5348);
		gp.lineTo(4890, 5348);
		gp.closePath();
		
		// This triangle winds the opposite way to the outline, so non-zero filling leaves it as a
		// hole where the first fill stays visible.
		gp.moveTo(5500, 4726.7);
		gp.lineTo(5310, 4533.400390625);
		gp.lineTo(5310, 4726.7);
		gp.closePath();
		
		shapeColor = isMonochrome() ? highlightColor: new Color(3706428);
		
		g2d.setPaint(shapeColor);
		g2d.fill(gp);
		
		// Two pops drop the 10x step and the shift, returning to the tenth scale, which is pushed
		// again as the base for the last layer.
		g2d.setTransform(transforms.pop());
		g2d.setTransform(transforms.pop());
		transforms.push(g2d.getTransform());
		
		
		// Point (3226, 4433) maps to (6723.06, 7403), then to (672.306, 740.3) after the tenth
		// scale.
		at= new AffineTransform(10.8100004196167f, 0f, 0f, 11f, -28150f, -41360f);
		g2d.transform(at);

		gp = new GeneralPath();
		gp.moveTo(3226f, 4433f);
		gp.lineTo(3139.28f, 4433f);
		gp.lineTo(3076.58f, 4337.3f);
		gp.lineTo(3012.71f, 4433f);
		gp.lineTo(2929.9f, 4433f);
		gp.lineTo(3033f, 4286.5f);
		gp.lineTo(2932f, 4142.2f);
		gp.lineTo(3018.52f, 4142.2f);
		gp.lineTo(3079.0703125f, 4232.8203125f);
		gp.lineTo(3141.3701171875f, 4142.2f);
		gp.lineTo(3224.3798828125f, 4142.2f);
		gp.lineTo(3122.78f, 4283.6f);
		gp.lineTo(3225.8798828125f, 4433f);
		gp.closePath();
		
		g2d.setPaint(Color.WHITE);
		g2d.fill(gp);
		
		// The first pop returns to the tenth scale and the second restores the caller's transform.
		g2d.setTransform(transforms.pop());
		g2d.setTransform(transforms.pop());
	}

}
