/*
 * A JPanel whose constructor takes the layout manager to use.
 */
package com.solvalio.pdf.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class LayoutPanel extends JPanel {

	public LayoutPanel(LayoutManager lm) {
		super(lm);
	}
}
