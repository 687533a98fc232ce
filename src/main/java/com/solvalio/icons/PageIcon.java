/*
 * Draws a page icon in two colours on a design grid scaled by 0.1. A first path of two pieces is
 * filled with highlightColor, then a second path is filled with color, each switching to
 * disabledColor when disabled. The caller's transform is saved before scaling and restored at the
 * end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PageIcon extends BaseIcon {
	public PageIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean isEnabled) {
		LinkedList<AffineTransform> transformList = new LinkedList<AffineTransform>();
		transformList.push(g2d.getTransform());
		AffineTransform globalTx = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2d.transform(globalTx);

		GeneralPath shape = new GeneralPath();
		shape.moveTo(3200d,9600d);
		shape.lineTo(8640d,9600d);
		shape.curveTo(8817d,9600d,8960d,9457d,8960d,9280d);
		shape.lineTo(8960d,3200d);
		shape.curveTo(8960d,2847d,8673d,2560d,8320d,2560d);
		shape.lineTo(3520d,2564d);
		shape.lineTo(3520d,9600d);
		shape.lineTo(3200d,9600d);
		shape.lineTo(3200d,9600d);
		shape.closePath();
		
		shape.moveTo(3520d,1280d);
		shape.lineTo(8000d,1280d);
		shape.curveTo(8177d,1280d,8320d,1423d,8320d,1600d);
		shape.lineTo(8320d,2240d);
		shape.lineTo(8320d,2240d);
		shape.curveTo(8566d,2240d,8790d,2332d,8960d,2485d);
		shape.lineTo(8960d,1280d);
		shape.curveTo(8960d,918d,8673d,635d,8320d,640d);
		shape.lineTo(3520d,640d);
		shape.lineTo(3520d,1280d);
		shape.closePath();
		
		g2d.setPaint(isEnabled ? highlightColor : disabledColor);
		g2d.fill(shape);
		
		// A new path, so the second fill does not paint over the first pieces again.
		shape = new GeneralPath();
		shape.moveTo(3200d,640d);
		shape.curveTo(2996d,640d,2764d,640d,2560d,640d);
		shape.curveTo(1853d,640d,1280d,1213d,1280d,1920d);
		shape.lineTo(1280d,8320d);
		shape.curveTo(1280d,9027d,1853d,9600d,2560d,9600d);
		shape.lineTo(3200d,9600d);
		shape.lineTo(3200d,2560d);
		shape.lineTo(2560d,2560d);
		shape.curveTo(2207d,2560d,1920d,2273d,1920d,1920d);
		shape.curveTo(1920d,1567d,2207d,1280d,2560d,1280d);
		shape.lineTo(3200d,1280d);
		shape.lineTo(3200d,640d);
		shape.closePath();
		
		g2d.setPaint(isEnabled ? color : disabledColor);
		g2d.fill(shape);
		
		// Restores the transform saved before the 0.1 scale, so the caller's graphics state is
		// unchanged afterwards.
		g2d.setTransform(transformList.pop());
	}
}
