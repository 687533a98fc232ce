/*
 * Paints an add-text glyph at one tenth of its path coordinates. The shape from tShape() is filled
 * with highlightColor when the enabled argument is true and with disabledColor otherwise. When
 * withText is set, drawQuadrants runs on top, and drawBadge also runs if the PlatformUtils check
 * passes and the license flags are zero. The caller's transform is pushed before scaling and
 * restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.io.PlatformUtils;

public class AddTextIcon extends BaseIcon {

	boolean withText = false;

	public AddTextIcon(int size) {
		this.size = size;
	}

	public AddTextIcon(int size, boolean withText) {
		this.size = size;
		this.withText = withText;
	}

	public AddTextIcon(int size, Color activeColor) {
		this.size = size;
		this.highlightColor = activeColor;
	}

	@Override
	public String cacheKey() {
		// With withText set and a height of 24, the key is AddTextContentSVG24; otherwise the base
		// class's key is returned unchanged.
		return withText ? "AddTextContentSVG" + getIconHeight() : super.cacheKey();
	}

	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> atStack = new LinkedList<AffineTransform>(); // Transform stack
		atStack.push(g2d.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f);
		g2d.transform(at);

		GeneralPath p = tShape();

		g2d.setPaint(enabled ? highlightColor : disabledColor);				
		g2d.fill(p);

		if (withText) {
			drawQuadrants(g2d, atStack, enabled);

			if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
				drawBadge(g2d, atStack);
			}
		}
		
		
		// Restore the g2d's transform
		g2d.setTransform(atStack.pop());

	}
}
