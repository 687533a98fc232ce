package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;

public class BlankIcon extends BaseIcon {

	public BlankIcon(int iconSize) {
		super.size = iconSize;
	}

	/**
	 * Paints nothing, so the icon only takes up its size.
	 */
	protected void paint(Graphics2D g2d, boolean enabled) {
	}
}
