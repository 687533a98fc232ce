/*
 * Modal dialog that collects signing input. It holds a single-selection table of digital IDs, the
 * ID password, an editable reason list, location and contact fields, and a pair of signature-type
 * radios with a permissions list. It also has three action buttons. Every component is created by
 * its getter on first call and cached in its field, so the layout code and outside callers share
 * one instance. Building the main panel in initialize pulls in every other getter. The table and
 * combos start without data; the caller supplies models, listeners and reads the values.
 */
package com.solvalio.sign.ui;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.ContextTextField;
import com.solvalio.notes.tools.NoteLabels;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SignatureInfoDialog extends JDialog {
	private JPanel mainPanel = null;
	private JPanel digitalIdPanel = null;
	private JTable signerTable = null;
	private JButton cancelButton = null;
	private JScrollPane tableScroll = null;
	private JPasswordField passwordField = null;
	private JComboBox reasonCombo = null;
	private ContextTextField locationField = null;
	private ContextTextField contactField = null;
	private JButton signAndSaveButton = null;
	private JButton signAndSaveAsButton = null;
	private JPanel signaturePanel = null;
	private JPanel buttonPanel = null;
	private JRadioButton signatureOnlyRadio = null;
	private JRadioButton certifyingRadio = null;
	private JComboBox permissionsCombo = null;

	private SignatureInfoDialog(Frame frame) {
		super(frame);
		initialize();
	}
	
	private SignatureInfoDialog(Dialog dialog) {
		super(dialog);
		initialize();
	}
	
	/**
	 * The owner is the window itself if it is a Frame or a Dialog; for any other window, or null,
	 * the dialog gets a null Frame owner.
	 */
	public static SignatureInfoDialog create(Window window) {
		if (window instanceof Frame){
			return new SignatureInfoDialog((Frame)window);
		} else if (window instanceof Dialog) {
			return new SignatureInfoDialog((Dialog) window);
		}
		return new SignatureInfoDialog((Frame)null);
	}
	
	private  void initialize() {
		setTitle(NoteLabels.translator.getString("SignatureInformation"));
		// Being modal, setVisible(true) blocks the caller until the dialog is disposed.
		setModal(true);		
		setContentPane(getMainPanel());
	}
	
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// "fill" spreads the grid over the panel. The ID panel grows both ways, the signature
			// panel grows only horizontally, and the button row stays centred.
			mainPanel = new JPanel(new MigLayout("fill"));
			mainPanel.add(getDigitalIdPanel(), "grow, wrap");
			mainPanel.add(getSignaturePanel(), "growx, wrap");
			mainPanel.add(getButtonPanel(), "align center");
		}
		return mainPanel;
	}
	
	private JPanel getButtonPanel(){
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new MigLayout());
			// The shared size group "buttons" gives all three buttons the width of the widest one.
			buttonPanel.add(getSignAndSaveAsButton(), "sg buttons");
			buttonPanel.add(getSignAndSaveButton(), "sg buttons");
			buttonPanel.add(getCancelButton(), "sg buttons");
		}
		return buttonPanel;
	}

	public JPanel getDigitalIdPanel() {
		if (digitalIdPanel == null) {
			digitalIdPanel = new JPanel(new MigLayout("fill"));
			digitalIdPanel.setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("DigitalIDs")));
			// The table's scroll pane starts at 600 by 80 and then grows with the panel.
			digitalIdPanel.add(getTableScroll(), "w 600, h 80, grow");
		}
		return digitalIdPanel;
	}

	public JTable getSignerTable() {
		if (signerTable == null) {
			signerTable = new JTable();
			// Single selection means the selected row index identifies exactly one digital ID.
			signerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return signerTable;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.bundle.getString("Cancel"));
		}
		return cancelButton;
	}
	
	
	private JScrollPane getTableScroll() {
		if (tableScroll == null) {
			tableScroll = new JScrollPane();
			tableScroll.setViewportView(getSignerTable());
		}
		return tableScroll;
	}

	public JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
			passwordField.setColumns(20);
		}
		return passwordField;
	}

	public JComboBox getReasonCombo() {
		if (reasonCombo == null) {
			reasonCombo = new JComboBox();
			// Being editable, the combo's selected item may be text the user typed rather than an
			// item from the list.
			reasonCombo.setEditable(true);
		}
		return reasonCombo;
	}

	public ContextTextField getLocationField() {
		if (locationField == null) {
			locationField = new ContextTextField();
			locationField.setColumns(30);
		}
		return locationField;
	}

	public ContextTextField getContactField() {
		if (contactField == null) {
			contactField = new ContextTextField();
			contactField.setColumns(30);
		}
		return contactField;
	}

	public JButton getSignAndSaveButton() {
		if (signAndSaveButton == null) {
			signAndSaveButton = new JButton(NoteLabels.translator.getString("SignAndSave"));
		}
		return signAndSaveButton;
	}

	public JButton getSignAndSaveAsButton() {
		if (signAndSaveAsButton == null) {
			signAndSaveAsButton = new JButton(NoteLabels.translator.getString("SignAndSaveAs") + "...");
		}
		return signAndSaveAsButton;
	}

	private JPanel getSignaturePanel() {
		if (signaturePanel == null) {
			// The first column right-aligns the labels, a related gap follows, and the second
			// column holds the fields.
			signaturePanel = new JPanel(new MigLayout("fill", "[align right]rel[]"));
			signaturePanel.setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("SignatureInformation")));
			
			signaturePanel.add(new JLabel(NoteLabels.translator.getString("IDPassword") + ":"), null);
			signaturePanel.add(getPasswordField(), "wrap");
			
			signaturePanel.add(new JLabel(Messages.bundle.getString("Reason") + ":"), null);
			signaturePanel.add(getReasonCombo(), "growx, wrap");
			
			signaturePanel.add(new JLabel(Messages.bundle.getString("Location") + ":"), null);
			signaturePanel.add(getLocationField(), "wrap");
			
			signaturePanel.add(new JLabel(Messages.bundle.getString("ContactInformation") + ":"), null);
			signaturePanel.add(getContactField(), "wrap");
			
			// "skip 1" leaves the label column empty so the radios line up under the fields.
			// "split 2" puts the permissions combo in the same cell after the certifying radio.
			signaturePanel.add(getSignatureOnlyRadio(), "skip 1, wrap");
			signaturePanel.add(getCertifyingRadio(), "skip 1, split 2");
			signaturePanel.add(getPermissionsCombo());
			
			// The group makes the two radios mutually exclusive; it is built once, inside the null
			// check.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getSignatureOnlyRadio());
			bg.add(getCertifyingRadio());
			
			// Signature-only is the default selection until a caller selects the other radio.
			getSignatureOnlyRadio().setSelected(true);
		}

		return signaturePanel;
	}

	public JRadioButton getSignatureOnlyRadio() {
		if (signatureOnlyRadio == null) {
			signatureOnlyRadio = new JRadioButton("Signature");
		}
		return signatureOnlyRadio;
	}

	public JRadioButton getCertifyingRadio() {
		if (certifyingRadio == null) {			
			certifyingRadio = new JRadioButton("Certifying Signature");
		}
		return certifyingRadio;
	}

	public JComboBox getPermissionsCombo() {
		if (permissionsCombo == null) {
			// The combo stays empty until a caller sets a model.
			permissionsCombo = new JComboBox();			
		}
		return permissionsCombo;
	}
	
}
