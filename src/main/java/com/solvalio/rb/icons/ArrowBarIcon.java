/*
 * Paints a right-pointing arrow between two vertical bars, one above and one below its shaft, as
 * vector paths in a coordinate space scaled by 0.1. The arrow is filled with highlightColor and
 * both bars with shadeColor(). The caller's transform is saved on a local stack and restored once
 * drawing ends.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ArrowBarIcon extends BaseIcon {

	public ArrowBarIcon(int iSize) {
		size = iSize;
	}

	@Override
	public void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> undo = new LinkedList<AffineTransform>();
		undo.push(g2d.getTransform());
		// Concatenated onto the incoming transform, so a coordinate such as 9385.5 becomes 938.55
		// in the caller's space.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath p = new GeneralPath();
		p.moveTo(761.5, 4601.5);
		p.lineTo(7481.5, 4601.5);
		p.lineTo(6794.5, 3914.5);
		p.curveTo(6748.5, 3867.5, 6734.5, 3801.5, 6760.5, 3740.5);
		p.curveTo(6785.5, 3679.5, 6842.5, 3640.5, 6907.5, 3641.5);
		p.lineTo(7746.5, 3648.5);
		p.curveTo(7922.5, 3649.5, 8074.5, 3711.5, 8199.5, 3835.5);
		p.lineTo(9385.5, 5022.5);
		p.curveTo(9509.5, 5146.5, 9509.5, 5350.5, 9385.5, 5474.5);
		p.lineTo(8199.5, 6660.5);
		p.curveTo(8074.5, 6785.5, 7922.5, 6849.5, 7746.5, 6848.5);
		p.lineTo(6907.5, 6841.5);
		p.curveTo(6841.5, 6840.5, 6785.5, 6803.5, 6760.5, 6742.5);
		p.curveTo(6734.5, 6681.5, 6748.5, 6615.5, 6794.5, 6568.5);
		p.lineTo(7481.5, 5881.5);
		// Both control points lie on the horizontal line y 5881.5 between 7481.5 and 761.5, so
		// this curve draws a straight lower edge for the shaft.
		p.curveTo( 5241.5, 5881.5, 3001.5, 5881.5, 761.5, 5881.5);
		p.lineTo(761.5, 4601.5);
		p.closePath();

		g2d.setPaint(highlightColor);
		g2d.fill(p);
		
		// Both bars share one path so a single fill covers them. They span y 1401.5 to 4281.5 and
		// 6201.5 to 9081.5, which leaves a 320-unit gap to the shaft edges at 4601.5 and 5881.5.
		p = new GeneralPath();
		p.moveTo(5241.5, 1401.5);
		p.lineTo(5241.5, 4281.5);
		p.lineTo(3961.5, 4281.5);
		p.lineTo(3961.5, 1401.5);
		p.lineTo(5241.5, 1401.5);
		p.closePath();
		
		p.moveTo(5241.5, 6201.5);
		p.lineTo(5241.5, 9081.5);
		p.lineTo(3961.5, 9081.5);
		p.lineTo(3961.5, 6201.5);
		p.lineTo(5241.5, 6201.5);
		p.closePath();
		
		g2d.setPaint(shadeColor());
		g2d.fill(p);

		g2d.setTransform(undo.pop());
	}
}
