/*
 * Extends the annotation toolbar with a separator and two toggle buttons, one for content editing
 * and one for marking redactions. They are appended after the base controls when the toolbar is
 * built. Each control is created on the first call to its getter and reused afterwards, so
 * buildToolBar and outside callers share the same instances.
 */
package com.solvalio.editor;

import com.solvalio.annotation.AnnotationToolBar;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.ui.HandleSize;
import com.solvalio.pdf.ui.ToolbarSeparator;
import com.solvalio.rb.icons.ComponentIcon;
import com.solvalio.viewer.icons.EditContentIcon;

import javax.swing.JSeparator;
import javax.swing.JToggleButton;

public class RedactionToolbar extends AnnotationToolBar {
	private HandleSize editContentButton;
	private HandleSize markRedactionButton;
	private ToolbarSeparator separator;

	@Override
	protected void buildToolBar() {
		// The base controls are added first, so the three added here appear at the end of the
		// toolbar.
		super.buildToolBar();
		add(getSeparator());
		add(getEditContentButton());
		add(getMarkRedactionButton());
	}

	public JSeparator getSeparator() {
		if (separator == null) {
			separator = new ToolbarSeparator(ToolbarSeparator.HORIZONTAL);
		}
		return separator;
	}

	public JToggleButton getEditContentButton() {
		if (editContentButton == null) {
			editContentButton = new HandleSize();
			editContentButton.setIcon(new EditContentIcon(24, true));
			editContentButton.setToolTipText(NoteLabels.translator.getString("EditContent")); //$NON-NLS-1$
			editContentButton.setName( NoteLabels.translator.getString("EditContent") ); //$NON-NLS-1$
		}
		return editContentButton;
	}

	public JToggleButton getMarkRedactionButton() {
		if (markRedactionButton == null) {
			markRedactionButton = new HandleSize();
			markRedactionButton.setIcon(new ComponentIcon(24));
			markRedactionButton.setToolTipText(NoteLabels.translator.getString("MarkForRedaction")); //$NON-NLS-1$
			markRedactionButton.setName(NoteLabels.translator.getString("MarkForRedaction")); //$NON-NLS-1$
			// Only this button reports its mouse events to the toolbar itself.
			markRedactionButton.addMouseListener(this);
		}
		return markRedactionButton;
	}

}
