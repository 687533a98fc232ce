/*
 * Abstract modal base for dialogs that edit drawing properties: fill and stroke colour buttons,
 * fill and stroke opacity spinners, and cap, join and blend-mode combos, plus OK and Cancel.
 * Subclasses supply the title prefix and the content panel, and place these lazily built controls
 * in it. Each getter creates its control on the first call and returns that instance afterwards.
 * OK is the root pane's default button.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.editing.ColorButton;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public abstract class ImageSettingsDialog extends BaseDialog {
	
	protected JPanel contentPanel;
	private ColorButton fillOptions = null;
	private ColorButton strokeOptions = null;
	
	private JButton okButton;
	
	private JButton cancelButton;
	private JSpinner fillOpacitySpinner;
	private JSpinner strokeOpacitySpinner;
	private JComboBox<String> capCombo;
	private JComboBox<String> joinCombo;

	private JComboBox<String> blendModeCombo;
	
	public ImageSettingsDialog(Window owner) {
		// The owner is cast to Frame, so any other Window type throws ClassCastException.
		super((Frame)owner);
		// initialize calls the abstract createContentPanel and getDialogName from this
		// constructor, before subclass field initializers run, so those overrides must not rely on
		// subclass fields.
		initialize();
		// This runs after initialize, so it overrides the true set there and the dialog ends up
		// fixed-size.
		setResizable(false);
	}

	private void initialize() {
		setModal(true);
		setContentPane(createContentPanel());
		setTitle(getDialogName() + " - " + NoteLabels.translator.translate("Properties"));//$NON-NLS-1$
		setResizable(true);
		// Pressing Enter in the dialog activates OK.
		getRootPane().setDefaultButton(getOkButton());
	}
	
	protected abstract void initControls();
	
	protected abstract String getDialogName();
	
	protected abstract JPanel createContentPanel();

	/**
	 * Builds a new bar on each call around the shared OK and Cancel instances, tagged ok and
	 * cancel for the bar's layout.
	 */
	protected ButtonBar createButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.add(getOkButton(), "tag ok");
		buttonBar.add(getCancelButton(), "tag cancel");

		return buttonBar;
	}
	
	
	public JButton getCancelButton() {
		if(cancelButton == null) {
			cancelButton = new JButton(Messages.translator.translate("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
	
	public JButton getOkButton() {
		if(okButton == null) {
			okButton = new JButton(Messages.translator.translate("OK")); //$NON-NLS-1$
		}
		return okButton;
	}
	
	public ColorButton getFillOptions() {
		if(fillOptions == null) {
			fillOptions = new ColorButton(true);
			fillOptions.setPaintWhenDisabled(true);
		}
		return fillOptions;
	}
	
	public ColorButton getStrokeOptions() {
		if(strokeOptions == null) {
			strokeOptions = new ColorButton(true);
			strokeOptions.setPaintWhenDisabled(true);
		}
		return strokeOptions;
	}
	
	public JSpinner getFillOpacitySpinner() {
		if(fillOpacitySpinner == null) {
			// The value starts at 0, is limited to 0 through 100 and steps by 5.
			fillOpacitySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
		}
		return fillOpacitySpinner;
	}
	
	public JSpinner getStrokeOpacitySpinner() {
		if(strokeOpacitySpinner == null) {
			strokeOpacitySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
		}
		return strokeOpacitySpinner;
	}
	
	public JComboBox<String> getCapCombo() {
		if(capCombo == null) {
			// The order Butt, Round, Square follows the values of BasicStroke.CAP_BUTT, CAP_ROUND
			// and CAP_SQUARE (0, 1, 2).
			String [] items = new String[] {"Butt", "Round", "Square"};//$NON-NLS-1$ $NON-NLS-2$
			capCombo = new JComboBox<String>(items);
		}
		return capCombo;
	}
	
	public JComboBox<String> getJoinCombo() {
		if(joinCombo == null) {
			// The order Miter, Round, Bevel follows the values of BasicStroke.JOIN_MITER,
			// JOIN_ROUND and JOIN_BEVEL (0, 1, 2).
			String [] items = new String[] {"Miter", "Round", "Bevel"};//$NON-NLS-1$ $NON-NLS-2$
			joinCombo = new JComboBox<String>(items);
		}
		return joinCombo;
	}

	public JComboBox<String> getBlendModeCombo() {
		if (blendModeCombo == null) {
			// The twelve names are spelled as the PDF separable blend mode names.
			String [] items = new String[] {"Normal","Multiply","Screen","Overlay","Darken","Lighten","ColorDodge","ColorBurn","HardLight","SoftLight","Difference","Exclusion"};//$NON-NLS-1$ $NON-NLS-2$
			blendModeCombo = new JComboBox<String>(new DefaultComboBoxModel<String>(items));
		}
		return blendModeCombo;
	}
	
}
