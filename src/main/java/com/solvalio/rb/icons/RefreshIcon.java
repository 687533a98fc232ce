/*
 * Paints a bubble-shaped band with a filled blob behind it and a U-turn arrow inside, after a 0.1
 * scale that turns raw coordinates up to 9600 into 960. The blob is filled first so that the band
 * and arrow lie over it, and the arrow gets its own nested transform that shrinks and shifts it
 * into the bubble. When enabled is false the blob and band switch to the inherited disabledColor,
 * while the arrow keeps color. Saved transforms live on a local stack and are popped in reverse
 * order, so the caller's Graphics2D ends unchanged.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RefreshIcon extends BaseIcon {
	public RefreshIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();

		transforms.push(g.getTransform());
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0, 0));
		{
			// A backing blob filled first; g1 leaves its middle open, so this colour shows inside
			// the bubble.
			GeneralPath pathCircle = new GeneralPath();
			pathCircle.moveTo(5107.019f, 970.4108f);
			pathCircle.curveTo(5107.019f, 970.4108f, 8397.841f, 778.87555f, 9252.1f, 3768.7776f);
			pathCircle.curveTo(9531.937f, 4748.206f, 8255.182f, 5902.532f, 8045.3037f, 6479.6953f);
			pathCircle.curveTo(7835.4263f, 7056.8584f, 7513.7456f, 8039.7188f, 5841.59f, 8875.797f);
			pathCircle.curveTo(5841.59f, 8875.797f, 6304.497f, 7625.6064f, 5561.753f, 7546.5728f);
			pathCircle.curveTo(4044.7263f, 7385.149f, 909.4691f, 6514.675f, 874.48956f, 4590.7974f);
			pathCircle.curveTo(839.51f, 2666.9207f, 2553.5095f, 882.96185f, 5107.019f, 970.4108f);
			pathCircle.closePath();

			g.setPaint(enabled ? (isMonochrome() ? dimColor() : new Color(15583358)): disabledColor);
			g.fill(pathCircle);
		}
		{
			GeneralPath g1 = new GeneralPath();
			g1.moveTo(5120, 640);
			g1.curveTo(7594, 640, 9600, 2216, 9600, 4160);
			g1.curveTo(9600, 5071, 9160, 5900, 8438, 6525);
			g1.curveTo(8330, 6618, 8264, 6728, 8232, 6866);
			g1.curveTo(7914, 8259, 6746, 9280, 5120, 9280);
			g1.curveTo(5333, 9067, 5474, 8805, 5569, 8519);
			g1.curveTo(5635, 8321, 5606, 8121, 5485, 7950);
			g1.curveTo(5365, 7778, 5187, 7683, 4978, 7678);
			g1.curveTo(2569, 7619, 640, 6067, 640, 4160);
			g1.curveTo(640, 2216, 2646, 640, 5120, 640);
			g1.closePath();

			// This inner subpath runs the other way round from the outer one (up the right side,
			// across the top, down the left), so the default non-zero rule makes it a hole and g1
			// is only a band.
			g1.moveTo(6239, 8414);
			g1.curveTo(6920, 8114, 7425, 7528, 7609, 6724);
			g1.curveTo(7671, 6453, 7809, 6223, 8019, 6041);
			g1.curveTo(8758, 5402, 9157, 4480, 8864, 3522);
			g1.curveTo(8399, 2002, 6584, 1280, 5120, 1280);
			g1.curveTo(3656, 1280, 1841, 2002, 1376, 3522);
			g1.curveTo(1249, 3938, 1249, 4382, 1376, 4798);
			g1.curveTo(1828, 6275, 3567, 7003, 4993, 7038);
			g1.curveTo(5405, 7049, 5772, 7244, 6009, 7582);
			g1.curveTo(6184, 7830, 6262, 8121, 6239, 8414);
			g1.closePath();

			g.setPaint(enabled ? grayColor: disabledColor);
			g.fill(g1);
		}
		{
			// Saves the 0.1-scaled transform so the arrow's extra scale and shift apply to the
			// arrow alone.
			transforms.push(g.getTransform());
			// An arrow point (x, y) becomes (0.6833x + 1557.39, 0.6833y + 1036.00) before the 0.1
			// scale; x 8960 maps to 7680.0 and x 1436 to about 2538.6, well inside the bubble's
			// 640 to 9600 span.
			g.transform(new AffineTransform(0.68332726f, 0.0f, 0.0f, 0.68332726f , 1557.3881f, 1036.0043f));
			{
				// The head points left with a rounded tip between y 3612 and 4064; the shaft runs
				// right from x 3785, bends down round x 8960 and returns left to a rounded end at
				// x 5760.
				GeneralPath gArrow = new GeneralPath();
				gArrow.moveTo(3707,1465);
				gArrow.lineTo(1561,3612);
				gArrow.curveTo(1436,3736,1436,3939,1561,4064);
				gArrow.lineTo(3707,6210);
				gArrow.curveTo(3832,6335,3984,6398,4160,6398);
				gArrow.lineTo(5319,6398);
				gArrow.curveTo(5461,6398,5533,6226,5432,6125);
				gArrow.lineTo(3785,4478);
				gArrow.lineTo(7040,4478);
				gArrow.curveTo(7391,4478,7680,4766,7680,5118);
				gArrow.lineTo(7680,6400);
				gArrow.curveTo(7680,6752,7392,7040,7040,7040);
				gArrow.lineTo(6080,7042);
				gArrow.curveTo(5904,7043,5760,7186,5760,7362);
				gArrow.lineTo(5760,7998);
				gArrow.curveTo(5760,8174,5904,8317,6080,8318);
				gArrow.lineTo(7040,8320);
				gArrow.curveTo(8098,8320,8960,7458,8960,6400);
				gArrow.lineTo(8960,5118);
				gArrow.curveTo(8960,4059,8098,3198,7040,3198);
				gArrow.curveTo(5955,3198,4870,3198,3785,3198);
				gArrow.lineTo(5432,1551);
				gArrow.curveTo(5533,1450,5461,1278,5318,1278);
				gArrow.lineTo(4160,1278);
				gArrow.curveTo(3984,1278,3832,1341,3707,1465);
				gArrow.closePath();
	
				// The arrow ignores enabled and is always painted with color.
				g.setPaint(color);
				g.fill(gArrow);
			}
			// Back to the 0.1-scaled transform.
			g.setTransform(transforms.pop());
		}

		// Pops the caller's original transform.
		g.setTransform(transforms.pop());
	}	
}
