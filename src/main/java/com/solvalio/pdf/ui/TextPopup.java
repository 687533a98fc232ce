/*
 * Shows read-only, word-wrapped text in a popup menu through a scroll pane sized from the UI
 * scale; setPopupSize is redirected to that scroll pane.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.PlatformUtils;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextPopup extends JPopupMenu {
	private JTextArea textArea;
	private JScrollPane scrollPane;
	
	public TextPopup(String text) {
	    double scale = PlatformUtils.getUiScale();

		scrollPane = new JScrollPane();
		// At UI scale 1.5 the preferred size is 225 by 240, while setSize keeps the unscaled 150
		// by 160.
		scrollPane.setPreferredSize(new Dimension((int) (150 * scale), (int) (160 * scale)));
		scrollPane.setSize(150, 160);
		scrollPane.getVerticalScrollBar().getPreferredSize();
		// Narrows the vertical scroll bar to 12 pixels times the UI scale.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension((int) (12 * scale), (int) (10 * scale)));
		add(scrollPane);
		
		textArea = new JTextArea();
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setFont(new Font("Lucida Sans Bright", Font.PLAIN, (int) PlatformUtils.computeRatio(textArea.getFont().getSize(), 10)));
		textArea.setEditable(false);
		scrollPane.setViewportView(textArea);
		
		textArea.setText(text);
	}
	
	public void setText(String text) {
		textArea.setText(text);
	}
	
	public void setLineWrap(boolean value){
		textArea.setLineWrap(value);
	}

	@Override
	public void setPopupSize(Dimension dim) {
		// Both preferred and current size are set so the new size holds before and after the next
		// layout.
		scrollPane.setPreferredSize(dim);
		scrollPane.setSize(dim);
	}
}
