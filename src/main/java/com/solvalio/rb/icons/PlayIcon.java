/*
 * Draws one filled triangle pointing right, with corners at 3840,2880, 3840,7360 and 6400,5120 in
 * a space scaled by 0.1, then restores the caller's transform.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import javax.swing.UIManager;

public class PlayIcon extends BaseIcon {

	public PlayIcon(int size){
		super();
		this.size = size;
    }

    @Override
	protected void paint(Graphics2D g2d, boolean isEnabled){

		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
		AffineTransform scale = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);

		g2d.transform(scale);

		GeneralPath lock = new GeneralPath();
		lock.moveTo(3840, 2880);
		lock.lineTo(3840, 7360);
		lock.lineTo(6400, 5120);
		lock.closePath();

		// The enabled colour comes from the look and feel's label foreground rather than from
		// color.
		g2d.setPaint(isEnabled ? UIManager.getColor("Label.foreground") : disabledColor);
		g2d.fill(lock);

		g2d.setTransform(transformStack.pop());
	}
}
