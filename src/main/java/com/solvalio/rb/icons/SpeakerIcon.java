/*
 * Fills four shapes in the selected or disabled color on a 0..10240 grid scaled by 0.1. Two
 * concentric crescent bands sit right of x 6080, beside a small block with a rounded left side and
 * a tall rounded bar joined to a wedge that widens toward it. The caller's transform is restored
 * at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SpeakerIcon extends BaseIcon {

	public SpeakerIcon(int size) {
		this.size = size;
	}
	
	public SpeakerIcon(int size, Color fill) {
		this.size = size;
		// Replaces the inherited color, so the given fill is what selected painting uses.
		color = fill;
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean selected) {
		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		tStack.push(g2.getTransform());
		g2.transform(new AffineTransform(.1f, 0, 0, .1f, 0, 0));

		GeneralPath p = new GeneralPath();
		// At mid-height y 5120 this outer band spans x 7680..8320, 640 thick; the next band spans
		// 6400..7040, leaving a 640 gap between them.
		p.moveTo(6080,7660);
		p.curveTo(7343,7503,8320,6425,8320,5120);
		p.curveTo(8320,3815,7343,2737,6080,2580);
		p.lineTo(6080,3227);
		p.curveTo(6988,3379,7680,4169,7680,5120);
		p.curveTo(7680,6071,6988,6861,6080,7013);
		p.lineTo(6080,7660);
		p.closePath();
		g2.setPaint(selected? color : disabledColor);
		g2.fill(p);
		
		p = new GeneralPath();
		p.moveTo(6080,6360);
		p.curveTo(6632,6218,7040,5716,7040,5120);
		p.curveTo(7040,4524,6632,4022,6080,3880);
		p.lineTo(6080,4566);
		p.curveTo(6271,4676,6400,4883,6400,5120);
		p.curveTo(6400,5357,6271,5564,6080,5674);
		p.lineTo(6080,6360);
		p.closePath();
		g2.fill(p);

		p = new GeneralPath();
		// The block spans x 640..2560 and y 3200..7040, stepping in by 320 at x 1280 before its
		// rounded left edge.
		p.moveTo(960,3520);
		p.lineTo(1280,3520);
		p.lineTo(1280,3200);
		p.lineTo(2560,3200);
		p.lineTo(2560,7040);
		p.lineTo(1280,7040);
		p.lineTo(1280,6720);
		p.lineTo(960,6720);
		p.curveTo(740,6720,640,6576,640,6400);
		p.lineTo(640,3840);
		p.curveTo(640,3664,740,3520,960,3520);
		p.closePath();
		g2.setPaint(selected? color : disabledColor);
		g2.fill(p);

		p = new GeneralPath();
		p.moveTo(5440,640);
		p.lineTo(5440,640);
		p.curveTo(5616,640,5760,784,5760,960);
		p.lineTo(5760,9280);
		p.curveTo(5760,9456,5616,9600,5440,9600);
		p.lineTo(5440,9600);
		p.curveTo(5264,9600,5120,9456,5120,9280);
		p.lineTo(2880,7040);
		p.lineTo(2880,3200);
		p.lineTo(5120,960);
		p.curveTo(5120,784,5264,640,5440,640);
		p.closePath();
		g2.fill(p);
		
		g2.setTransform(tStack.pop());
	}
}
