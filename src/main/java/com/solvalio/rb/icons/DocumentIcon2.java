/*
 * Paints a page with a cut corner, two filled polygons on it and a circle by stacking transforms
 * on the Graphics2D: a 0.1 scale, then a translation, then a 10x scale with an offset that brings
 * the page's raw coordinates into view. Each transform is saved on a local stack before it is
 * applied and restored in reverse order. Paints switch to inherited monochrome values when
 * isMonochrome() is true.
 */
package com.solvalio.rb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

public class DocumentIcon2 extends BaseIcon {
	/**
	 * Set only by the two-argument constructor, and it gates the drawBadge call.
	 */
	private boolean overlay = false;

	public DocumentIcon2(int size) {
		super();
		this.size = size;
	}

	public DocumentIcon2(int size, boolean overlay) {
		super();
		this.size = size;
		this.overlay = overlay;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		// Stack of saved transforms; every push needs a matching pop, in reverse order, or the
		// caller's Graphics2D stays transformed.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();

		transforms.push(g.getTransform());
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0, 0));
		{
			transforms.push(g.getTransform());
			g.transform(new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, -214.4f, 273.0f)); // last two values bring origin into drawing 

			{
				transforms.push(g.getTransform());
				// Combined with the outer transforms, a page point (x, y) lands at about (x -
				// 4697.44, y - 4415.7), so the corner (4890, 4508) becomes (192.6, 92.3).
				g.transform(new AffineTransform(10.0f, 0.0f, 0.0f, 10.0f, -46760.0f, -44430.0f)); // scale

				{
					GeneralPath g0 = new GeneralPath();
					g0.moveTo(4890, 4928);
					g0.lineTo(4890, 4508);
					g0.lineTo(5335.4004, 4508);
					g0.lineTo(5432.7104, 4605.68);
					g0.lineTo(5530.0205, 4703.3604);
					g0.lineTo(5530.0205, 5347.96);
					g0.lineTo(4890.0205, 5347.96);
					g0.lineTo(4890.0205, 4927.96);
					g0.closePath();
					g.setPaint(isMonochrome() ? defaultBackground() : new Color(14742781));
					g.fill(g0);
				}
				{
					GeneralPath g1 = new GeneralPath();
					g1.moveTo(4890, 4928);
					g1.lineTo(4890, 4508);
					g1.lineTo(5337.6, 4508);
					g1.lineTo(5530, 4702.5);
					g1.lineTo(5530, 5348);
					g1.lineTo(4890, 5348);
					g1.closePath();

					// This triangle is wound opposite to the outline, so the default non-zero rule
					// cuts it out and g0 shows through the gap.
					g1.moveTo(5500, 4726.7);
					g1.lineTo(5310, 4533.4004);
					g1.lineTo(5310, 4726.7);
					g1.closePath();

					g.setPaint(isMonochrome() ? color : new Color(9357559));
					g.fill(g1);
				}
				{
					GeneralPath g2 = new GeneralPath();
					g2.moveTo(5289, 4988);
					g2.lineTo(5380.54, 5107.8);
					g2.lineTo(5200.04, 5107.8);
					g2.closePath();

					g.setPaint(isMonochrome() ? dimColor() : new Color(1668303));
					g.fill(g2);
				}
				{
					GeneralPath g3 = new GeneralPath();
					g3.moveTo(5150, 4918);
					g3.lineTo(5250.5, 5042);
					g3.lineTo(5204.04, 5107.18);
					g3.lineTo(5017.54, 5107.18);
					g3.closePath();

					g.setPaint(isMonochrome() ? dimColor() : new Color(1336511));
					g.fill(g3);
				}
				// The circle below uses the 0.1-scaled, translated space, so its 236.9-unit stroke
				// ends up about 23.7 wide.
				g.setTransform(transforms.pop());
				g.setPaint(isMonochrome() ? dimColor() : new Color(1668303)); // outer-most circle
				g.fill(new Ellipse2D.Double(6626.89990234375, 4725.5, 428.20001220703125, 403.0));
				g.setStroke(new BasicStroke(236.9f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.0f));
				g.draw(new Ellipse2D.Double(6626.89990234375, 4725.5, 428.20001220703125, 403.0));
			}
			// drawBadge runs under only the 0.1 scale and gets the stack, which at this point
			// holds just the caller's transform.
			g.setTransform(transforms.pop());

			// Skipped unless overlay is set, PlatformUtils.isPdfStudio() is true and the license
			// flags are exactly 0.
			if (overlay && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
				drawBadge(g, transforms);
			}
		}
		g.setTransform(transforms.pop());
	}	
}
