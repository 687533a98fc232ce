/*
 * Root pane whose content pane is a new DocumentPanel, not Swing's default.
 */
package com.solvalio.pdf.ui;

import java.awt.Container;

import javax.swing.JRootPane;

public class PaneRootPane extends JRootPane {
	protected Container createContentPane() {
		return new DocumentPanel();
	}
}
