/*
 * Extends the viewer toolbar with save, undo and redo buttons, each created lazily with an icon
 * and a translated name and tooltip, plus a separator. The constructor places save right after the
 * inherited open button. It then puts the new separator, undo and redo in front of the inherited
 * first separator.
 */
package com.solvalio.annotation;

import com.solvalio.icons.ArrowIcon;
import com.solvalio.annotation.icons.RedoIcon;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.ToolButton;
import com.solvalio.pdf.ui.ToolSeparator;
import com.solvalio.viewer.ViewerToolBar;
import com.solvalio.rb.icons.FloppyIcon;

import javax.swing.JButton;
import javax.swing.JSeparator;

public class SaveUndoToolBar extends ViewerToolBar {
	private JButton saveButton = null;
	private JButton undoButton = null;
	private JButton redoButton = null;
	private ToolSeparator separator = null;
	
	public SaveUndoToolBar() {
		super();
		
		// Save is inserted first, so the first-separator index read on the next line already
		// counts it.
		add(getSaveButton(), getComponentIndex(getOpenButton()) + 1);
		
		// Inserting at savePos pushes the original first separator back: if it sits at 4, the new
		// separator takes 4, undo 5, redo 6, and the old separator moves to 7.
		int savePos = getComponentIndex(getFirstSeparator());
		add(getSeparator(), savePos);
		add(getUndoButton(), savePos + 1);
		add(getRedoButton(), savePos + 2);		
		
	}

	public JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new ToolButton();
			saveButton.setIcon(new FloppyIcon(24));
			saveButton.setName(Messages.translator.translate("Save"));
			saveButton.setToolTipText(NoteLabels.translator.translate("SavetheDocument"));
		}
		return saveButton;
	}

	public JButton getUndoButton() {
		if (undoButton == null) {
			undoButton = new ToolButton();
			undoButton.setIcon(new ArrowIcon(24));
			undoButton.setName(NoteLabels.translator.translate("Undo"));
			undoButton.setToolTipText(NoteLabels.translator.translate("Undo"));
		}
		return undoButton;
	}

	public JButton getRedoButton() {
		if (redoButton == null) {
			redoButton = new ToolButton();
			redoButton.setIcon(new RedoIcon(24));
			redoButton.setName(NoteLabels.translator.translate("Redo"));
			redoButton.setToolTipText(NoteLabels.translator.translate("Redo"));
		}
		return redoButton;
	}
	
	public JSeparator getSeparator() {
		if (separator == null) {
			separator = new ToolSeparator(ToolSeparator.STYLE);
		}
		
		return separator;
	}
}
