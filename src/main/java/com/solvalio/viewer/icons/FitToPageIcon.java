/*
 * Draws a 3:4 page outline in the middle of the grid and four L-shaped brackets at the icon's
 * corners. Each stroke is set just before the shape it draws.
 */
package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A page outline with its four corners marked, for the fit page zoom button.
 */
public class FitToPageIcon extends BaseIcon {

	public FitToPageIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);

		// the page
		g.setStroke(new BasicStroke(480f));
		// The page is 3840 by 5120 units, centred horizontally on 5120 (3200 to 7040).
		g.draw(new Rectangle2D.Double(3200, 2560, 3840, 5120));

		// corner brackets around it
		g.setStroke(new BasicStroke(640f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		GeneralPath corners = new GeneralPath();
		// Each moveTo starts a separate bracket, so the four are not joined. Square caps extend
		// every arm end by half the 640 stroke, which is 320 units.
		corners.moveTo(1280, 2880);
		corners.lineTo(1280, 960);
		corners.lineTo(3200, 960);
		corners.moveTo(7040, 960);
		corners.lineTo(8960, 960);
		corners.lineTo(8960, 2880);
		corners.moveTo(8960, 7360);
		corners.lineTo(8960, 9280);
		corners.lineTo(7040, 9280);
		corners.moveTo(3200, 9280);
		corners.lineTo(1280, 9280);
		corners.lineTo(1280, 7360);
		g.draw(corners);

		g.setTransform(saved);
	}
}
