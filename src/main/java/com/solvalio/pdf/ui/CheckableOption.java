/*
 * Builds a message panel with an HTML label above a check box, whose ticked state tells the caller
 * not to show the message again; if the text contains a link, one click opens it in the browser.
 */
package com.solvalio.pdf.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;

public class CheckableOption extends JPanel {
	private JCheckBox checkBox;
	
	public CheckableOption(String text) {
		this(text, null);
	}
	
	public CheckableOption(String text, String cbox) {
		super(new MigLayout());
		
		if (cbox != null) {
			getCheckBox().setText(cbox);
		}
		
		// JLabel in HTML mode ignores newline characters, so each one becomes an HTML break.
		String st = text.replaceAll("\n", "<br>");
		final JLabel lbl = new JLabel("<html>" + st + "</html>");
		
		add(lbl, "wrap");
		add(getCheckBox(), "align left");
		
		if (lbl.getText().contains("<a href")) {
			lbl.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent mouseEvent) {
					if (mouseEvent.getClickCount() == 1) {
						
						// Adding 9 skips the nine characters of <a href=" so the substring up to
						// the next quote is the link target; only the first link is used.
						int index = lbl.getText().indexOf("<a href=\"") + 9;
						try {
							PlatformUtils.openInBrowser(lbl.getText().substring(index, lbl.getText().indexOf("\"", index)));
						} catch (Exception e) {
							MessageDialog2.showErrorWithException(CheckableOption.this.getParent(), lbl.getText().substring(index, lbl.getText().indexOf("\"", index)), e.getMessage(), e);
						}
					}
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					lbl.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					lbl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});
		}
	}
	
	public JCheckBox getCheckBox() {
		// Created lazily, so the constructor can set custom text on it before adding it; otherwise
		// it keeps the localized default text.
		if (checkBox == null) {
			checkBox = new JCheckBox(Messages.Localizer.getString("DontShowDialogAgain"));
		}
		return checkBox;
	}
	
	public boolean shouldShow() {
		return !getCheckBox().isSelected();
	}

	/**
	 * @return true when the check box is ticked
	 */
	public boolean isChecked() {
		return getCheckBox().isSelected();
	}
}
