/*
 * Paints a ring with a diagonal handle and, inside the ring, either a plus-shaped cross or a
 * single bar, chosen by the inward flag. The size passed in is converted through
 * IconSizes.iconWidthFor before it is stored. cacheKey appends In or Out, so the two variants of
 * one size get different keys. Drawing happens in design units scaled by 0.1 and shifted down, and
 * the caller's transform is restored from the stack at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.IconSizes;

public class ZoomIcon2 extends SizedIcon2 {
	private boolean inward = false;

	public ZoomIcon2 (int size, boolean inward) {
		this.size = IconSizes.iconWidthFor(size);
		this.inward = inward;
	}

	@Override
	public String cacheKey() {
		return super.cacheKey() + (inward ? "In" : "Out");
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> savedATStack = new LinkedList<AffineTransform>();
		savedATStack.push(g.getTransform());
		
		g.transform(AffineTransform.getScaleInstance(.1F, .1F));
		// Applied after the scale, so the 528 is in design units: the whole drawing moves down by
		// 52.8 units in the caller's frame.
		g.transform(AffineTransform.getTranslateInstance(0, 528));

        GeneralPath handle = new GeneralPath();
        handle.moveTo(5666, 6494);
        handle.lineTo(6494, 5666);
        handle.curveTo(6618, 5542, 6822, 5542, 6846, 5666);
        handle.lineTo(9374, 8094);
        handle.curveTo(9498, 8218, 9498, 8422, 9374, 8546);
        handle.lineTo(8546, 9374);
        handle.curveTo(8422, 9498, 8218, 9498, 8094, 9374);
        handle.lineTo(5666, 6946);
        handle.curveTo(5542, 6822, 5542, 6618, 5666, 6494);
        handle.closePath();
        
        // Handle.
        g.setPaint(enabled ? isMonochrome() ? color : new Color(0xEDC87E) : disabledColor);
        g.fill(handle);

        // The outer outline is a circle of radius 3194 around (3206, 3206), with a neck that
        // reaches to the handle. The inner circle, radius 2555, runs the other way, so the
        // non-zero rule leaves it hollow.
        GeneralPath lens = new GeneralPath();
        lens.moveTo(3206.0F, 12.0F);
        lens.curveTo(4970.0F, 12.0F, 6400.0F, 1442.0F, 6400.0F, 3206.0F);
        lens.curveTo(6400.0F, 3925.0F, 6163.0F, 4788.0F, 5762.0F, 5122.0F);
        lens.lineTo(6174.0F, 5534.0F);
        lens.lineTo(5534.0F, 6174.0F);
        lens.lineTo(5122.0F, 5762.0F);
        lens.curveTo(4588.0F, 6163.0F, 3925.0F, 6400.0F, 3206.0F, 6400.0F);
        lens.curveTo(1442.0F, 6400.0F, 12.0F, 4970.0F, 12.0F, 3206.0F);
        lens.curveTo(12.0F, 1442.0F, 1442.0F, 12.0F, 3206.0F, 12.0F);
        lens.closePath();
        lens.moveTo(3206.0F, 651.0F);
        lens.curveTo(1795.0F, 651.0F, 651.0F, 1795.0F, 651.0F, 3206.0F);
        lens.curveTo(651.0F, 4617.0F, 1795.0F, 5761.0F, 3206.0F, 5761.0F);
        lens.curveTo(4617.0F, 5761.0F, 5761.0F, 4617.0F, 5761.0F, 3206.0F);
        lens.curveTo(5761.0F, 1795.0F, 4617.0F, 651.0F, 3206.0F, 651.0F);
        lens.closePath();
        
        // Lens.
        g.setPaint(enabled ? grayColor : disabledColor);
        g.fill(lens);

        // Turned on only after the handle and lens are filled, so only the symbol is antialiased
        // here. Only the transform is restored at the end, so the hint stays on this Graphics2D
        // after paint returns.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		GeneralPath symbol;

		// Inward gives a cross whose arms span 1280 to 5120 on both axes, each 1280 units wide;
		// otherwise only the horizontal bar from y 2560 to 3840 is drawn. Both shapes centre on
		// (3200, 3200), six units off the lens centre.
		if (inward) {
			symbol = new GeneralPath();
	        symbol.moveTo(1280, 2560);
	        symbol.lineTo(2560, 2560);
	        symbol.lineTo(2560, 1280);
	        symbol.lineTo(3840, 1280);
	        symbol.lineTo(3840, 2560);
	        symbol.lineTo(5120, 2560);
	        symbol.lineTo(5120, 3840);
	        symbol.lineTo(3840, 3840);
	        symbol.lineTo(3840, 5120);
	        symbol.lineTo(2560, 5120);
	        symbol.lineTo(2560, 3840);
	        symbol.lineTo(1280, 3840);
	        symbol.closePath();
		} else {
			symbol = new GeneralPath();
	        symbol.moveTo(1280, 2560);
	        symbol.lineTo(5120, 2560);
	        symbol.lineTo(5120, 3840);
	        symbol.lineTo(1280, 3840);
	        symbol.closePath();
		}
        
        // Symbol.
        g.setPaint(enabled ? color : disabledColor);
        g.fill(symbol);
		
		g.setTransform(savedATStack.pop());
	}

}
