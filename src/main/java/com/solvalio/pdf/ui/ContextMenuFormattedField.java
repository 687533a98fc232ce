/*
 * Formatted text field with a right-click cut/copy/paste menu. The field listens to its own mouse
 * events; when one is the platform's popup trigger, getPopupMenu builds the EditPopupMenu once,
 * enables or disables cut and copy from the current selection, and shows it at the pointer.
 * actionPerformed then maps the menu's command strings to the field's own copy, cut and paste
 * methods.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;

public class ContextMenuFormattedField extends JFormattedTextField implements MouseListener, ActionListener {
	private EditPopupMenu popupMenu = null;
	
	public ContextMenuFormattedField() {
		super();
		addListeners();
	}
	
	/**
	 * Runs the implicit no-argument super constructor and then sets the column count, instead of
	 * passing the count to a super constructor.
	 */
	public ContextMenuFormattedField(int columns) {
		setColumns(columns);
		addListeners();
	}
	
	public ContextMenuFormattedField(String initialText) {
		super(initialText);
		addListeners();
	}

	private void addListeners() {
		addMouseListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Compares the event's command with the menu's constants; any other command falls through
		// and is ignored.
		if (evt.getActionCommand() == EditPopupMenu.COPY_COMMAND) {
			copy();
		} else if (evt.getActionCommand() == EditPopupMenu.CUT_COMMAND) {
			cut();
		} else if (evt.getActionCommand() == EditPopupMenu.PASTE_COMMAND) {
			paste();
		}
	}
	
	/**
	 * Builds the menu on first use and reuses it afterwards. The cut and copy states are
	 * recomputed on every call, so they match the selection at the moment the menu opens. Paste is
	 * never changed here.
	 */
	private JPopupMenu getPopupMenu() {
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

	@Override
	public void mouseClicked(MouseEvent evt) {
		// Some platforms report the popup trigger on press and others on release, so all three
		// press, release and click handlers run the same check.
		if (evt.isPopupTrigger() && isVisible()) {
			getPopupMenu().show(this, (int) evt.getPoint().getX(), (int) evt.getPoint().getY());
		}
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
		
	}

	@Override
	public void mouseExited(MouseEvent evt) {
		
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		if (evt.isPopupTrigger() && isVisible()) {
			getPopupMenu().show(this, (int) evt.getPoint().getX(), (int) evt.getPoint().getY());
		}
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		if (evt.isPopupTrigger() && isVisible()) {
			getPopupMenu().show(this, (int) evt.getPoint().getX(), (int) evt.getPoint().getY());
		}
	}

}
