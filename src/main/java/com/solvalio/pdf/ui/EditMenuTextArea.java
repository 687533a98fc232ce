package com.solvalio.pdf.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

import com.solvalio.pdf.io.StringUtil;

/**
 * A text area with a right-click Cut, Copy and Paste menu.
 */
@SuppressWarnings("serial")
public class EditMenuTextArea extends TabTextArea implements MouseListener, ActionListener {
	private EditPopupMenu popupMenu = null;
	
	public EditMenuTextArea() {
		super();
		installMouseListener();
	}
	
	public EditMenuTextArea(int columns) {
		super();
		setColumns(columns);
		installMouseListener();
	}
	
	public EditMenuTextArea(String text) {
		super();
		installMouseListener();
		if (text != null) {
			setText(text);
			// Puts the caret at the start with nothing selected after the initial text is set.
			select(0, 0);
		}
	}
	
	/**
	 * Installs a listener for MouseEvents.
	 */
	private void installMouseListener() {
		// Press, release and click all check isPopupTrigger, because platforms differ on which of
		// these events reports it.
		addMouseListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event
	 * .ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == EditPopupMenu.COPY_COMMAND) {
			copy();
		} else if (e.getActionCommand() == EditPopupMenu.CUT_COMMAND) {
			cut();
		} else if (e.getActionCommand() == EditPopupMenu.PASTE_COMMAND) {
			paste();
		}
	}

	/**
	 * Gets the popup menu to be shown when the user right-clicks on the text
	 * field. The same popup instance is reused; cut and copy are enabled only
	 * when text is selected.
	 * 
	 * @return The popup menu to be shown when the user right-clicks on the text
	 *         field.
	 */
	private JPopupMenu getPopupMenu() {
		// The menu is built on first use. Paste's enabled state is never changed here.
		if (popupMenu == null) {
			popupMenu = new EditPopupMenu(this);
		}

		if (StringUtil.isEmpty((Object) getSelectedText())) {
			popupMenu.getCutItem().setEnabled(false);
			popupMenu.getCopyItem().setEnabled(false);
		} else {
			popupMenu.getCutItem().setEnabled(true);
			popupMenu.getCopyItem().setEnabled(true);
		}

		return popupMenu;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		//Show the menu if we are asked for a popup menu
		if (e.isPopupTrigger())
			getPopupMenu().show(this, (int) e.getPoint().getX(), (int) e.getPoint().getY());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		//Show the menu if we are asked for a popup menu
		if (e.isPopupTrigger())
			getPopupMenu().show(this, (int) e.getPoint().getX(), (int) e.getPoint().getY());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		//Show the menu if we are asked for a popup menu
		if (e.isPopupTrigger())
			getPopupMenu().show(this, (int) e.getPoint().getX(), (int) e.getPoint().getY());
	}
}
