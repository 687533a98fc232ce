/*
 * Fills one closed outline made of straight and quadratic segments, in color or disabledColor
 * depending on hyper. Two transforms go on top of the caller's: a 0.1 scale, then a small
 * translation, each saved on a local stack first. Both are popped in reverse order at the end, so
 * the caller's transform is what remains.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.rb.icons.BaseIcon;

public class GlyphIcon extends BaseIcon {

	public GlyphIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean hyper) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		transforms.push(g2d.getTransform());
		
		// The offset is in the scaled space, so (142.5, 14.39) moves the shape by 14.25 and 1.439
		// units in the caller's space.
		g2d.transform(new AffineTransform(1.0f, 0, 0, 1.0f, 142.5f, 14.39f));
		GeneralPath cgp2 = new GeneralPath();
		// The outline ends at (5548.651, 1613.7008), about 1.7 units from this start; closePath
		// adds the segment that joins them.
		cgp2.moveTo(5547, 1614);
		cgp2.lineTo(4677.2, 4583);
		cgp2.quadTo(5564.3003, 4571.4, 5831.2, 4513.42);
		cgp2.quadTo(6266.1, 4426.44, 6619.8003, 4148.12);
		cgp2.quadTo(6973.5005, 3864.02, 7211.2, 3365.32);
		cgp2.lineTo(7437.3003, 3365.32);
		cgp2.lineTo(6538.6, 6467.3203);
		cgp2.lineTo(6306.7, 6467.3203);
		cgp2.quadTo(6364.68, 6165.8203, 6364.68, 5986.0205);
		cgp2.quadTo(6364.68, 5626.5205, 6213.8804, 5412.0205);
		cgp2.quadTo(6068.8804, 5197.5205, 5836.9805, 5122.1206);
		cgp2.quadTo(5605.0806, 5040.9404, 4560.9805, 5017.7207);
		cgp2.lineTo(3853.5806, 7470.7207);
		cgp2.lineTo(3714.3806, 7963.6206);
		cgp2.quadTo(3685.3906, 8108.6206, 3685.3906, 8247.721);
		cgp2.quadTo(3685.3906, 8450.621, 3760.7705, 8566.621);
		cgp2.quadTo(3841.9504, 8682.621, 4015.8706, 8752.121);
		cgp2.quadTo(4189.8706, 8815.901, 4676.8706, 8821.701);
		cgp2.lineTo(4613.091, 9036.201);
		cgp2.lineTo(688.0908, 9036.201);
		cgp2.lineTo(751.87085, 8821.701);
		cgp2.quadTo(1320.0708, 8821.701, 1581.0708, 8613.001);
		cgp2.quadTo(1841.9708, 8398.501, 2050.7708, 7685.301);
		cgp2.lineTo(3453.7708, 2871.3008);
		cgp2.quadTo(3674.7708, 2111.3008, 3685.7708, 1897.3008);
		cgp2.quadTo(3674.7708, 1694.3008, 3500.7708, 1555.3008);
		cgp2.quadTo(3326.7708, 1410.3008, 2787.7708, 1387.3008);
		cgp2.lineTo(2845.7507, 1172.8008);
		cgp2.lineTo(9270.751, 1172.8008);
		cgp2.lineTo(8743.151, 3248.8008);
		cgp2.lineTo(8528.651, 3248.8008);
		cgp2.quadTo(8493.861, 2599.401, 8325.751, 2286.3008);
		cgp2.quadTo(8157.551, 1967.4008, 7769.151, 1793.4008);
		cgp2.quadTo(7386.4507, 1613.7008, 6540.151, 1613.7008);
		cgp2.lineTo(5548.651, 1613.7008);
		cgp2.closePath();
		
		g2d.setPaint(hyper ? color :disabledColor);
		g2d.fill(cgp2);

		// This pop gives the transform from just after scaling and the next one the caller's, so
		// the final setTransform decides the end state.
		g2d.setTransform(transforms.pop());
		
		g2d.setTransform(transforms.pop());
	}

}
