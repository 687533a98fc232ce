/*
 * Draws three rounded boxes, one at top left and two stacked on the right, joined by a
 * bracket-shaped connector. paint saves the current transform and scales drawing by one tenth. It
 * then fills four paths in one colour chosen by hover and restores the saved transform, so the
 * caller's later drawing is unaffected. The constructor stores the size unchanged.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PagesIcon extends BaseIcon {

	public PagesIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean bHover) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		// Path coordinates are ten times the drawn size, so the top box's corner at (1280, 640) is
		// drawn at (128, 64).
		AffineTransform transform = new AffineTransform(1.0f / 10f, 0f, 0f, 1.0f / 10f, 0, 0);

		g.transform(transform);
		
		{
			//Connector lines
			GeneralPath path = new GeneralPath();
			path.moveTo(4490f, 4800f);
			path.lineTo(4490f, 5440f);
			path.lineTo(3200f, 5440f);
			path.lineTo(3200f, 8000f);
			path.lineTo(4490f, 8000f);
			path.lineTo(4490f, 8640f);
			path.lineTo(2880f, 8640f);
			path.curveTo(2703f, 8640f, 2560f, 8497f, 2560f, 8320f);
			path.lineTo(2560f, 5120f);
			// The connector's left stem starts at y 3190, just above the top box's lower edge at
			// 3200, so the two shapes overlap instead of leaving a gap.
			path.lineTo(2560f, 3190f);
			path.lineTo(3200f, 3190f);
			path.lineTo(3200f, 4800f);
			path.lineTo(4490f, 4800f);
			path.closePath();
			
			// This paint stays in effect for the three box fills below, which set no colour of
			// their own.
			g.setPaint(bHover ? highlightColor : defaultColor);
			g.fill(path);
		}
	
		{
			//Lower box
			GeneralPath path = new GeneralPath();
			path.moveTo(5120, 7040);
			path.lineTo(7040, 7040);
			path.curveTo(7393, 7040, 7680, 7328, 7680, 7680);
			path.lineTo(7680, 8960);
			path.curveTo(7680, 9312, 7392, 9600, 7040, 9600);
			path.lineTo(5120, 9600);
			path.curveTo(4768, 9600, 4480, 9313, 4480, 8960);
			path.lineTo(4480, 7680);
			path.curveTo(4480, 7327, 4767, 7040, 5120, 7040);
			path.closePath();
			
			//Inner rectangle
			path.moveTo(5120, 7680);
			path.lineTo(5120, 8960);
			path.lineTo(7040, 8960);
			path.lineTo(7040, 7680);
			path.lineTo(5120, 7680);
			path.closePath();
			
			g.fill(path);
		}
		
		{
			//Middle box
			GeneralPath path = new GeneralPath();
			path.moveTo(5120, 3840);
			path.lineTo(7040, 3840);
			path.curveTo(7393, 3840, 7680, 4128, 7680, 4480);
			path.lineTo(7680, 5760);
			path.curveTo(7680, 6112, 7392, 6400, 7040, 6400);
			path.lineTo(5120, 6400);
			path.curveTo(4768, 6400, 4480, 6112, 4480, 5760);
			path.lineTo(4480, 4480);
			path.curveTo(4480, 4127, 4767, 3840, 5120, 3840);
			path.closePath();
			
			//Inner rectangle
			path.moveTo(5120, 4480);
			path.lineTo(5120, 5760);
			path.lineTo(7040, 5760);
			path.lineTo(7040, 4480);
			path.lineTo(5120, 4480);
			path.closePath();
			
			g.fill(path);
		}
		
		{
			//Top box
			GeneralPath path = new GeneralPath();
			path.moveTo(1920, 640);
			path.lineTo(3840, 640);
			path.curveTo(4193, 640, 4480, 928, 4480, 1280);
			path.lineTo(4480, 2560);
			path.curveTo(4480, 2912, 4192, 3200, 3840, 3200);
			path.lineTo(1920, 3200);
			path.curveTo(1568, 3200, 1280, 2912, 1280, 2560);
			path.lineTo(1280, 1280);
			path.curveTo(1280, 927, 1567, 640, 1920, 640);
			path.closePath();
			
			//Inner rectangle
			path.moveTo(1920, 1280);
			path.lineTo(1920, 2560);
			path.lineTo(3840, 2560);
			path.lineTo(3840, 1280);
			path.lineTo(1920, 1280);
			path.closePath();
			
			g.fill(path);			
		}

		g.setTransform(stack.pop());
	}
}
