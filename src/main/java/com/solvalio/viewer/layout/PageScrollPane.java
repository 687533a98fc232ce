/*
 * Bundles a scroll pane with the root pane, side button panel and split pane passed at
 * construction, and exposes them package-privately to the layout classes.
 */
package com.solvalio.viewer.layout;

import com.solvalio.pdf.ui.CollapsibleSplitPane;
import com.solvalio.pdf.ui.RightPaneToggles;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;

/**
 * Scroll pane that also keeps the root pane, button panel and split pane it was created with.
 */
public class PageScrollPane extends JScrollPane {
	public static final String RIGHT_BUTTON_PANEL_NAME = "RightButtonPanel";

	private final JPanel buttonPanel;
	private final JRootPane rootPane;
	private final CollapsibleSplitPane toolbarLayout;

	/**
	 * The RightPaneToggles argument is stored as a JPanel, so getButtonPanel callers see only
	 * JPanel methods.
	 */
	public PageScrollPane(Component component, JRootPane rootPane, RightPaneToggles buttonPanel, CollapsibleSplitPane toolbarLayout) {
		super(component);
		this.rootPane = rootPane;
		this.buttonPanel = buttonPanel;
		this.toolbarLayout = toolbarLayout;
	}

	JRootPane getRootPanel() {
		return rootPane;
	}

	JPanel getButtonPanel() {
		return buttonPanel;
	}

	CollapsibleSplitPane getToolbarLayout() {
		return toolbarLayout;
	}
}
