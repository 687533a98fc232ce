/*
 * Paints a page with a folded corner and three text bars, at one tenth of the path coordinates.
 * When the icon's enabled field is false, the page area is first filled with defaultBackground(),
 * and the outline and bars are then drawn over it. The bars use highlightColor when that field is
 * true and black otherwise. A badge is added only for a badged icon when the PlatformUtils check
 * passes and the license flags are zero, and the caller's transform is restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.io.PlatformUtils;

public class FoldedDocIcon extends BaseIcon {
	
	private boolean badged = false;

	public FoldedDocIcon(int size) {
		super();
		this.size = size;
	}
	
	public FoldedDocIcon(int size, boolean badged) {
		super();
		this.size = size;
		this.badged = badged;
	}


	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> atStack = new LinkedList<AffineTransform>(); // Transform stack
		atStack.push(g2d.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f);
		g2d.transform(at);

		GeneralPath p = new GeneralPath();

		// The background is filled over the same outline before the frame is drawn, so the frame's
		// unfilled areas show this background.
		if (!this.enabled) {
// inner paper color
			p.moveTo(1920.0, 920.0);
			p.lineTo(1920.0, 9320.199);
			p.lineTo(8319.6, 9320.199);
			p.lineTo(8319.6, 3220.4197);
			p.lineTo(8269.6, 3163.3496);
			p.lineTo(6136.5996, 972.3496);
			p.lineTo(6081.0396, 920.9896);
			p.lineTo(1920.0193, 920.9896);

			p.closePath(); 

			g2d.setPaint(defaultBackground());
			g2d.fill(p);

		}
		
		// The outer outline, paper border and folded corner share one path and one fill, so they
		// all take highlightColor.
		p = new GeneralPath();
		p.moveTo(1920.0, 920.0);
		p.lineTo(1920.0, 9320.199);
		p.lineTo(8319.6, 9320.199);
		p.lineTo(8319.6, 3220.4197);
		p.lineTo(8269.6, 3163.3496);
		p.lineTo(6136.5996, 972.3496);
		p.lineTo(6081.0396, 920.9896);
		p.lineTo(1920.0193, 920.9896);

		p.closePath();

// paper border
		p.moveTo(2275.6, 1285.2);
		// The border and the corner triangle both wind opposite to the outline, so under the
		// default non-zero rule they stay unfilled, and the shape reads as a frame with a
		// triangular notch.
		p.lineTo(5831.6, 1285.2);
		p.lineTo(5831.6, 3476.8);
		p.lineTo(7965.4, 3476.8);
		p.lineTo(7965.4, 8954.8);
		p.lineTo(2276.4, 8954.8);
		p.lineTo(2276.4, 1284.7998);

		p.closePath();

// folded corner
		p.moveTo(6186.6, 1547.7);
		p.lineTo(7708.6, 3111.7);
		p.lineTo(6186.6, 3111.7);

		p.closePath();

		g2d.setPaint(highlightColor);			
		g2d.fill(p);

		// text shapes
		p = new GeneralPath();
		// Each bar is 365 tall and the bars are 1280 apart; the middle one ends at 6186.6 instead
		// of 6898.6, so it is shorter.
		p.moveTo(3342.6, 4480.0);
		p.lineTo(3342.6, 4845.0);
		p.lineTo(6898.6, 4845.0);
		p.lineTo(6898.6, 4480.0);
		p.closePath();

		p.moveTo(3342.6, 5760.0);
		p.lineTo(3342.6, 6125.0);
		p.lineTo(6186.6, 6125.0);
		p.lineTo(6186.6, 5760.0);
		p.closePath();

		p.moveTo(3342.6, 7040.0);
		p.lineTo(3342.6, 7405.0);
		p.lineTo(6898.6, 7405.0);
		p.lineTo(6898.6, 7040.0);
		p.closePath();

		g2d.setPaint(this.enabled ? highlightColor : Color.BLACK);
		g2d.fill(p);
		
		if (badged && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g2d, atStack);
		}

		// Restore the g2d's transform
		g2d.setTransform(atStack.pop());
	}

}
