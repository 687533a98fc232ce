/*
 * A focusable panel holding the page views; it clears their text selections on request and lets a
 * Painter stored under Painter.painterKey draw over the children after normal painting.
 */
package com.solvalio.pdf.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class DocumentPanel extends JPanel {
	private static final Color backgroundColor = ThemeSettings.getColor("PDFContent.background", new Color(160, 160, 160)); //$NON-NLS-1$
	
	public DocumentPanel() {
		super();
		
		setFocusable(true);
		setFocusCycleRoot(true);
		setBackground(backgroundColor);
	}
	
	/**
	 * Removes the text selections of all pages shown in this panel.
	 */
	public void clearSelection() {
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof PageView)
				((PageView) getComponent(i)).clearSelection();
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (getClientProperty(Painter.painterKey) != null)
			((Painter)getClientProperty(Painter.painterKey)).paint((Graphics2D) g.create());
	}
}
