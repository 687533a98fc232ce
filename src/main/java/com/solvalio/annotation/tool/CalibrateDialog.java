/*
 * Builds a modal, non-resizable calibration dialog. It holds a translated prompt, a distance entry
 * field, a combo box for points, and OK and Cancel buttons in a button bar. Each component is
 * created lazily by its getter, and initialize assembles the panel through those same getters, so
 * callers that fetch the field, combo or buttons get the very instances on screen. The dialog
 * attaches no listeners and adds no combo items itself; callers read and wire the public
 * components.
 */
package com.solvalio.annotation.tool;

import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.BaseDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CalibrateDialog extends BaseDialog {
	private static final long serialVersionUID = 1L;

	private JPanel contentPanel = null;

	private JFormattedTextField distanceField = null;

	private JComboBox pointsCombo = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	private CalibrateDialog(Frame owner) {
		super(owner);

		initialize();
	}

	private CalibrateDialog(Dialog dialog) {
		super(dialog);
		
		initialize();
	}
	
	/**
	 * Chooses the constructor that matches the owner's type; a window that is neither a Frame nor
	 * a Dialog, or null, yields a dialog with no owner frame.
	 */
	public static CalibrateDialog create(Window owner) {
		if (owner instanceof Frame) {
			return new CalibrateDialog((Frame)owner);
		} else if (owner instanceof Dialog) {
			return new CalibrateDialog((Dialog)owner);
		} else {
			return new CalibrateDialog((Frame)null);
		}
	}

	private void initialize() {
		this.setTitle(NoteLabels.translator.translate("Calibrate"));
		// Because the dialog is modal, showing it blocks the caller until the dialog closes.
		this.setModal(true);
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setContentPane(getContentPanel());
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			// Insets are top 20, left 10, bottom left at the layout default, and right 10; the
			// three columns are 10 pixels apart.
			contentPanel.setLayout(new MigLayout("ins 20 10 n 10", "[]10[]10[]")); //$NON-NLS-1$ //$NON-NLS-2$
			// The prompt spans every column and wraps with a 10-pixel gap, which puts the field
			// and the combo box on the next row.
			contentPanel.add(new JLabel(NoteLabels.translator.translate("EnterMeasurementBetweenPoints")), "growx, span, wrap 10"); //$NON-NLS-1$
			contentPanel.add(getDistanceField(), "gapleft 10"); //$NON-NLS-1$
			contentPanel.add(getPointsCombo(), "wrap 20"); //$NON-NLS-1$
			ButtonBar bb = ButtonBar.create();
			bb.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
			bb.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
			contentPanel.add(bb, "span, growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	/**
	 * This method initializes distanceField
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	public JFormattedTextField getDistanceField() {
		if (distanceField == null) {
			distanceField = new JFormattedTextField();
			distanceField.setColumns(8);
		}
		return distanceField;
	}

	/**
	 * This method initializes pointsCombo
	 * 
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getPointsCombo() {
		if (pointsCombo == null) {
			pointsCombo = new JComboBox();
		}
		return pointsCombo;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.translator.translate("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.translator.translate("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
}
