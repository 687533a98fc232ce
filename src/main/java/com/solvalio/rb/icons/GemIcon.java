/*
 * Paints a faceted gem from six polygons, each filled with a flat color, a radial gradient, or the
 * single icon color when isMonochrome() holds. Two stacked transforms map the 139-unit-wide
 * drawing onto a 1024-unit square, and the saved transform is restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.LinkedList;

public class GemIcon extends BaseIcon {

	public GemIcon(int iconSize) {
		this.size = iconSize;
	}

	@Override
protected void paint(Graphics2D g, boolean bEnabled) {
LinkedList<AffineTransform> lst = new LinkedList<AffineTransform>();
lst.push(g.getTransform());

// 0.007194245 is 1/139, and composed with the next ×1024 step it scales by about 7.367, so x 0 to
// 139 maps to 0 to 1024. The translations combine to a downward shift of about 88.5 (0.0669 plus
// 12288/139).
g.transform(new AffineTransform(0.007194245f, 0.0f, 0.0f, 0.007194245f, 0.0f, 0.066906475f));

g.transform(new AffineTransform(1024.0f, 0.0f, 0.0f, 1024.0f, 0.0f, 12288.0f));
GeneralPath path_1 = new GeneralPath();
path_1.moveTo(24.2, 120.4);
path_1.lineTo(0.0, 78.5);
path_1.lineTo(45.3, 0.0);
path_1.lineTo(69.5, 41.9);
path_1.closePath();
// Facets pick their paint by isMonochrome() alone, so bEnabled never affects this icon.
g.setPaint(isMonochrome() ? color : new Color(895328));
g.fill(path_1);
GeneralPath path_2 = new GeneralPath();
path_2.moveTo(24.2, 120.4);
path_2.lineTo(48.4, 78.5);
path_2.lineTo(139.0, 78.5);
path_2.lineTo(114.8, 120.4);
path_2.closePath();
// The gradient geometry lives in its own space: the trailing transform moves the centre (-254.8,
// 705.8) to about (220, 85) in path units, right of the shape, and scales the radius of 83 by
// about 3.26 to roughly 271.
g.setPaint(isMonochrome() ? color : new RadialGradientPaint(
new Point2D.Double(-254.81979370117188, 705.8358764648438),
82.9784f,
new Point2D.Double(-254.81979370117188, 705.8358764648438),
new float[] {0.0f, 0.65f, 0.9099f, 1.0f},
new Color[] {new Color(4425725), new Color(3176688), new Color(2847466), new Color(2649830)},
MultipleGradientPaint.CycleMethod.NO_CYCLE,
MultipleGradientPaint.ColorSpaceType.SRGB,
new AffineTransform(2.827f, 1.6322f, -1.6322f, 2.827f, 2092.1199f, -1494.5786f))
);
g.fill(path_2);
GeneralPath path_3 = new GeneralPath();
path_3.moveTo(139.0, 78.5);
path_3.lineTo(90.6, 78.5);
path_3.lineTo(45.3, 0.0);
path_3.lineTo(93.7, 0.0);
path_3.closePath();
// Same centre, radius and transform as the previous gradient, but with two stops instead of four.
g.setPaint(isMonochrome() ? color : new RadialGradientPaint(
new Point2D.Double(-254.81739807128906, 705.8369140625),
82.973f,
new Point2D.Double(-254.81739807128906, 705.8369140625),
new float[] {0.0f, 1.0f},
new Color[] {new Color(16765517), new Color(16171832)},
MultipleGradientPaint.CycleMethod.NO_CYCLE,
MultipleGradientPaint.ColorSpaceType.SRGB,
new AffineTransform(2.827f, 1.6322f, -1.6322f, 2.827f, 2092.1199f, -1494.5786f))
);
g.fill(path_3);
GeneralPath path_4 = new GeneralPath();
path_4.moveTo(69.5, 78.5);
path_4.lineTo(48.4, 78.5);
path_4.lineTo(58.9, 60.2);
path_4.lineTo(24.2, 120.4);
path_4.closePath();
g.setPaint(isMonochrome() ? color : new Color(2977757));
g.fill(path_4);
GeneralPath path_5 = new GeneralPath();
path_5.moveTo(90.6, 78.5);
path_5.lineTo(139.0, 78.5);
path_5.lineTo(80.1, 60.2);
path_5.closePath();
g.setPaint(isMonochrome() ? color : new Color(15055164));
g.fill(path_5);
GeneralPath path_6 = new GeneralPath();
path_6.moveTo(58.9, 60.2);
path_6.lineTo(69.5, 41.9);
path_6.lineTo(45.3, 0.0);
path_6.closePath();
g.setPaint(isMonochrome() ? color : new Color(826199));
g.fill(path_6);
g.setTransform(lst.pop());
	}
}
