/*
 * A label showing a gray help icon which, on a mouse press, opens a text popup with its help text
 * beside the label.
 */
package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.HelpIcon;

@SuppressWarnings("serial")
public class InfoLabel extends JLabel implements MouseListener {

	/**
	 * Created once in the constructor and reused; setHelpText, setPopupEnabled and setPopupSize
	 * all act on this instance.
	 */
	private TextPopup helpPopup;
	
	public InfoLabel(String helpText) {
		setIcon(new HelpIcon (IconSizes.scaleByResolution(16), BaseIcon.grayColor));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		addMouseListener(this);
		helpPopup = new TextPopup(helpText);
	}

	public void setHelpText(String helpText){
		helpPopup.setText(helpText);
	}
	
	@Override
	public boolean isFocusTraversable() {
		return false;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// An x equal to the label's width starts the popup at the label's right edge, level with
		// its top.
		helpPopup.show(this, getWidth(), 0);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	public void setPopupEnabled(boolean enable){
		helpPopup.setLineWrap(enable);
	}
	
	public void setPopupSize(Dimension size){
		helpPopup.setPopupSize(size);
	}

}
