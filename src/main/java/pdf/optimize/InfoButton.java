/*
 * Shows a small "?" button that opens a popup of read-only, word-wrapped text beside itself when
 * clicked. The constructor builds one InfoPopup and the button keeps it. setPopupText passes text
 * into the popup's text area, and actionPerformed shows the popup. The button is kept out of
 * keyboard focus.
 */
package pdf.optimize;

import app.printing.UiScale;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InfoButton extends JButton implements ActionListener {
	private InfoPopup popup;

	public InfoButton() {
		super();
		setText("?");
		setMargin(new Insets(0, 0, 0, 0));
		addActionListener(this);
		setFocusPainted(false);
		setFocusable(false);

		popup = new InfoPopup();
	}

	public InfoButton(String text) {
		this();
		setPopupText(text);
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The coordinates x = getWidth(), y = 0 are relative to the button, so the popup opens
		// against its right edge, level with its top.
		popup.show(this, getWidth(), 0);
	}

	public void setPopupText(String text) {
		popup.setText(text);

	}

	@Override
	public boolean isFocusTraversable(){
		return false;
	}
	public class InfoPopup extends JPopupMenu {
		private JTextArea textarea;

		public InfoPopup() {
			JScrollPane scroller = new JScrollPane();
			// Sizes follow UiScale: at scale 1.0 the scroller is 150 by 160 pixels, and at 2.0 it
			// is 300 by 320.
			scroller.setPreferredSize(new Dimension((int) (150.0 * UiScale.getScale()), (int) (160.0 * UiScale.getScale())));
			scroller.setSize((int) (150.0 * UiScale.getScale()), (int) (160.0 * UiScale.getScale()));
			scroller.getVerticalScrollBar().getPreferredSize();
			scroller.getVerticalScrollBar().setPreferredSize(new Dimension((int) (12.0 * UiScale.getScale()), (int) (10.0 * UiScale.getScale())));
			add(scroller);

			textarea = new JTextArea();
			textarea.setWrapStyleWord(true);
			textarea.setLineWrap(true);
			textarea.setFont(new Font("Lucida Sans Bright", Font.PLAIN, (int) UiScale.scaleSize(textarea.getFont().getSize(), 10)));
			textarea.setEditable(false);
			scroller.setViewportView(textarea);

		}

		public void setText(String text) {
			textarea.setText(text);
		}

		public void setFontSize(int fontSize){
			textarea.setFont(getFont().deriveFont((float)fontSize));
		}
	}
}
