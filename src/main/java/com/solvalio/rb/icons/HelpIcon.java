/*
 * Paints a question-mark glyph inside a ring and gives each icon a cache key that reflects its
 * colors. paint scales the context by 0.1, fills the glyph and then the ring, and restores the
 * caller's transform. When enabled, the glyph takes color. The ring takes color only for icons
 * built with an explicit color and otherwise a fixed 0x252525. Both use disabledColor when not
 * enabled.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.StringUtil;

public class HelpIcon extends BaseIcon {
	/**
	 * Set only by the two-argument constructor; decides whether the ring follows color.
	 */
	private boolean hasColor = false;

	public HelpIcon(int size) {
		this.size = size;
	}

	/**
	 * Also clears BaseIcon's filled flag, which the one-argument constructor leaves untouched.
	 */
	public HelpIcon(int size, Color col) {
		this.size = size;
		color = col;
		hasColor = true;
		filled = false;
	}
	
	@Override
	public String cacheKey() {
		// highlightColor matching 0x76A797 takes precedence for the "Gray" suffix; "White" is checked
		// only when that does not match, and otherwise the base name is kept.
		return super.cacheKey() + (StringUtil.colorEquals(highlightColor, new Color(0x76A797)) ? "Gray" : (StringUtil.colorEquals(color, Color.white) ? "White" : ""));
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		AffineTransform scaleTransform = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g.transform(scaleTransform);
		
		// The hook and the dot below it. The dot is a 1280-unit square (4480-5760 by 6720-8000)
		// with 160-unit rounded corners.
		GeneralPath fg = new GeneralPath();
		fg.moveTo(2888, 3986);
		fg.curveTo(2930, 3526, 3134, 3112, 3443, 2803);
		fg.curveTo(3791, 2456, 4271, 2240, 4800, 2240);
		fg.lineTo(5440, 2240);
		fg.curveTo(5969, 2240, 6449, 2456, 6797, 2803);
		fg.curveTo(7144, 3151, 7360, 3631, 7360, 4160);
		fg.curveTo(7360, 4555, 7243, 4925, 7031, 5238);
		fg.curveTo(6821, 5548, 6521, 5794, 6153, 5941);
		fg.lineTo(5760, 6098);
		fg.lineTo(5760, 6240);
		fg.curveTo(5760, 6284, 5744, 6322, 5713, 6353);
		fg.curveTo(5682, 6384, 5644, 6400, 5600, 6400);
		fg.lineTo(4640, 6400);
		fg.curveTo(4552, 6400, 4480, 6328, 4480, 6240);
		fg.lineTo(4480, 6100);
		fg.curveTo(4480, 5839, 4559, 5592, 4701, 5382);
		fg.curveTo(4841, 5175, 5041, 5011, 5285, 4913);
		fg.lineTo(5678, 4756);
		fg.curveTo(5806, 4705, 5908, 4623, 5976, 4523);
		fg.curveTo(6043, 4424, 6080, 4300, 6080, 4160);
		fg.curveTo(6080, 3984, 6008, 3824, 5892, 3708);
		fg.curveTo(5776, 3592, 5616, 3520, 5440, 3520);
		fg.lineTo(4800, 3520);
		fg.curveTo(4624, 3520, 4464, 3592, 4348, 3708);
		fg.curveTo(4261, 3795, 4199, 3907, 4173, 4032);
		fg.curveTo(4158, 4107, 4093, 4160, 4016, 4160);
		fg.lineTo(3047, 4160);
		fg.curveTo(3001, 4160, 2961, 4142, 2929, 4108);
		fg.curveTo(2898, 4074, 2884, 4032, 2888, 3986);
		fg.closePath();
		fg.moveTo(4640, 6720);
		fg.lineTo(5600, 6720);
		fg.curveTo(5688, 6720, 5760, 6792, 5760, 6880);
		fg.lineTo(5760, 7840);
		fg.curveTo(5760, 7928, 5688, 8000, 5600, 8000);
		fg.lineTo(4640, 8000);
		fg.curveTo(4552, 8000, 4480, 7928, 4480, 7840);
		fg.lineTo(4480, 6880);
		fg.curveTo(4480, 6792, 4552, 6720, 4640, 6720);
		fg.closePath();
	
		// Both branches of the inner choice give color, so when enabled the glyph is color whether
		// or not hasColor is set.
		g.setPaint(enabled ? (hasColor ? color : color) : disabledColor);
		g.fill(fg);
		
		// Ring of outer radius 4480 and inner radius 3840 around (5120, 5120); the inner circle
		// winds the other way, making it a hole. The glyph lies wholly inside that hole, with its
		// farthest point near (4480, 8000) about 2950 from the center, so the fill order does not
		// change the result.
		GeneralPath bg = new GeneralPath();
		bg.moveTo(5120, 640);
		bg.curveTo(7594, 640, 9600, 2646, 9600, 5120);
		bg.curveTo(9600, 7594, 7594, 9600, 5120, 9600);
		bg.curveTo(2646, 9600, 640, 7594, 640, 5120);
		bg.curveTo(640, 2646, 2646, 640, 5120, 640);
		bg.closePath();
		bg.moveTo(5120, 1280);
		bg.curveTo(2999, 1280, 1280, 2999, 1280, 5120);
		bg.curveTo(1280, 7241, 2999, 8960, 5120, 8960);
		bg.curveTo(7241, 8960, 8960, 7241, 8960, 5120);
		bg.curveTo(8960, 2999, 7241, 1280, 5120, 1280);
		bg.closePath();

		g.setPaint(enabled ? (hasColor ? color : new Color(0x252525)) : disabledColor);
		g.fill(bg);
		
		g.setTransform(transformStack.pop());
	}
}
