/*
 * Modal, fixed-size dialog for a signature validation status, with a message label on the left, a
 * scrolling HTML text pane above a Details button in the centre, and a Close button at the bottom
 * right. Each part is built lazily by its getter on first request, and getContentPanel pulls in
 * all the others, so the whole tree exists once initDialog has run. The message label, details
 * text, scroll pane and both buttons are reachable through public getters; no listeners are
 * attached to the buttons here.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class SignatureStatusDialog extends BaseDialog {

	private JPanel contentPanel = null;
	private JPanel detailsPanel = null;
	private JPanel iconPanel = null;
	private JLabel messageLabel = null;
	private JTextPane detailsText = null;
	private JButton closeButton = null;
	private JButton detailsButton = null;
	private JScrollPane detailsScroll = null;
	private JPanel buttonPanel = null;

	public SignatureStatusDialog(Frame owner) {
		super(owner);
		initDialog();
	}
	
	private void initDialog() {
		setTitle(Messages.bundle.getString("SignatureValidationStatus")); //$NON-NLS-1$
		setModal(true);
		setContentPane(getContentPanel());
		// Close becomes the root pane's default button, so Enter triggers it; closing the window
		// disposes the dialog.
		getRootPane().setDefaultButton(getCloseButton());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
	}

	/**
	 * This method initializes contentPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new BorderLayout());
			contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,
					10));
			contentPanel.add(getIconPanel(), BorderLayout.WEST);
			contentPanel.add(getDetailsPanel(), BorderLayout.CENTER);
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}

	/**
	 * This method initializes detailsPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getDetailsPanel() {
		if (detailsPanel == null) {
			// MigLayout with no insets; wrap puts the scroll pane on its own row and the Details
			// button on the next.
			detailsPanel = new JPanel(new net.miginfocom.swing.MigLayout("ins 0"));
			detailsPanel.add(getDetailsScroll(), "wrap");
			detailsPanel.add(getDetailsButton());
		}
		return detailsPanel;
	}

	/**
	 * This method initializes iconPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getIconPanel() {
		if (iconPanel == null) {
			// Right-aligned flow with zero gaps, holding only the message label.
			iconPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			iconPanel.add(getMessageLabel());
		}
		return iconPanel;
	}

	/**
	 * This method initializes messageLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	public JLabel getMessageLabel() {
		if (messageLabel == null) {
			messageLabel = new JLabel("");
		}
		return messageLabel;
	}

	/**
	 * This method initializes detailsText
	 * 
	 * @return javax.swing.JTextPane
	 */
	public JTextPane getDetailsText() {
		if (detailsText == null) {
			detailsText = new JTextPane();
			detailsText.setEditable(false);
			// With the HTML content type, text set on the pane is read as HTML; the pane is
			// read-only and not opaque.
			detailsText.setContentType("text/html"); //$NON-NLS-1$
			detailsText.setMargin(new Insets(5, 5, 5, 5));
			detailsText.setOpaque(false);
		}
		return detailsText;
	}

	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getCloseButton());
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
			closeButton = new JButton(Messages.bundle.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}

	/**
	 * This method initializes detailsButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getDetailsButton() {
		if (detailsButton == null) {
			detailsButton = new JButton(Messages.bundle.getString("Details")); //$NON-NLS-1$
			detailsButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return detailsButton;
	}

	/**
	 * This method initializes detailsScroll
	 * 
	 * @return javax.swing.JScrollPane
	 */
	public JScrollPane getDetailsScroll() {
		if (detailsScroll == null) {
			detailsScroll = new JScrollPane();
			detailsScroll.setViewportView(getDetailsText());
			detailsScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
			// Caps the scroll pane at 600 by 600 times the UI scale; a scale of 1.5 gives 900 by
			// 900 pixels.
			detailsScroll.setMaximumSize(new Dimension((int)(600.0 * PlatformUtils.getUiScale()), (int)(600.0 * PlatformUtils.getUiScale())));
		}
		return detailsScroll;
	}
}
