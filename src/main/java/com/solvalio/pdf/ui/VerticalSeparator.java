/*
 * Paints a fixed-size vertical separator as two one-pixel lines: the foreground color at the
 * center column, then the background color just right of it.
 */
package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.basic.BasicSeparatorUI;

import com.solvalio.pdf.io.PlatformUtils;

public class VerticalSeparator extends JSeparator {
	
	public static final Dimension largeSize = new Dimension((int) (11 * PlatformUtils.getUiScale()), (int) (23 * PlatformUtils.getUiScale()));
	public static final Dimension smallSize = new Dimension((int) (8 * PlatformUtils.getUiScale()), (int) (14 * PlatformUtils.getUiScale()));
	
	public VerticalSeparator(Dimension size) {
		setMaximumSize(size);
		setPreferredSize(size);
		setMinimumSize(size);
		setOrientation(VERTICAL);
		setUI(new BasicSeparatorUI() {

			@Override
			public void paint(Graphics g, JComponent c) {
				Dimension s = c.getSize();
				int x = s.width / 2;
				g.setColor(c.getForeground());
				// The post-increment draws this line at x and then moves x one column right; a
				// width of 11 gives columns 5 and 6.
				g.drawLine(x, 0, x++, s.height);
				g.setColor(c.getBackground());
				g.drawLine(x, 0, x, s.height);
			}
		});
	}
}
