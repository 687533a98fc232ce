/*
 * Draws a filled horizontal bar whose thickness follows a scale factor. The bar is rendered once
 * into a cached ARGB image at display resolution, and that image is reused until the enabled state
 * or the scale changes. paintIcon picks the scale, with a ComboIconButton's numeric value taking
 * precedence over the stored one. It rebuilds the cache through paint when needed, then draws the
 * image at the given position or at the offset.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.editing.ComboIconButton;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

public class BarIcon extends BaseIcon {
	/**
	 * Multiplies the bar's half thickness; paintIcon caps the stored value at 10.
	 */
	private double scale = 1;
	
	private static final int CENTER_Y = 5120; // Middle of 10240
	private static final double MARGIN_X = 426.667;
	
	public BarIcon(int iSize) {
		size = iSize;
	}
	
	public BarIcon(int iSize, double scale) {
		size = iSize;
		this.scale = scale;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		boolean isEnabled = c == null ? true : c.isEnabled();
		double iconScale = this.scale;
		if (c instanceof ComboIconButton) {
			// A zero result keeps the instance's own scale.
			double explicitScale = StringUtil.toDouble(((ComboIconButton) c).getValue());
			if (explicitScale != 0) {
				iconScale = explicitScale;
			}
		}

		// Rebuilds on the first paint, after an enabled or disabled switch, or when the chosen
		// scale differs from the stored one.
		if (cachedImage == null || lastEnabled != isEnabled || this.scale != iconScale) {
			this.scale = Math.min(iconScale, 10);
			cachedImage = new BufferedImage((int) (PlatformUtils.getDisplayScale() * getIconWidth()), (int) (PlatformUtils.getDisplayScale() * getIconHeight()),
					BufferedImage.TYPE_INT_ARGB);
			// Together with the 0.1 transform in paint, this maps the 10240-unit design square
			// onto size × display-scale pixels. For example, size 16 at display scale 2 gives os
			// 0.03125, and 10240 × 0.1 × 0.03125 = 32 pixels.
			double os = PlatformUtils.getDisplayScale() * size / 1024d;

			Graphics2D g2d = cachedImage.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2d.scale(os, os);

			paint(g2d, isEnabled);

			g2d.dispose();
		}

		// Stored after the rebuild check, so the next call can detect a change in the enabled
		// state.
		lastEnabled = isEnabled;

		if (offset != null) {
			x = offset.x;
			y = offset.y;
		}

		// The cached image holds display-scale pixels, so it is drawn through a transform that
		// shrinks it by 1/display scale, keeping its logical size at x, y.
		if (PlatformUtils.getDisplayScale() > 1) {
			AffineTransform scaleTx = AffineTransform.getTranslateInstance(x, y);
			scaleTx.scale(1d / PlatformUtils.getDisplayScale(), 1d / PlatformUtils.getDisplayScale());

			Graphics2D g2dQ = (Graphics2D) g;
			g2dQ.drawImage(cachedImage, scaleTx, null);
		} else {
			g.drawImage(cachedImage, x, y, null);
		}
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean isEnabled) {
		LinkedList<AffineTransform> transformList = new LinkedList<AffineTransform>();
		transformList.push(g2d.getTransform());
		AffineTransform globalTx = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2d.transform(globalTx);

		GeneralPath shape1 = new GeneralPath();
		
		// The bar spans CENTER_Y ± MARGIN_X × scale; at scale 1 it runs from 4693.333 to 5546.667.
		shape1.moveTo(MARGIN_X, CENTER_Y - MARGIN_X * scale);
		shape1.lineTo(9813.327, CENTER_Y - MARGIN_X * scale);
		shape1.lineTo(9813.327, CENTER_Y + MARGIN_X * scale);
		shape1.lineTo(MARGIN_X, CENTER_Y + MARGIN_X * scale);
		shape1.closePath();
		
		g2d.setPaint(isEnabled ? color : disabledColor);
		g2d.fill(shape1);
		
		g2d.setTransform(transformList.pop());
	}
}
