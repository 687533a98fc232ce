/*
 * Fills two small tabs in color and two outlined rectangles, a wide upper one and a narrower lower
 * one, in highlightColor, in a 0..10240 square scaled by 0.1; without hyper every part uses
 * disabledColor.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.rb.icons.BaseIcon;

public class TextBlocksIcon extends BaseIcon {
	public TextBlocksIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean hyper) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath cgp2 = new GeneralPath();
		// Two 640 by 960 tabs at x 1920, one from y 640 and one from y 8640.
		cgp2.moveTo(2560, 8640);
		cgp2.lineTo(1920, 8640);
		cgp2.lineTo(1920, 9600);
		cgp2.lineTo(2560, 9600);
		cgp2.closePath();
		cgp2.moveTo(2560, 640);
		cgp2.lineTo(1920, 640);
		cgp2.lineTo(1920, 1600);
		cgp2.lineTo(2560, 1600);
		cgp2.closePath();
		
		g2d.setPaint(hyper ? color : disabledColor);
		g2d.fill(cgp2);
		
		GeneralPath cgp3 = new GeneralPath();
		cgp3.moveTo(8320, 1920);
		cgp3.lineTo(1920, 1920);
		cgp3.lineTo(1920, 5120);
		cgp3.lineTo(8320, 5120);
		cgp3.closePath();
		// The inner rectangle is traced opposite to the outer one, so the non-zero winding rule
		// leaves it empty and the frame is 640 thick (2560 - 1920).
		cgp3.moveTo(2560, 2560);
		cgp3.lineTo(7680, 2560);
		cgp3.lineTo(7680, 4480);
		cgp3.lineTo(2560, 4480);
		cgp3.closePath();
		
		g2d.setPaint(hyper ? highlightColor : disabledColor);
		g2d.fill(cgp3);
		
		GeneralPath cgp4 = new GeneralPath();
		cgp4.moveTo(5760, 5760);
		cgp4.lineTo(1920, 5760);
		cgp4.lineTo(1920, 8320);
		cgp4.lineTo(5760, 8320);
		cgp4.closePath();
		cgp4.moveTo(2560, 6400);
		cgp4.lineTo(5120, 6400);
		cgp4.lineTo(5120, 7680);
		cgp4.lineTo(2560, 7680);
		cgp4.closePath();
		
		// No setPaint comes before this, so cgp4 reuses the paint chosen for cgp3.
		g2d.fill(cgp4);
		
		g2d.setTransform(transforms.pop());
	}

}
