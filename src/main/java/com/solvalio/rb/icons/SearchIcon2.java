/*
 * Paints a magnifier handle, a lens and a left-pointing arrow in three fills, changing the
 * transform between them. The handle and the arrow use a one-tenth scale; the lens adds a tenfold
 * scale on top, so its coordinates map one-to-one onto the caller's space. A local stack holds the
 * caller's transform and then the one-tenth transform, and the two pops at the end must match
 * those two pushes. Colors follow the enabled argument, and the enabled field affects only the
 * handle.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.IconSizes;

public class SearchIcon2 extends SizedIcon2 {

	public SearchIcon2(int size) {
		super();
		this.size = IconSizes.getSize(size);
	}

	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> atStack = new LinkedList<AffineTransform>(); // Transform stack
		atStack.push(g2d.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f);
		g2d.transform(at);

		GeneralPath p = new GeneralPath();
		// The handle is a rounded bar spanning about 5862 to 9818 on both axes, roughly 586 to 982
		// after scaling.
		p.moveTo(5986, 6814);
		p.lineTo(6814, 5986);
		p.curveTo(6938, 5862, 7142, 5862, 7266, 5986);
		p.lineTo(9694, 8414);
		p.curveTo(9818, 8538, 9818, 8742, 9694, 8866);
		p.lineTo(8866, 9694);
		p.curveTo(8742, 9818, 8538, 9818, 8414, 9694);
		p.lineTo(5986, 7266);
		p.curveTo(5862, 7142, 5862, 6938, 5986, 6814);
		p.closePath();

		// With enabled true but isEnabled() false, the handle is painted with a fixed RGB color
		// instead of highlightColor.
		g2d.setPaint(enabled ? ( this.enabled ? highlightColor: new Color(15583358)) : disabledColor);
		g2d.fill(p);

		// Scaled Part
		atStack.push(g2d.getTransform());
		// The net scale is 0.1 times 10, so the lens edge at 671.9998 lands at about 672 in the
		// caller's space.
		at = new AffineTransform(10, 0f, 0f, 10,  0f, 0f);
		g2d.transform(at);

		p = new GeneralPath();
		p.moveTo(352.6, 33.1992);
		p.curveTo(176.20001, 33.1992, 31.200012, 177.01015, 31.200012, 352.59918);
		p.curveTo(31.200012, 395.79605, 35.974586, 445.15558, 95.72931, 527.30615);
		p.lineTo(146.90831, 478.07416);
		p.curveTo(103.640305, 422.54044, 97.099915, 400.3792, 97.099915, 352.60016);
		p.curveTo(97.099915, 208.92725, 211.49991, 97.10016, 352.5999, 97.10016);
		p.curveTo(493.69992, 97.10016, 608.0999, 211.50015, 608.0999, 352.60016);
		p.curveTo(608.0999, 491.35718, 510.8229, 568.0001, 473.6059, 570.0001);
		p.lineTo(510.8229, 568.0001);
		p.curveTo(536.0465, 566.64465, 548.1334, 589.6008, 548.1334, 601.3341);
		p.lineTo(548.1334, 601.3849);
		p.curveTo(548.1334, 601.3341, 548.1998, 608.19934, 548.1998, 608.19934);
		p.lineTo(585.401, 649.4005);
		p.lineTo(649.401, 585.4005);
		p.lineTo(608.1998, 544.19934);
		p.curveTo(648.2988, 490.79935, 671.9998, 424.50034, 671.9998, 352.60034);
		p.curveTo(671.9998, 176.20035, 528.9998, 33.19934, 352.59982, 33.19934);
		p.closePath();

		g2d.setPaint(enabled ? highlightColor : disabledColor);
		g2d.fill(p);

		// Restore the g2d's transform
		g2d.setTransform(atStack.pop());

		// Back in the one-tenth space, the arrow's right edge at 5121.327 becomes about 512.
		p = new GeneralPath();
		p.moveTo(3775.49, 4982);
		p.lineTo(2678.71, 6080);
		p.lineTo(4908.23, 6080);
		p.curveTo(5025.433, 6080, 5121.327, 6176, 5121.327, 6293.333);
		p.lineTo(5121.327, 7146.666);
		p.curveTo(5121.327, 7263.999, 5025.4336, 7359.999, 4908.23, 7359.999);
		p.lineTo(2678.71, 7359.999);
		p.lineTo(3775.49, 8457.999);
		p.curveTo(3806.7886, 8488.666, 3815.4456, 8533.332, 3798.7974, 8573.999);
		p.curveTo(3781.4832, 8614.666, 3744.1912, 8639.999, 3700.2402, 8639.999);
		p.lineTo(2325.7703, 8639.999);
		p.curveTo(2208.5674, 8639.999, 2107.3462, 8597.999, 2024.7712, 8514.666);
		p.lineTo(381.93127, 6870.676);
		p.curveTo(299.35727, 6788.0156, 299.35727, 6652.0156, 381.93228, 6569.3457);
		p.lineTo(2024.7722, 4924.6855);
		p.curveTo(2107.3523, 4842.0156, 2208.5723, 4800.0156, 2325.7722, 4800.0156);
		p.lineTo(3700.2422, 4800.0156);
		p.curveTo(3744.1934, 4800.0156, 3781.4854, 4825.349, 3798.7993, 4866.0156);
		p.curveTo(3815.4475, 4906.682, 3806.7905, 4950.682, 3775.492, 4982.0156);
		p.closePath();

		g2d.setPaint(enabled ? highlightColor : disabledColor);
		g2d.fill(p);

		// Restore the g2d's transform
		g2d.setTransform(atStack.pop());

	}
}
