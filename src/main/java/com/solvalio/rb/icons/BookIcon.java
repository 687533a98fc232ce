/*
 * Fills two shapes in one shared color, the highlight color while the pointer is in and the
 * default color otherwise: first a thin horizontal bar, then a rounded frame around a rectangular
 * hole. Both are drawn at a tenth of design size, and the caller's transform is restored at the
 * end.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BookIcon  extends BaseIcon {
	
	 /**
     * Initializes the icon.
     */
	public BookIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean bPointerIn) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		AffineTransform baseTransform = g2d.getTransform();
		transforms.push(baseTransform);
		AffineTransform scaleTransform = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2d.transform(scaleTransform);
		GeneralPath gp = new GeneralPath();
		gp.moveTo(8970, 5440);
		gp.lineTo(8970, 6080);
		gp.lineTo(1270, 6080);
		gp.lineTo(1270, 5440);
		gp.closePath();
		
		g2d.setPaint(bPointerIn ? highlightColor : defaultColor);
		g2d.fill(gp);
		
		gp = new GeneralPath();
		gp.moveTo(1280, 1280);
		gp.lineTo(8960, 1280);
		gp.curveTo(9313, 1280, 9600, 1568, 9600, 1920);
		gp.lineTo(9600, 8640);
		gp.curveTo(9600, 8816, 9456, 8960, 9280, 8960);
		gp.lineTo(960, 8960);
		gp.curveTo(784, 8960, 640, 8816, 640, 8640);
		gp.lineTo(640, 1920);
		gp.curveTo(640, 1567, 928, 1280, 1280, 1280);
		gp.closePath();
		// This inner rectangle winds the opposite way to the outer outline, so under the path's
		// default non-zero rule it becomes a hole, and the bar filled first shows through it.
		gp.moveTo(1280, 3200);
		gp.lineTo(1280, 8320);
		gp.lineTo(8960, 8320);
		gp.lineTo(8960, 3200);
		gp.lineTo(1280, 3200);
		gp.closePath();
		
		g2d.fill(gp);
		
		g2d.setTransform(transforms.pop());
		
	}
	
	
}
