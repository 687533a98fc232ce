package com.solvalio.annotation;

import com.solvalio.pdf.io.Messages;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The menu bar of the notes viewer, with its File menu. The menu mode decides what the bar shows
 * (the same modes as NotesViewer.enableToolbar/enableMenu): MODE_HIDDEN hides the bar,
 * MODE_VIEW shows the File menu with Open and Print, MODE_EDIT adds Save. The viewer wires the
 * items to its commands.
 */
public class NotesMenuBar extends JMenuBar {
	public static final int MODE_HIDDEN = 0;
	public static final int MODE_VIEW = 1;
	public static final int MODE_EDIT = 2;

	private final FileMenu fileMenu = new FileMenu();
	private int menuMode = MODE_VIEW;

	public NotesMenuBar() {
		super();
		add(fileMenu);
		// The field initializer only records the mode; this call is what puts Open and Print into
		// the File menu.
		setMenuMode(MODE_VIEW);
	}

	public FileMenu getFileMenu() {
		return fileMenu;
	}

	public int getMenuMode() {
		return menuMode;
	}

	/**
	 * Fills the File menu for the mode again (items removed from it come back) and shows the bar
	 * unless the mode is MODE_HIDDEN.
	 */
	public void setMenuMode(int mode) {
		menuMode = mode;
		// The menu is emptied first so that repeated calls never add an item twice. The items are
		// made once and reused, so listeners attached to them are kept.
		fileMenu.removeAll();
		// Any mode other than MODE_HIDDEN shows the menu; a negative mode gets the MODE_VIEW
		// items.
		if (mode != MODE_HIDDEN) {
			fileMenu.add(fileMenu.getOpenItem());
			// Any mode above MODE_EDIT also gets Save.
			if (mode >= MODE_EDIT) {
				fileMenu.add(fileMenu.getSaveItem());
			}
			// The separator is added in every visible mode, so Print always sits below it.
			fileMenu.addSeparator();
			fileMenu.add(fileMenu.getPrintItem());
		}
		setVisible(mode != MODE_HIDDEN);
		revalidate();
		repaint();
	}

	/**
	 * The File menu: open, save and print.
	 */
	public static class FileMenu extends JMenu {
		private JMenuItem openItem;
		private JMenuItem saveItem;
		private JMenuItem printItem;

		public FileMenu() {
			super(Messages.bundle.getString("File")); //$NON-NLS-1$
		}

		public JMenuItem getOpenItem() {
			if (openItem == null) {
				openItem = new JMenuItem(Messages.bundle.getString("Open")); //$NON-NLS-1$
			}
			return openItem;
		}

		public JMenuItem getSaveItem() {
			if (saveItem == null) {
				saveItem = new JMenuItem(Messages.bundle.getString("Save")); //$NON-NLS-1$
			}
			return saveItem;
		}

		public JMenuItem getPrintItem() {
			if (printItem == null) {
				printItem = new JMenuItem(Messages.bundle.getString("Print")); //$NON-NLS-1$
			}
			return printItem;
		}
	}
}
