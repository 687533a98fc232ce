/*
 * Fills two shapes in one paint color on a 0..10240 grid scaled by 0.1: a rounded left-pointing
 * chevron whose tip sits near x 4106..4231, and a rounded vertical bar spanning x 1920..3840 and y
 * 1280..8960. The caller's transform is pushed first and popped last, so the scale does not stay
 * on the graphics after painting.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.IconSizes;

public class CancelIcon extends SizedIcon2 {
	
	public CancelIcon(int size) {
		// The requested size is passed through IconSizes.scale before it is stored.
		this.size = IconSizes.scale(size);
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean selected) {

		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		tStack.push(g2.getTransform());
		g2.transform(new AffineTransform(.1f, 0f, 0f, .1f, 0, 0));

		GeneralPath p = new GeneralPath();
		p.moveTo(7851,1273);
		p.lineTo(4231,4894);
		p.curveTo(4106,5018,4106,5222,4231,5346);
		p.lineTo(7851,8967);
		p.curveTo(7976,9091,8179,9091,8304,8967);
		p.lineTo(9209,8062);
		p.curveTo(9334,7937,9334,7734,9209,7609);
		p.lineTo(6720,5120);
		p.lineTo(9209,2631);
		p.curveTo(9334,2506,9334,2303,9209,2178);
		p.lineTo(8304,1273);
		p.curveTo(8179,1149,7976,1149,7851,1273);
		p.closePath();
		g2.setPaint(selected? color : disabledColor);
		g2.fill(p);

		p = new GeneralPath();
		p.moveTo(3520,1280);
		p.lineTo(2240,1280);
		p.curveTo(2064,1280,1920,1424,1920,1600);
		p.lineTo(1920,8640);
		p.curveTo(1920,8816,2064,8960,2240,8960);
		p.lineTo(3520,8960);
		p.curveTo(3696,8960,3840,8816,3840,8640);
		p.lineTo(3840,1600);
		p.curveTo(3840,1424,3696,1280,3520,1280);
		p.closePath();
		g2.fill(p);
		
		g2.setTransform(tStack.pop());
	}
}
