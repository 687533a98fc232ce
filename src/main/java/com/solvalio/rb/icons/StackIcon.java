/*
 * Draws two stacked rounded-rectangle frames, an upper and a lower one, as filled paths in a space
 * scaled by 0.1. The incoming transform is saved first and restored at the end. Both frames share
 * one paint chosen from isEnabled.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class StackIcon extends BaseIcon {

    public StackIcon(int size){
        super();
        this.size = size;
    }

	@Override
	protected void paint(Graphics2D g2d, boolean isEnabled){

		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
		AffineTransform scale = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);

		g2d.transform(scale);
		
		//lower
		GeneralPath back = new GeneralPath();
		back.moveTo(3200,5760);
		back.lineTo(7040,5760);
		back.curveTo(7393,5760,7680,6047,7680,6400);
		back.lineTo(7680,8960);
		back.curveTo(7680,9312,7393,9600,7040,9600);
		back.lineTo(3200,9600);
		back.curveTo(2848,9600,2560,9313,2560,8960);
		back.lineTo(2560,6400);
		back.curveTo(2560,6047,2847,5760,3200,5760);
		back.closePath();
		// This square inner contour winds opposite to the rounded outer one, so the non-zero rule
		// leaves a frame 640 units thick, from the outer edge at 2560 to the inner edge at 3200.
		back.moveTo(3200,6400);
		back.lineTo(3200,8960);
		back.lineTo(7040,8960);
		back.lineTo(7040,6400);
		back.lineTo(3200,6400);
		back.closePath();

		g2d.setPaint(isEnabled ? color : disabledColor);
		g2d.fill(back);
		
		//upper
		GeneralPath front = new GeneralPath();
		front.moveTo(3200,1280);
		front.lineTo(7040,1280);
		front.curveTo(7393,1280,7680,1568,7680,1920);
		front.lineTo(7680,4480);
		front.curveTo(7680,4832,7393,5120,7040,5120);
		front.lineTo(3200,5120);
		front.curveTo(2848,5120,2560,4833,2560,4480);
		front.lineTo(2560,1920);
		front.curveTo(2560,1567,2847,1280,3200,1280);
		front.closePath();
		front.moveTo(3200,1920);
		front.lineTo(3200,4480);
		front.lineTo(7040,4480);
		front.lineTo(7040,1920);
		front.lineTo(3200,1920);
		front.closePath();

		// No new paint is set, so the upper frame reuses the lower frame's paint.
		g2d.fill(front);

		g2d.setTransform(transformStack.pop());
	}
}
