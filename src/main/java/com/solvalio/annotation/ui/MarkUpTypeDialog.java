/*
 * Builds the properties dialog for text markup annotations. It has a markup-type combo,
 * transparency and color controls, and BaseDialog's note panel. forWindow chooses the owner
 * constructor, and getAppearancePanel builds its MigLayout panel once and then returns the same
 * instance.
 */
package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;

public class MarkUpTypeDialog extends BaseDialog {

	private JPanel panel;
	private JComboBox markUpTypeCombo;
	
	private MarkUpTypeDialog(Frame owner) {
		super(owner);
	}

	private MarkUpTypeDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * A Frame or Dialog owner is kept, and anything else, including null, gives a dialog with a
	 * null Frame owner.
	 */
	public static AnnotationPropertiesDialog4 forWindow(Window owner) {
		MarkUpTypeDialog dlg;
		
		if (owner instanceof Frame) {
			dlg = new MarkUpTypeDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			dlg = new MarkUpTypeDialog((Dialog) owner);
		} else {
			dlg = new MarkUpTypeDialog((Frame) null);
		}
		
		return dlg; 
	}
	
	@Override
	protected JPanel getAppearancePanel() {
		if (panel == null) {
			// The first row holds the type combo; the second splits the spinner and the percent
			// label into one cell before the color controls.
			panel = new JPanel (new MigLayout("fill, hidemode 2, ins 20 10 n 10", 
											         "[right][left]10[][]push[]"));
			
			panel.add (new JLabel (NoteLabels.translator.getString("MarkUpType") + ":"), "sg");
			panel.add (getMarkUpTypeCombo(), "wrap");

			panel.add (getTransparencyLabel(), "sg");
			panel.add (getZoomSpinner(), "split 2, sg");
			panel.add (getPercentLabel());
			panel.add (getColorLabel());
			panel.add (getStylePanel(), "wrap");
			
			panel.add (getNotePanel(), "span, grow");
		}
		
		return panel;
	}
	
	public JComboBox getMarkUpTypeCombo() {
		if (markUpTypeCombo == null) {
			markUpTypeCombo = new JComboBox();
		}
		return markUpTypeCombo;
	}
}
