/*
 * Paints a circle crossed by a diagonal slash in one color, with an optional cursor mode that
 * switches antialiasing off. The ring and the slash come from one GeneralPath whose two cut-outs
 * run opposite to the outer circle, so the non-zero winding rule leaves them empty. The saved
 * transform is restored after the fill.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CancelledIcon extends ScalableIcon {

	/**
	 * True by default for the one-argument constructor; the constructor that takes a color forces
	 * it to false. It turns antialiasing off in paint and also changes cacheKey, so the two
	 * variants are cached separately.
	 */
	boolean cursor = true;
	
	@Override
	protected int getSize() {
		// 9600 is the largest coordinate the path reaches, at the circle's right and bottom edges.
		return 9600;
	}
	
	public CancelledIcon(int size) {
		this.size = size;
		this.color = new Color(0xe68497);
	}

	public CancelledIcon(int size, boolean cursor) {
		this.size = size;
		this.cursor = cursor;
		this.color = new Color(0xe68497);
	}
	
	public CancelledIcon(int size, Color color) {
		this.size = size;
		this.color = color;
		this.cursor = false;
	}
	
	@Override
	public String cacheKey() {
		return super.cacheKey() + (cursor ? "Cursor" : "");
	}

	@Override
	protected void paint(Graphics2D grphcs, boolean bln) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		// save the current graphics transform for local dimensions
		stack.push(grphcs.getTransform());
		// now 1024x1024 instead of 10240x10240
		grphcs.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f));

		if (cursor) {
			grphcs.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		// begin define shape
		GeneralPath gp = new GeneralPath();
		
		// Outer circle
		gp.moveTo(640, 5120);
		// Four quarter arcs of a circle centred on (5120, 5120) with radius 4480, traced left,
		// top, right, bottom.
		gp.curveTo(640, 2646, 2646, 640, 5120, 640);
		gp.curveTo(7594, 640, 9600, 2646, 9600, 5120);
		gp.curveTo(9600, 7594, 7594, 9600, 5120, 9600);
		gp.curveTo(2646, 9600, 640, 7594, 640, 5120);
		gp.closePath(); 
		
		// Cut-outs on either side of the slash
		gp.moveTo(2429, 6851);
		// Each cut-out is bounded by a chord and an arc of radius 3200 and runs against the outer
		// circle, so it becomes a hole; what remains is a 1280-wide ring plus the band between the
		// lines x+y=9280 and x+y=11200.
		gp.lineTo(6851, 2429);
		gp.curveTo(6352, 2107, 5758, 1920, 5120, 1920);
		gp.curveTo(3353, 1920, 1920, 3353, 1920, 5120);
		gp.curveTo(1920, 5758, 2107, 6352, 2429, 6851);
		gp.closePath();
		
		gp.moveTo(7811, 3389);
		gp.lineTo(3389, 7811);
		gp.curveTo(3888, 8133, 4482, 8320, 5120, 8320);
		gp.curveTo(6887, 8320, 8320, 6887, 8320, 5120);
		gp.curveTo(8320, 4482, 8133, 3888, 7811, 3389);
		gp.closePath();
		
		// end define shape
		grphcs.setPaint(this.color);
		// use fill() instead of draw()
		grphcs.fill(gp);
		
		// return the previous transform
		grphcs.setTransform(stack.pop());
	}

}
