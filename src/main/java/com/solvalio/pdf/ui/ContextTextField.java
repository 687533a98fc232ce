/*
 * A text field that offers a cut, copy and paste popup menu on the platform's popup trigger and
 * runs the chosen edit action on itself. It registers itself as its own mouse listener, builds the
 * menu on first use and reuses it, and enables the menu's cut and copy items only while text is
 * selected.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class ContextTextField extends JTextField implements MouseListener, ActionListener {
	/**
	 * Created on the first popup request and reused on every later one.
	 */
	private EditPopupMenu popupMenu = null;
	
	public ContextTextField() {
		addListeners();
	}
	
	public ContextTextField(int columns) {
		setColumns(columns);
		addListeners();
	}
	
	public ContextTextField(String text) {
		super(text);
		addListeners();
	}
	
	private void addListeners() {
		addMouseListener(this);
		
	}

	@Override	
	public void actionPerformed(ActionEvent event) {
			// Compares the event's command with the menu's command constants and runs the matching
			// JTextField clipboard action; any other command is ignored.
			if (event.getActionCommand() == EditPopupMenu.COPY_COMMAND)
				copy();
			else if (event.getActionCommand() == EditPopupMenu.CUT_COMMAND)
				cut();
			else if (event.getActionCommand() == EditPopupMenu.PASTE_COMMAND)
				paste();
	}
	
	private JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new EditPopupMenu(this);
		}
		
		// Re-checked on every request so cut and copy follow the current selection; an empty or
		// absent selection disables both, and the paste item is not touched here.
		if (StringUtil.isEmpty(getSelectedText())) {
			popupMenu.getCutItem().setEnabled(false);
			popupMenu.getCopyItem().setEnabled(false);
		} else {
			popupMenu.getCutItem().setEnabled(true);
			popupMenu.getCopyItem().setEnabled(true);
		}
		
		return popupMenu;
		
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// The popup trigger arrives on press on some platforms and on release on others, so the
		// same check is repeated in mousePressed and mouseReleased.
		if (e.isPopupTrigger() && isVisible())
			getPopupMenu().show(this, (int)e.getPoint().getX(), (int)e.getPoint().getY());
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger() && isVisible())
			getPopupMenu().show(this, (int)e.getPoint().getX(), (int)e.getPoint().getY());
	}
	

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger() && isVisible())
			getPopupMenu().show(this, (int)e.getPoint().getX(), (int)e.getPoint().getY());
	}
	
}
