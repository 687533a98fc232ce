/*
 * Fills the floppy icon's shapes in a single colour, chosen by the active flag. The shapes are
 * laid out on a grid about 10240 units across, and a 0.1 scale shrinks them before drawing. The
 * caller's transform is pushed first and popped last, so the scale does not carry over into later
 * drawing.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FloppyIcon extends BaseIcon {

	public FloppyIcon(int iSize) {
		super();
		this.size = iSize;
	}
	
	@Override
	protected void paint(Graphics2D oG2D, boolean bActive) {
		LinkedList<AffineTransform> aTransforms = new LinkedList<AffineTransform>();
		aTransforms.push(oG2D.getTransform());

		// The arguments are x scale, two shears, y scale, then the offsets, so this is a uniform
		// 0.1 scale with no shift that is composed onto the current transform: the corner (8960,
		// 8320) lands at (896, 832).
		AffineTransform oTr = new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f);
		oG2D.transform(oTr);
	
		GeneralPath oPath = new GeneralPath();
		
		// The outer contour has two cut-outs: a top one spanning x 2560 to 7680 down to y 5120,
		// and a bottom one spanning x 3840 to 7680 from y 6400. Its corners are 640-radius quarter
		// circles whose Bézier handles sit 353 units out (640 × 0.552).
		oPath.moveTo(1920, 1280);
		oPath.lineTo(2560, 1280);
		oPath.lineTo(2560, 4480);
		oPath.curveTo(2560, 4833, 2847, 5120, 3200, 5120);
		oPath.lineTo(7040, 5120);
		oPath.curveTo(7393, 5120, 7680, 4833, 7680, 4480);
		oPath.lineTo(7680, 1280);
		oPath.lineTo(8320, 1280);
		oPath.curveTo(8673, 1280, 8960, 1567, 8960, 1920);	
		oPath.lineTo(8960, 8320);
		oPath.curveTo(8960, 8673, 8673, 8960, 8320, 8960);
		oPath.lineTo(7680, 8960);
		oPath.lineTo(7680, 6720);
		oPath.curveTo(7680, 6544, 7536, 6400, 7360, 6400);
		oPath.lineTo(4160, 6400);
		oPath.curveTo(3984, 6400, 3840, 6544, 3840, 6720);
		oPath.lineTo(3840, 8960);
		oPath.lineTo(1920, 8960);
		oPath.curveTo(1567, 8960, 1280, 8673, 1280, 8320);
		oPath.lineTo(1280, 1920);
		oPath.curveTo(1280, 1567, 1567, 1280, 1920, 1280);
		oPath.closePath();
		// This rectangle lies inside the bottom cut-out, outside the outer contour, so it fills as
		// its own shape rather than as a hole.
		oPath.moveTo(5760, 6720);
		oPath.lineTo(7040, 6720);
		oPath.lineTo(7040, 8640);
		oPath.lineTo(5760, 8640);
		oPath.lineTo(5760, 6720);
		oPath.closePath();
		// The body uses highlightColor when active, while the strip below uses highlightColor, so the
		// two parts differ only in the active state.
		oG2D.setPaint(bActive ? highlightColor : disabledColor);
		oG2D.fill(oPath);
		
		GeneralPath oPath1 = new GeneralPath();		
		// The strip sits in the top cut-out, flush with the body's top edge at y 1280.
		oPath1.moveTo(2880, 1280);
		oPath1.lineTo(7360, 1280);
		oPath1.lineTo(7360, 1920);
		oPath1.lineTo(2880, 1920);
		oPath1.closePath();
		oG2D.setPaint(bActive ? highlightColor : disabledColor);
		oG2D.fill(oPath1);
		
		oG2D.setTransform(aTransforms.pop());
	}
}
