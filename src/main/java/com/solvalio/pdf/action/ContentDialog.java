/*
 * Builds a modal, non-resizable dialog showing a sound player for a sound annotation's audio above
 * a Close button. A static factory picks the owner constructor from the parent window's type. Both
 * constructors store the annotation before initLayout, because the lazily built player panel reads
 * the audio data and format from it. Each panel getter creates its widget once and reuses it on
 * later calls.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ContentDialog extends BaseDialog {
	
	private JPanel contentPanel = null;
	private JPanel buttonPanel = null;
	private JButton closeButton = null;
	private SoundPlayer previewPanel = null;
	private SoundAnnotation settings = null;

	/**
	 * A parent that is neither a Frame nor a Dialog, including null, gives a dialog with no owner
	 * frame.
	 */
	public static ContentDialog create(SoundAnnotation settings, Window parent) {
		if (parent instanceof Frame)
			return new ContentDialog((Frame)parent, settings);
		if (parent instanceof Dialog)
			return new ContentDialog((Dialog)parent, settings);
	
		return new ContentDialog((Frame)null, settings);
	}

	private ContentDialog(Frame frame, SoundAnnotation settings) {
		super(frame);
		
		this.settings = settings;
		initLayout();
	}

	private ContentDialog(Dialog owner, SoundAnnotation settings) {
		super(owner);
		
		this.settings = settings;
		initLayout();
	}

	private void initLayout() {
		setModal(true);
		setResizable(false);
		
		setContentPane(getContentPanel());
		
		// Making Close the default button lets Enter activate it; this is the same cached instance
		// placed in the button panel.
		getRootPane().setDefaultButton(getCloseButton());
		
		// pack sizes the dialog from the preferred sizes of the assembled panels, so it has to run
		// after the content pane is set.
		pack();
	}

	/**
	 * This method initializes contentPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new BorderLayout());
			JPanel spacerPanel = new JPanel();
			spacerPanel.setSize(1, 10);
			contentPanel.add(spacerPanel, BorderLayout.NORTH);
			contentPanel.add(getPreviewPanel().getPanel(), BorderLayout.CENTER);
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		
		return contentPanel;
	}

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new BorderLayout());
			
			JPanel spacerPanel = new JPanel();
			spacerPanel.setSize(1, 10);
			buttonPanel.add(spacerPanel, BorderLayout.NORTH);
			
			buttonPanel.add(getCloseButton(), BorderLayout.EAST);
		}
		
		return buttonPanel;
	}

	/**
	 * This method initializes closeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Messages.Localizer.getString("Close"));
		}
		
		return closeButton;
	}

	/**
	 * This method initializes previewPanel	
	 * 	
	 * @return SoundPlayer	
	 */
	public SoundPlayer getPreviewPanel() {
		if (previewPanel == null) {
			previewPanel = new SoundPlayer();
			previewPanel.setAudio(settings.getAudioData(), settings.getAudioFormat());
		}
		
		return previewPanel;
	}

}
