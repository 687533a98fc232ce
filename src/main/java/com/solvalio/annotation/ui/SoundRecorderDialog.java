package com.solvalio.annotation.ui;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.rb.g.attachments.PanelHeader;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.io.Messages;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class defines a dialog which handles the recording or loading of a sound.
 */
@SuppressWarnings("serial")
public class SoundRecorderDialog extends BaseDialog {

	/**
	 * main panel for dialog
	 */
	private JPanel contentPanel = null;

	/**
	 * ok button for dialog.
	 */
	private JButton okButton = null;

	/**
	 * Cancel button for dialog.
	 */
	private JButton cancelButton = null;

	/**
	 * Start/Stop recording button.
	 */
	private JButton recordButton = null;

	/**
	 * Play/ Mute button.
	 */
	private JButton playButton = null;

	/**
	 * MicPanel
	 */
	private JPanel micPanel = null;

	/**
	 * Label for when no audio is attached
	 */
	private JLabel noAudioLabel = null;

	/**
	 * Load sound file button.
	 */
	private JButton loadFileButton = null;

	/**
	 * List of available microphones for audio recording.
	 */
	private JComboBox micComboBox = null;

	
	/**
	 * Construction goes through create so the right owner type reaches BaseDialog.
	 */
	private SoundRecorderDialog(Frame owner) {
		super(owner);
		initialize();
	}
	
	private SoundRecorderDialog(Dialog parent) {
		super(parent);
		initialize();
	}
	
	/**
	 * Frame and Dialog owners are passed on. Any other window, or null, gives an ownerless dialog.
	 */
	public static SoundRecorderDialog create(Window owner) {
		if (owner instanceof Frame) {
			return new SoundRecorderDialog((Frame) owner);
		}
		
		if (owner instanceof Dialog) {
			return new SoundRecorderDialog((Dialog) owner);
		}
		
		return new SoundRecorderDialog((Frame) null);
	}

	/**
	 * Modal with a fixed size. Enter triggers OK. pack comes last so that the size fits the
	 * finished content.
	 */
	private void initialize() {
		setModal(true);
		setResizable(false);
		setContentPane(getContentPanel());
		setTitle(NoteLabels.translator.getString("SoundRecorder"));
		getRootPane().setDefaultButton(getOkButton());
		
		pack();
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			// The push gap pins the button bar to the bottom and the mic panel to the top.
			contentPanel = new JPanel(new MigLayout("fill", "", "[]push[]"));
			contentPanel.add(createMicPanel(), "growx, wrap");
			contentPanel.add(createButtonPanel(), "growx");
		}
		return contentPanel;
	}

	/**
	 * Create button panel
	 * @return the button panel
	 */
	private ButtonBar createButtonPanel() {
		ButtonBar buttonPanel = ButtonBar.create();

		// The tags let ButtonBar order the buttons for the platform and keep Load File apart from
		// OK and Cancel.
		buttonPanel.addButton(getOkButton(), "tag ok");
		buttonPanel.addButton(getCancelButton(), "tag cancel");
		buttonPanel.addButton(getLoadFileButton(), "tag other");

		return buttonPanel;
	}

	/**
	 * This method initializes okButton.
	 * @return the okButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.translator.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton.
	 * @return the cancelButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.translator.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	/**
	 * This method initializes recordButton.
	 * @return recordButton
	 */
	public JButton getRecordButton() {
		if (recordButton == null) {
			// Starts with the sound icon and no text. Explicit bounds place it at x 5, and play
			// sits just after it at x 29 (5 plus 24).
			recordButton = new JButton("", SoundPropertiesDialog.soundIcon); //$NON-NLS-1$
			recordButton.setFocusable(false);
			recordButton.setPreferredSize(PanelHeader.SMALL_BUTTON_SIZE);
			recordButton.setMargin(new Insets(0, 0, 0, 0));
			recordButton.setBounds(new Rectangle(5, 5, 24, 22));
		}
		return recordButton;
	}

	/**
	 * This method initializes playButton.
	 * @return playButton
	 */
	public JButton getPlayButton() {
		if (playButton == null) {
			playButton = new JButton("", SoundPropertiesDialog.mutedIcon); //$NON-NLS-1$
			playButton.setMargin(new Insets(0, 0, 0, 0));
			playButton.setPreferredSize(PanelHeader.SMALL_BUTTON_SIZE);
			playButton.setBounds(new Rectangle(29, 5, 24, 22));
			playButton.setFocusable(false);
		}
		return playButton;
	}

	/**
	 * This method initializes micPanel panel.
	 * @return micPanel
	 */
	@SuppressWarnings("unchecked")
	private JPanel createMicPanel() {
		if (micPanel == null) {
			// Column gaps hold record and play together and put 10 pixels before the label. The
			// mic label spans the two button columns.
			micPanel = new JPanel(new MigLayout("fillx", "[][]10[]"));
			micPanel.setBorder(BorderFactory.createEtchedBorder());
			micPanel.add(getRecordButton());
			micPanel.add(getPlayButton());
			micPanel.add(getNoAudioLabel(), "wrap");
			micPanel.add(new JLabel(NoteLabels.translator.getString("Mic") + ":"), "align right, span 2");
			// The combo box is at least 260 wide and grows with the panel. It is created empty.
			micPanel.add(getMicComboBox(), "growx, w 260:n");
		}
		return micPanel;
	}

	/**
	 * This method initializes noAudioLabel.
	 * @return JLabel
	 */
	public JLabel getNoAudioLabel() {
		if (noAudioLabel == null) {
			noAudioLabel = new JLabel(NoteLabels.translator.getString("NoAudio"));
		}
		return noAudioLabel;
	}

	/**
	 * This method initializes loadFileButton.
	 * @return JButton
	 */
	public JButton getLoadFileButton() {
		if (loadFileButton == null) {
			loadFileButton = new JButton(NoteLabels.translator.getString("LoadFile"));
		}
		return loadFileButton;
	}

	/**
	 * This method initializes micComboBox.
	 * @return JComboBox
	 */
	public JComboBox getMicComboBox() {
		if (micComboBox == null) {
			micComboBox = new JComboBox();
		}
		return micComboBox;
	}
}
