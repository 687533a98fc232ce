/*
 * Draws an icon from a gray outline shape, a second shape in that same paint, and a rounded square
 * on top in an accent or main color. All three turn to the disabled color when disabled. The
 * forwards flag changes only the second fill and the cache key. Coordinates are scaled down by
 * ten, and the caller's transform is restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PageNavIcon extends BaseIcon {
	
	/**
	 * Package-private and set only by the two-argument constructor; the one-argument form leaves
	 * it false.
	 */
	boolean forwards = false;
	
	public PageNavIcon(int size){
		this.size = size;
	}
	
	public PageNavIcon(int size, boolean forwards){
		this.size = size;
		this.forwards = forwards;
	}
	
	@Override
	public String cacheKey() {
		return super.cacheKey() + (forwards ? "Forwards" : "");
	}
	
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));
		
		GeneralPath page;
		
		page = new GeneralPath();
		page.moveTo(1920, 5760);
		page.lineTo(1280, 5760);
		page.curveTo(1104, 5760, 960, 5904, 960, 6080);
		page.lineTo(960, 8960);
		page.curveTo(960, 9136, 1104, 9280, 1280, 9280);
		page.lineTo(4160, 9280);
		page.curveTo(4336, 9280, 4480, 9136, 4480, 8960);
		page.lineTo(4480, 8320);
		page.lineTo(2560, 8320);
		page.curveTo(2207, 8320, 1920, 8033, 1920, 7680);
		page.lineTo(1920, 5760);
		page.closePath();
		g2d.setPaint(enabled ? grayColor : disabledColor);
		g2d.fill(page);
		
		// When going forwards the first page shape is filled a second time instead
		if(!forwards) {
			page = new GeneralPath();
			page.moveTo(8960, 960);
			page.lineTo(6080, 960);
			page.curveTo(5904, 960, 5760, 1104, 5760, 1280);
			page.lineTo(5760, 1920);
			page.lineTo(7680, 1920);
			page.curveTo(8033, 1920, 8320, 2207, 8320, 2560);
			page.lineTo(8320, 4480);
			page.lineTo(8960, 4480);
			page.curveTo(9136, 4480, 9280, 4336, 9280, 4160);
			page.lineTo(9280, 1280);
			page.curveTo(9280, 1104, 9136, 960, 8960, 960);
			page.closePath();
		}

		
		// No setPaint before this fill, so it takes the gray or disabled paint set for the first
		// shape.
		g2d.fill(page);
		
		page = new GeneralPath();
		page.moveTo(2560, 2240);
		page.lineTo(7680, 2240);
		page.curveTo(7856, 2240, 8000, 2384, 8000, 2560);
		page.lineTo(8000, 7680);
		page.curveTo(8000, 7856, 7856, 8000, 7680, 8000);
		page.lineTo(2560, 8000);
		page.curveTo(2384, 8000, 2240, 7856, 2240, 7680);
		page.lineTo(2240, 2560);
		page.curveTo(2240, 2384, 2384, 2240, 2560, 2240);
		page.closePath();
		// In monochrome mode the main color replaces the fixed accent.
		g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(15583358)) : disabledColor);
		g2d.fill(page);
	
		g2d.setTransform(transforms.pop());
	}
}
