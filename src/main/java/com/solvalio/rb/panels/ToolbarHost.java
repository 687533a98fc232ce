/*
 * Toolbar area of a panel, with child components, visibility and a close button.
 */
package com.solvalio.rb.panels;

import java.awt.Component;
import java.util.List;

import javax.swing.JButton;

public interface ToolbarHost {
	List<Component> getChildren();

	void setVisible(boolean section);

	JButton getCloseButton();
}
