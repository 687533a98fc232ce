/*
 * Draws a plus sign with rounded corners on the shared 10240-unit grid, filled with the normal
 * colour or, when disabled, the disabled colour.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PlusIcon extends BaseIcon {

	public PlusIcon(int size){
		super();
		this.size = size;
	}
	
	/**
	 * Replaces whatever colour the base constructor set with c; a disabled icon still paints in
	 * the disabled colour.
	 */
	public PlusIcon(int size, Color c){
		super();
		this.size = size;
		this.color = c;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> origTx = new LinkedList<AffineTransform>();
		origTx.push(g2.getTransform());
		g2.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		
		GeneralPath gp = new GeneralPath();
		// The arms are 2560 units thick (3840 to 6400) and reach from 640 to 9600. Every outer
		// corner is a cubic of radius 320, for example from (3840, 960) to (4160, 640).
		gp.moveTo(960, 3840);
		gp.lineTo(3840, 3840);
		gp.lineTo(3840, 960);
		gp.curveTo(3840, 784, 3984, 640, 4160, 640);
		gp.lineTo(6080, 640);
		gp.curveTo(6256, 640, 6400, 784, 6400, 960);
		gp.lineTo(6400, 3840);
		gp.lineTo(9280, 3840);
		gp.curveTo(9456, 3840, 9600, 3984, 9600, 4160);
		gp.lineTo(9600, 6080);
		gp.curveTo(9600, 6256, 9456, 6400, 9280, 6400);
		gp.lineTo(6400, 6400);
		gp.lineTo(6400, 9280);
		gp.curveTo(6400, 9456, 6256, 9600, 6080, 9600);
		gp.lineTo(4160, 9600);
		gp.curveTo(3984, 9600, 3840, 9456, 3840, 9280);
		gp.lineTo(3840, 6400);
		gp.lineTo(960, 6400);
		gp.curveTo(784, 6400, 640, 6256, 640, 6080);
		gp.lineTo(640, 4160);
		gp.curveTo(640, 3984, 784, 3840, 960, 3840);
		gp.closePath();
		
		g2.setPaint(enabled ? color : disabledColor);
		g2.fill(gp);
		
		g2.setTransform(origTx.pop());
	}
}
