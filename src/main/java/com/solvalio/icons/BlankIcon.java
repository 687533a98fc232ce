/*
 * Icon that takes a size but whose paint draws nothing, leaving its area empty.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;

public class BlankIcon extends BaseIcon {

	public BlankIcon(int size) {
		super.size = size;
	}

	protected void paint(Graphics2D g2d, boolean enabled) {
	}
}
