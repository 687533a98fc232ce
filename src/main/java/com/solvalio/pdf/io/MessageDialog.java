/*
 * Shows a message in a modal dialog with a read-only text pane and a Close button. The static show
 * method picks the owner frame and treats the text as HTML unless it lacks the checked markers. It
 * then sets the text and blocks until the dialog closes. Components are built lazily by their
 * getters, so each is created once and reused.
 */
package com.solvalio.pdf.io;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.util.LicenseValidator;

public class MessageDialog extends BaseDialog implements ActionListener {

	private JPanel contentPanel = null;
	private JScrollPane scrollPane = null;
	private JTextPane textPane = null;
	private JButton closeButton = null;
	
	public static void show(Component parent, String msg) {
		Window parentFrame = SwingUtilities.windowForComponent(parent);
		
		MessageDialog dlg;
		// Only a Frame can own this dialog; any other window, or none, gives an unowned dialog.
		if (parentFrame instanceof Frame) {
			dlg = new MessageDialog((Frame) parentFrame);
		} else {
			dlg = new MessageDialog(null);
		}
		
		setContentTypeForText(msg, dlg.getTextPane());
		
		// If setting the text as HTML throws, the error is logged and the text is set again as
		// plain text.
		try{
			dlg.getTextPane().setText(msg);
		} catch (RuntimeException e){
			LicenseValidator.logThrowable((Throwable) e);
			dlg.getTextPane().setContentType("text/plain");		 //$NON-NLS-1$
			dlg.getTextPane().setText(msg);
		}
		dlg.getTextPane().setText(msg);
		
		dlg.getTextPane().setCaretPosition(0);
		 
		dlg.setLocationRelativeTo(parent);
		// The dialog is modal, so this returns only after Close disposes it.
		dlg.setVisible(true);
	}

	private MessageDialog(Frame parent) {
		super(parent);
		init();
		
		getCloseButton().addActionListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getCloseButton()) {
			dispose();
		}
	}
	
	private void init() {
		setModal(true);
		setTitle("Message from Server");
		setSize(300, 300);
		setContentPane(getContentPanel());
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getScrollPane(), BorderLayout.CENTER);
			contentPanel.add(getCloseButton(), BorderLayout.SOUTH);
		}
		
		return contentPanel;
	}
	
	
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getTextPane());
		}
		return scrollPane;
	}

	private JTextPane getTextPane() {
		if (textPane == null) {
			textPane = new JTextPane();
			textPane.setEditable(false);
			textPane.setContentType("text/html");   //$NON-NLS-1$
			// Stops a charset meta tag in the HTML from making the pane reload the document with
			// another encoding.
			textPane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE); //$NON-NLS-1$
		}
		return textPane;
	}

	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton("Close");
		}
		
		return closeButton;
	}	

	private static void setContentTypeForText(String text, JTextPane textPane) {
		// Only these exact markers are checked, so e.g. text containing only <Html> or <BR> is
		// shown as plain text; null text keeps the HTML type.
		if (text != null && text.indexOf("<html") == -1 &&   //$NON-NLS-1$
				text.indexOf("<HTML") == -1 &&	//$NON-NLS-1$
				text.indexOf("<br>") == -1) { //$NON-NLS-1$
			
			textPane.setContentType("text/plain"); //$NON-NLS-1$
		}
	}

}
