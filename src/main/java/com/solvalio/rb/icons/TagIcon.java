/*
 * Draws three filled shapes: a diagonal rounded bar in the lower right, an open ring with a short
 * stem toward that bar, and a right-pointing arrow shape in the upper right. The icon size passes
 * through IconSizes.scale, both here and in the inherited withSize. Transforms are kept on a
 * stack: the caller's transform is pushed first, a 1/10 scale applies to the bar and the arrow,
 * and the ring is drawn in a nested frame. Each push is matched by a pop, so the caller's
 * transform is back in place at the end.
 */
package com.solvalio.rb.icons;

import com.solvalio.pdf.io.IconSizes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class TagIcon extends SizedIcon2 {

	public TagIcon(int size) {
		this.size = IconSizes.scale(size);
	}

	@Override
	protected void paint(Graphics2D g, boolean active) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());
		g.transform(new AffineTransform(.1f, 0f, 0f, .1f, 0f, 0f));		
		
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(5986, 6814);
		p1.lineTo(6814, 5986);
		p1.curveTo(6938, 5862, 7142, 5862, 7266, 5986);
		p1.lineTo(9694, 8414);
		p1.curveTo(9818, 8538, 9818, 8742, 9694, 8866);
		p1.lineTo(8866, 9694);
		p1.curveTo(8742, 9818, 8538, 9818, 8414, 9694);
		p1.lineTo(5986, 7266);
		p1.curveTo(5862, 7142, 5862, 6938, 5986, 6814);
		p1.closePath();
		// Only the bar has a theme-dependent active colour; the ring and the arrow use
		// highlightColor when active.
		g.setPaint(active ? (isDarkTheme() ? highlightColor : new Color(0xEDC87E)) : color);
		g.fill(p1);
		
		// Saving the 1/10 frame and then scaling by 10 makes the net factor 1, so the ring's
		// coordinates are in the caller's units. Its centre (352.6, 352.6) matches about (3526,
		// 3526) on the bar's tenths grid.
		stack.push(g.getTransform());
		g.transform(new AffineTransform(10f, 0f, 0f, 10f, 0f, 0f));	
		
		GeneralPath pEllipse = new GeneralPath();
		pEllipse.moveTo(352.6, 33.1992f);
		pEllipse.curveTo(176.20001f, 33.1992f, 33.200012f, 176.1992f, 33.200012f, 352.59918f);
		pEllipse.curveTo(33.200012f, 528.99915f, 176.20001f, 671.99915f, 352.6f, 671.99915f);
		pEllipse.curveTo(424.5f, 671.99915f, 490.8f, 648.29834f, 544.2f, 608.19836f);
		pEllipse.lineTo(585.4012f, 649.39954f);
		pEllipse.lineTo(649.4012f, 585.39954f);
		pEllipse.lineTo(608.2f, 544.1984f);
		pEllipse.curveTo(628.25f, 517.4984f, 651.2171f, 489.1664f, 662.1548f, 456.92944f);
		pEllipse.lineTo(596.0207f, 456.92944f);
		pEllipse.curveTo(583.091f, 487.49664f, 558.1105f, 511.66846f, 534.9917f, 534.78723f);
		pEllipse.curveTo(488.7542f, 581.0247f, 423.1507f, 608.09937f, 352.6007f, 608.09937f);
		pEllipse.curveTo(211.5007f, 608.09937f, 97.10071f, 493.69937f, 97.10071f, 352.59937f);
		pEllipse.curveTo(97.10071f, 211.49936f, 211.5007f, 97.099365f, 352.6007f, 97.099365f);
		pEllipse.curveTo(397.44733f, 94.78918f, 449.43774f, 109.58438f, 472.57922f, 122.37286f);
		pEllipse.lineTo(566.15155f, 122.37286f);
		pEllipse.curveTo(512.0991f, 56.64554f, 429.43076f, 33.666595f, 352.6005f, 33.2f);
		pEllipse.closePath();		
		
		g.setPaint(active ? highlightColor : color);
		g.fill(pEllipse);
		
		// Popping here returns to the 1/10 frame for the arrow, and the last pop below then
		// restores the caller's transform.
		g.setTransform(stack.pop());		
		
		GeneralPath pZ = new GeneralPath();
		pZ.moveTo(6142, 3978.01f);
		pZ.lineTo(7240, 2880.01f);
		pZ.lineTo(5013.33f, 2880.01f);
		pZ.curveTo(4895.997, 2880.01f, 4799.997, 2784.01f, 4799.997, 2666.676f);
		pZ.lineTo(4799.997, 1813.343f);
		pZ.curveTo(4799.997, 1696.01f, 4895.997, 1600.01f, 5013.33f, 1600.01f);
		pZ.lineTo(7240, 1600.01f);
		pZ.lineTo(6142, 502.01f);
		pZ.curveTo(6110.6665, 470.6766f, 6102, 426.6765f, 6118.6665f, 386.01f);
		pZ.curveTo(6136, 345.34332f, 6173.333, 320.01f, 6217.333, 320.01f);
		pZ.lineTo(7593.333, 320.01f);
		pZ.curveTo(7710.666, 320.01f, 7812, 362.01f, 7894.666, 444.677f);
		pZ.lineTo(9539.336, 2089.3271f);
		pZ.curveTo(9622.003, 2171.994f, 9622.003, 2307.9941f, 9539.336, 2390.6602f);
		pZ.lineTo(7894.676, 4034.6702f);
		pZ.curveTo(7812.0093, 4118.0034f, 7710.676, 4160.003f, 7593.343, 4160.003f);
		pZ.lineTo(6217.343, 4160.003f);
		pZ.curveTo(6173.343, 4160.003f, 6136.0093, 4134.6694f, 6118.6763, 4094.003f);
		pZ.curveTo(6102.01f, 4053.3364f, 6110.6763, 4008.6697f, 6142.01f, 3978.003f);
		pZ.closePath();
		
		g.setPaint(active ? highlightColor : color);
		g.fill(pZ);
		
		g.setTransform(stack.pop());
	}
}
