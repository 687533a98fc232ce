/*
 * Fills one closed outline in color or disabledColor under a 0.1 scale, restores the caller's
 * transform afterwards, and adds a suffix to the cache key that depends on the current color.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CheckIcon extends BaseIcon {

	public CheckIcon(int size) {
		this.size = size;
	}
	
	public CheckIcon(int size, Color initialColor) {
		this.size = size;
		// When isMonochrome() holds, the inherited color is kept and initialColor is ignored; in
		// either case adaptToTheme is turned off.
		this.color = isMonochrome() ? this.color : initialColor;
		adaptToTheme = false;
	}

	@Override
	public String cacheKey() {
		// Only two colors add a suffix: a color equal to 0x76A797 adds "Green" and one equal to
		// Color.white adds "White". Any other color returns super.cacheKey() unchanged.
		return super.cacheKey() + 
				(StringUtil.equalColors(color, new Color(0x76A797))? "Green" : 
					(StringUtil.equalColors(color, Color.white)? "White"
						: ""));
	}

	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.10000000f, 0.00000000f, 0.00000000f, 0.10000000f, 0.00000000f, 0.00000000f));
		GeneralPath fillPath = new GeneralPath();
		// The outline starts and ends at (3840, 5760), which the 0.1 scale places at (384, 576) in
		// the caller's space.
		fillPath.moveTo(3840.00000000, 5760.00000000);
		fillPath.lineTo(7774.00000000, 1826.00000000);
		fillPath.curveTo(7898.00000000, 1702.00000000, 8102.00000000, 1702.00000000, 8226.00000000, 1826.00000000);
		fillPath.lineTo(9374.00000000, 2974.00000000);
		fillPath.curveTo(9498.00000000, 3098.00000000, 9498.00000000, 3302.00000000, 9374.00000000, 3426.00000000);
		fillPath.lineTo(4066.00000000, 8734.00000000);
		fillPath.curveTo(3942.00000000, 8858.00000000, 3738.00000000, 8858.00000000, 3614.00000000, 8734.00000000);
		fillPath.lineTo(866.00000000, 5986.00000000);
		fillPath.curveTo(742.00000000, 5862.00000000, 742.00000000, 5658.00000000, 866.00000000, 5534.00000000);
		fillPath.lineTo(2014.00000000, 4386.00000000);
		fillPath.curveTo(2138.00000000, 4262.00000000, 2342.00000000, 4262.00000000, 2466.00000000, 4386.00000000);
		fillPath.lineTo(3840.00000000, 5760.00000000);
		fillPath.closePath();

		g2d.setPaint(enabled ? color : disabledColor);
		g2d.fill(fillPath);
		g2d.setTransform(stack.pop());
	}

}
