/*
 * Builds a popup menu of cut, copy and paste items that share one ActionListener, which tells them
 * apart by action command. Each getter creates its item on first call and returns that same
 * instance afterwards. The constructor calls all three getters, so every item exists once the menu
 * is built.
 */
package com.solvalio.pdf.ui;

import com.solvalio.rb.icons.ClipboardIcon;
import com.solvalio.rb.icons.DocumentsIcon;
import com.solvalio.rb.icons.PinIcon;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;

import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class EditPopupMenu extends JPopupMenu {
	/**
	 * A shared listener compares an event's action command with these strings to choose the
	 * operation.
	 */
	public static String CUT_COMMAND = "Cut";
	public static String COPY_COMMAND = "Copy";
	public static String PASTE_COMMAND = "Paste";
	public static String PASTE_PLAIN_TEXT_COMMAND = "PastePlainText";

	private JMenuItem cutItem = null;
	private JMenuItem copyItem = null;
	private JMenuItem pasteItem = null;

	public EditPopupMenu(ActionListener actionListener) {
		add(getCutItem());
		add(getCopyItem());
		add(getPasteItem());

		// A null listener is accepted: the items are still added, but nothing is notified when
		// they fire.
		if (actionListener != null) {
			getCutItem().addActionListener(actionListener);
			getCopyItem().addActionListener(actionListener);
			getPasteItem().addActionListener(actionListener);
		}
	}

	public JMenuItem getCutItem() {
		if (cutItem == null) {
			// The label comes from the message bundle under the key "Cut", and the icon size is
			// IconSizes.getIconSize(16).
			cutItem = new JMenuItem(Messages.bundle.getString("Cut"), new PinIcon(IconSizes.getIconSize(16)));
			// The modifier is the toolkit's menu shortcut key, for example Ctrl+X on Windows and
			// Command+X on macOS.
			cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit
					.getDefaultToolkit().getMenuShortcutKeyMask()));
			cutItem.setActionCommand(CUT_COMMAND);
		}

		return cutItem;
	}

	public JMenuItem getCopyItem() {
		if (copyItem == null) {
			copyItem = new JMenuItem(Messages.bundle.getString("Copy"), new DocumentsIcon(IconSizes.getIconSize(16)));
			copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit
					.getDefaultToolkit().getMenuShortcutKeyMask()));
			copyItem.setActionCommand(COPY_COMMAND);
		}

		return copyItem;
	}

	public JMenuItem getPasteItem() {
		if (pasteItem == null) {
			pasteItem = new JMenuItem(Messages.bundle.getString("Paste"), new ClipboardIcon(IconSizes.getIconSize(16)));
			pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit
					.getDefaultToolkit().getMenuShortcutKeyMask()));
			pasteItem.setActionCommand(PASTE_COMMAND);
		}

		return pasteItem;
	}
}
