package com.solvalio.annotation.icons;

import com.solvalio.icons.ArrowIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Redo arrow: the undo arrow (ArrowIcon) mirrored left to right, so it points the other way.
 */
public class RedoIcon extends ArrowIcon {

	public RedoIcon(int size) {
		super(size);
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		// Restored after super.paint so the mirroring does not carry over to later painting.
		AffineTransform saved = g2.getTransform();
		// The icon is drawn in a 1024-unit square, so x becomes 1024 - x.
		g2.transform(new AffineTransform(-1.0, 0.0, 0.0, 1.0, 1024.0, 0.0));
		super.paint(g2, enabled);
		g2.setTransform(saved);
	}
}
