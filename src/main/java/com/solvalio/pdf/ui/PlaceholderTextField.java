/*
 * Text field that, while its text is empty, draws a gray hint string on top of its normal
 * painting.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.StringUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

public class PlaceholderTextField extends JTextField {
	private String placeholder; // string to display when field is empty.

	public String getPlaceholder() {
		return placeholder;
	}
	 
	public void setPlaceholder(String inPlaceholder) {
		placeholder = inPlaceholder;
		// Repaints so that a new hint shows at once.
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// The hint is drawn after super.paint, so it sits on top of the field. Its x is the left
		// inset and its baseline is the font descent above the bottom inset; for example, height
		// 24, bottom inset 2 and descent 3 give a baseline at y 19.
		if (getText().length()==0 && !StringUtil.isEmpty((Object) placeholder)){
			Insets rect = getInsets();

			FontMetrics fm = g.getFontMetrics();
			g.setColor(Color.gray);	
			g.drawString(placeholder, rect.left, getHeight() - fm.getDescent() - rect.bottom);
		}
	}
}
