/*
 * Extends ToolsToolBar with one toggle for editing interactive objects, which is hidden by
 * default. The toggle is inserted with its own separator just before the toolbar's second
 * separator, and showing or hiding the button does the same to that separator.
 */
package com.solvalio.annotation;

import com.solvalio.viewer.ToolsToolBar;
import com.solvalio.pdf.ui.HandleSize;
import com.solvalio.pdf.ui.VerticalSeparator;
import com.solvalio.annotation.icons.EditObjectsIcon;
import com.solvalio.notes.tools.NoteLabels;

import javax.swing.JSeparator;
import javax.swing.JToggleButton;

public class InteractiveObjectsToolBar extends ToolsToolBar {
	
	private JToggleButton editInteractiveObjectsButton = null;
	
	private VerticalSeparator separator = null;
	
	public InteractiveObjectsToolBar() {
		// Both inserts use the second separator's current index. If it sits at 10, the new
		// separator goes to 10 and pushes it to 11, then the button goes to 11.
		add(getSeparator(), getComponentIndex(getSecondSeparator()));
		add(getEditInteractiveObjectsButton(), getComponentIndex(getSecondSeparator()));
	}

	public JToggleButton getEditInteractiveObjectsButton() {
		if (editInteractiveObjectsButton == null) {
			editInteractiveObjectsButton = new HandleSize() {
				public void setVisible(boolean bVisible) {
					super.setVisible(bVisible);
					getSeparator().setVisible(bVisible);
				}
			};
			editInteractiveObjectsButton.setIcon(new EditObjectsIcon(24));
			editInteractiveObjectsButton.setName(NoteLabels.translator.getString("EditInteractiveObjects"));
			editInteractiveObjectsButton.setToolTipText(NoteLabels.translator.getString("EditInteractiveObjects"));
			editInteractiveObjectsButton.setSelected(false);
			editInteractiveObjectsButton.setVisible(false);
		}
		return editInteractiveObjectsButton;
	}

	public JSeparator getSeparator() {
		if (separator == null)
			separator = new VerticalSeparator(VerticalSeparator.largeSize);
    	return separator;
	}
}
