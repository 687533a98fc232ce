/*
 * Builds the properties dialog for line annotations on top of BaseDialog, adding line-start and
 * line-end labels and combo boxes to its appearance panel. The static factory chooses the
 * constructor that matches the parent window's type. Each getter creates its component on the
 * first call and returns that same instance afterward.
 */
package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.notes.tools.NoteLabels;

/**
 * This class creates the UI for the Line Annotation Type. It extends
 * BaseDialog and adds combo boxes for the line start and line end types.
 */
public class LineEndingDialog extends BaseDialog {

	private JPanel mainPanel;
	private JLabel lineStartLabel;
	private JComboBox lineStartCombo;
	private JLabel lineEndLabel;
	private JComboBox lineEndCombo;

	private LineEndingDialog(Frame parent) {
		super(parent);
	}

	private LineEndingDialog(Dialog parent) {
		super(parent);
	}

	/**
	 * A Frame or Dialog parent goes to the matching constructor. Any other Window, or null, gets a
	 * null Frame owner, so such a parent does not own the dialog.
	 */
	public static AnnotationPropertiesDialog4 createFor(Window parent) {
		LineEndingDialog d;
		if (parent instanceof Frame) {
			d = new LineEndingDialog((Frame) parent);
		} else if (parent instanceof Dialog) {
			d = new LineEndingDialog((Dialog) parent);
		} else {
			d = new LineEndingDialog((Frame) null);
		}
		return d;
	}

	@Override
	protected JPanel getAppearancePanel() {
		if (mainPanel == null) {
			// Built once and cached. The column spec gives two label/control pairs separated by a
			// fixed 10-pixel gap, and a push gap before a fifth column.
			mainPanel = new JPanel(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[][]10[][]push[]")); //$NON-NLS-1$ //$NON-NLS-2$

			// line style, color and line endings
			mainPanel.add(getStyleLabel());
			// The "sg" size group gives the style combo and the style panel below it the same
			// size.
			mainPanel.add(getStyleCombo(), "sg"); //$NON-NLS-1$
			mainPanel.add(getLineStartLabel());
			mainPanel.add(getLineStartCombo(), "wrap"); //$NON-NLS-1$
			mainPanel.add(getColorLabel(), "align right"); //$NON-NLS-1$
			mainPanel.add(getStylePanel(), "sg"); //$NON-NLS-1$
			mainPanel.add(getLineEndLabel());
			mainPanel.add(getLineEndCombo(), "wrap"); //$NON-NLS-1$

			// line width
			mainPanel.add(getLineWidthLabel(), "right"); //$NON-NLS-1$
			mainPanel.add(getLineWidthSpinner());
			mainPanel.add(getTransparencyLabel(), "sg labels"); //$NON-NLS-1$
			// "split 2" shares this cell between the spinner and the percent label that follows.
			mainPanel.add(getZoomSpinner(), "sg, split 2"); //$NON-NLS-1$
			mainPanel.add(getPercentLabel(), "wrap"); //$NON-NLS-1$

			// "span" lets the note panel cover every column on its own last row.
			mainPanel.add(getNotePanel(), "span, grow, wrap"); //$NON-NLS-1$
		}
		return mainPanel;
	}

	public JLabel getLineStartLabel() {
		if (lineStartLabel == null) {
			lineStartLabel = new JLabel(NoteLabels.translator.getString("LineStart") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return lineStartLabel;
	}

	public JComboBox getLineStartCombo() {
		if (lineStartCombo == null) {
			lineStartCombo = new JComboBox();
		}
		return lineStartCombo;
	}

	public JLabel getLineEndLabel() {
		if (lineEndLabel == null) {
			lineEndLabel = new JLabel(NoteLabels.translator.getString("LineEnd") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return lineEndLabel;
	}

	public JComboBox getLineEndCombo() {
		if (lineEndCombo == null) {
			lineEndCombo = new JComboBox();
		}
		return lineEndCombo;
	}
}
