/*
 * Draws two overlapping glyph outlines as a fixed vector icon. The paint method saves the incoming
 * transform and scales path coordinates down by ten. It fills the first outline in the main or
 * disabled color and the second in an accent, gray or disabled color, then restores the saved
 * transform. Only the enabled flag and the inherited monochrome setting change the output; the
 * geometry is constant.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FontIcon extends BaseIcon {

	public FontIcon(int size) {
		super.size = size;
	}

	protected void paint(Graphics2D g2d, boolean enabled) {
		// The stack holds the caller's transform so it can be put back after drawing; this one
		// push matches the single pop at the end.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		
		transforms.push(g2d.getTransform());
		// Path coordinates are ten times the drawing units, so the x of 7476 below lands at 747.6
		// after this scale.
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		GeneralPath glyph;
		glyph = new GeneralPath();
		// The first outline is one closed subpath of straight edges and quadratic curves, filled
		// as a single shape.
		glyph.moveTo(1816.0f, 315.1f);
		glyph.lineTo(7476.0f, 315.1f);
		glyph.lineTo(6941.6f, 2209.1f);
		glyph.lineTo(6754.8003f, 2209.1f);
		glyph.quadTo(6765.18f, 2058.6f,
				6765.18f, 1944.5001f);
		glyph.quadTo(6765.18f, 1404.9001f,
				6448.68f, 1109.2002f);
		glyph.quadTo(6131.68f, 808.1002f,
				5379.68f, 766.6002f);
		glyph.lineTo(3812.6802f, 6063.6f);
		glyph.quadTo(3682.9802f, 6504.6f,
				3682.9802f, 6717.3003f);
		glyph.quadTo(3682.9802f, 6914.4004f,
				3843.7803f, 7033.8003f);
		glyph.quadTo(4004.5803f, 7147.9004f,
				4497.4805f, 7158.3003f);
		glyph.lineTo(4451.4805f, 7350.3003f);
		glyph.lineTo(959.48047f, 7350.3003f);
		glyph.lineTo(1021.7405f, 7158.3003f);
		glyph.quadTo(1556.1405f, 7158.3003f,
				1799.9404f, 6961.2f);
		glyph.quadTo(2043.7405f, 6758.9004f,
				2246.1404f, 6063.7f);
		glyph.lineTo(3813.1404f, 766.7002f);
		glyph.quadTo(3003.8403f, 792.6402f,
				2459.1404f, 1119.5002f);
		glyph.quadTo(1914.4404f, 1446.3003f,
				1463.0404f, 2208.5002f);
		glyph.lineTo(1260.7404f, 2208.5002f);
		glyph.lineTo(1815.8403f, 314.50024f);
		glyph.closePath();
		g2d.setPaint(enabled ? color : disabledColor);
		g2d.fill(glyph);

		// The second outline is built in a fresh path so it can take its own paint.
		glyph = new GeneralPath();
		glyph.moveTo(4524f, 3299f);
		glyph.lineTo(9553f, 3299f);
		glyph.lineTo(9011f, 5057f);
		glyph.lineTo(8825.5f, 5057f);
		glyph.quadTo(8918.27f, 4671.3f,
				8918.27f, 4368.5f);
		glyph.quadTo(8918.27f, 4012.1f,
				8698.569f, 3831.4f);
		glyph.quadTo(8532.569f, 3694.7f,
				7844.0693f, 3694.7f);
		glyph.lineTo(7321.5693f, 3694.7f);
		glyph.lineTo(6012.5693f, 8255.7f);
		glyph.quadTo(5763.5693f, 9115.101f,
				5763.5693f, 9315.7f);
		glyph.quadTo(5763.5693f, 9501.2f,
				5919.7695f, 9623.3f);
		glyph.quadTo(6075.9697f, 9740.5f,
				6471.5693f, 9740.5f);
		glyph.lineTo(6696.1694f, 9740.5f);
		glyph.lineTo(6637.5796f, 9921.2f);
		glyph.lineTo(3756.5796f, 9921.2f);
		glyph.lineTo(3810.2896f, 9740.5f);
		glyph.lineTo(3937.2896f, 9740.5f);
		glyph.quadTo(4318.1895f, 9740.5f,
				4523.1895f, 9618.4f);
		glyph.quadTo(4664.7896f, 9535.391f,
				4777.0894f, 9320.5f);
		glyph.quadTo(4894.2896f, 9100.8f,
				5099.389f, 8397.6f);
		glyph.lineTo(6471.389f, 3695.5996f);
		glyph.lineTo(6075.889f, 3695.5996f);
		glyph.quadTo(5504.5894f, 3695.5996f,
				5152.9893f, 3842.0996f);
		glyph.quadTo(4806.289f, 3988.5996f,
				4591.4893f, 4266.8994f);
		glyph.quadTo(4376.6895f, 4545.199f,
				4239.889f, 5057.8994f);
		glyph.lineTo(4059.1892f, 5057.8994f);
		glyph.lineTo(4523.0894f, 3299.8994f);
		glyph.closePath();
		// In monochrome mode this glyph uses grayColor rather than color, so the two glyphs
		// still get separate paints. Otherwise it uses a fixed accent color.
		g2d.setPaint(enabled ? (isMonochrome() ? grayColor : new Color(15583358)) : disabledColor);
		g2d.fill(glyph);
		
		// Restoring the saved transform means later painting on this context is not shrunk
		// tenfold.
		g2d.setTransform(transforms.pop());
	}
}
