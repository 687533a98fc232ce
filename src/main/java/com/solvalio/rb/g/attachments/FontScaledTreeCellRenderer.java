/*
 * Tree cell renderer that switches between a fixed header font size and the renderer's own earlier
 * font size.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.io.PlatformUtils;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeCellRenderer;

public abstract class FontScaledTreeCellRenderer extends DefaultTreeCellRenderer {
	public static final float BASE_FONT_SIZE = PlatformUtils.computeRatio(new JLabel().getFont().getSize(), 20);
	private float originalFontSize = 11;
	private boolean sizeCaptured = false;

	public void setScaledFont(boolean headerBar) {
		if (getFont() != null) {
			// Records the first font size that differs from the header size, and only once, so
			// later header switches cannot overwrite it; until then 11 is used.
			if (!sizeCaptured && getFont().getSize2D() != BASE_FONT_SIZE) {
				originalFontSize = getFont().getSize2D();
				sizeCaptured = true;
			}

			setFont(getScaledFont(headerBar));
		}
	}

	public Font getScaledFont(boolean headerBar) {
		// deriveFont with a float changes only the size and keeps the family and style.
		return getFont().deriveFont(headerBar ? BASE_FONT_SIZE : originalFontSize);
	}
}
