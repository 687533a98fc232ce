/*
 * Builds a popup menu whose items fire on their mnemonic (Alt plus the mnemonic key), on their
 * accelerator, on Enter or Space while selected, and on mouse release. All of these paths end in
 * the static activateItem method. Each nested item class implements the private MnemonicItem
 * interface, so processKeyEvent can find those items among the menu's children. activateItem then
 * fires them through actionPerformed, which re-fires the event to the item's own listeners. Toggle
 * items have their selection flipped before the event fires, and disabled items are skipped.
 */
package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

public class MnemonicPopupMenu extends JPopupMenu {

	public MnemonicPopupMenu() {
		super();
	}

	public MnemonicPopupMenu(String label) {
		super(label);
	}

	/**
	 * Plain item; its constructors only forward to JMenuItem.
	 */
	public static class MnemonicMenuItem extends JMenuItem implements MnemonicItem {
		public MnemonicMenuItem() {
			super();
		}

		public MnemonicMenuItem(Icon icon) {
			super(icon);
		}

		public MnemonicMenuItem(String text) {
			super(text);
		}

		public MnemonicMenuItem(Action a) {
			super(a);
		}

		public MnemonicMenuItem(String text, Icon icon) {
			super(text, icon);
		}

		public MnemonicMenuItem(String text, int mnemonic) {
			super(text, mnemonic);
		}

		/**
		 * activateItem calls this, and it passes the event to this item's registered listeners.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			fireActionPerformed(e);
		}

		@Override
		public JMenuItem getMenuItem() {
			return this;
		}

		/**
		 * handleMouse consumes every release, so the superclass never processes one and activation
		 * on release happens only in handleMouse.
		 */
		@Override
		protected void processMouseEvent(MouseEvent evt) {
			handleMouse(this, evt);
			if(!evt.isConsumed())
				super.processMouseEvent(evt);
		}
	}

	/**
	 * Radio item. Its model is a toggle model, so activateItem flips its selection before firing.
	 */
	public static class MnemonicRadioItem extends JRadioButtonMenuItem implements MnemonicItem {
		public MnemonicRadioItem() {
			super();
		}

		public MnemonicRadioItem(Icon icon) {
			super(icon);
		}

		public MnemonicRadioItem(String text) {
			super(text);
		}

		public MnemonicRadioItem(Action a) {
			super(a);
		}

		public MnemonicRadioItem(String text, Icon icon) {
			super(text, icon);
		}

		public MnemonicRadioItem(String text, boolean selected) {
			super(text, selected);
		}

		public MnemonicRadioItem(String text, Icon icon, boolean selected) {
			super(text, icon, selected);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.fireActionPerformed(e);
		}

		@Override
		public JMenuItem getMenuItem() {
			return this;
		}

		@Override
		protected void processMouseEvent(MouseEvent evt) {
			handleMouse(this, evt);
			if(!evt.isConsumed())
				super.processMouseEvent(evt);
		}
	}

	/**
	 * Check-box item. Its model is a toggle model, so activateItem flips its checked state before
	 * firing.
	 */
	public static class MnemonicCheckBoxItem extends JCheckBoxMenuItem implements MnemonicItem {
		public MnemonicCheckBoxItem() {
			super();
		}

		public MnemonicCheckBoxItem(Icon icon) {
			super(icon);
		}

		public MnemonicCheckBoxItem(String text) {
			super(text);
		}

		public MnemonicCheckBoxItem(Action a) {
			super(a);
		}

		public MnemonicCheckBoxItem(String text, Icon icon) {
			super(text, icon);
		}

		public MnemonicCheckBoxItem(String text, boolean selected) {
			super(text, selected);
		}

		public MnemonicCheckBoxItem(String text, Icon icon, boolean selected) {
			super(text, icon, selected);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.fireActionPerformed(e);
		}

		@Override
		public JMenuItem getMenuItem() {
			return this;
		}

		@Override
		protected void processMouseEvent(MouseEvent evt) {
			handleMouse(this, evt);
			if(!evt.isConsumed())
				super.processMouseEvent(evt);
		}
	}

	/**
	 * For keys other than Enter and Space, the first child item whose mnemonic stroke or
	 * accelerator equals the event's stroke is selected and activated. If no child matches, the
	 * key goes to the default JPopupMenu handling.
	 */
	@Override
	public void processKeyEvent(KeyEvent evt, MenuElement [] path, MenuSelectionManager select) {
		// if the key is not Enter(ie KeyEvent.VK_ENTER) or Space(i.e KeyEvent.VK_SPACE) we will try to check the mnemonic
		if(!isActivationKey(evt)) {
			Component[] children = getComponents();
			for( Component c : children ) {
				if( c instanceof MnemonicItem ) {
					MnemonicItem menuItem = (MnemonicItem)c;
					JMenuItem item = menuItem.getMenuItem();
					KeyStroke ks = KeyStroke.getKeyStrokeForEvent(evt);

					// getKeyStrokeForEvent yields a typed stroke for KEY_TYPED events and a
					// pressed stroke otherwise, while mnemonicKeyStroke builds a pressed stroke. A
					// mnemonic therefore matches only on the key press; for example, mnemonic VK_C
					// matches Alt+C pressed.
					if(ks.equals(mnemonicKeyStroke(item)) || ks.equals(item.getAccelerator())) {
						evt.consume();
						select.setSelectedPath(new MenuElement[]{this, item});
						activateItem(menuItem, evt.getModifiers());
						// Only the first matching child fires; a later item with the same mnemonic
						// or accelerator is never reached.
						return;
					}
				}
			}

		} else {
			// Enter or Space acts on the last element of the selection path, which is the
			// highlighted item. A null or empty path gives null, and the key then falls through.
			MenuElement [] selection = select.getSelectedPath();
			MenuElement item = selection != null && selection.length > 0 ?
					selection[selection.length - 1] : null;

					if (item instanceof MnemonicItem) {
						evt.consume();
						// Press, release and typed events of the key are all consumed, but only
						// the press activates, so one keystroke fires the item once.
						if(evt.getID() == KeyEvent.KEY_PRESSED) {
							activateItem((MnemonicItem)item, evt.getModifiers() );
						}
						return;
					}
		}
		super.processKeyEvent(evt, path, select);
	}

	private static KeyStroke mnemonicKeyStroke(JMenuItem mi) {
		// Only Alt with no other modifier matches, so Alt+Shift+C does not trigger mnemonic C.
		return KeyStroke.getKeyStroke(mi.getMnemonic(), InputEvent.ALT_DOWN_MASK);
	}

	private static boolean isActivationKey(KeyEvent evt) {
		int code = evt.getKeyCode();
		return (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_SPACE);
	}

	/**
	 * On release, the item fires only if the pointer is still inside the item's own bounds. The
	 * release is consumed either way, so dragging off the item and releasing does nothing.
	 */
	private static void handleMouse(MnemonicItem menuItem, MouseEvent evt) {
		if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
			if (menuItem.getMenuItem().contains(evt.getPoint())){
				activateItem(menuItem, evt.getModifiers());
			}
			evt.consume();
		}
	}

	/**
	 * The new ActionEvent has the item as its source, the item's action command, and the time of
	 * the most recent event on the queue.
	 */
	private static void activateItem(MnemonicItem menuItem, int modifiers) {
		JMenuItem item = menuItem.getMenuItem();

		if (!menuItem.getMenuItem().isEnabled())
			return;

		// The flip happens before firing, so listeners read the new selected state.
		if(item.getModel() instanceof JToggleButton.ToggleButtonModel) { 
			item.setSelected(!item.isSelected());
		}

		menuItem.actionPerformed(new ActionEvent(menuItem, ActionEvent.ACTION_PERFORMED,
				menuItem.getMenuItem().getActionCommand(),
				EventQueue.getMostRecentEventTime(),
				modifiers));
	}

	/**
	 * Lets activateItem treat the three item classes alike: the ActionListener side is how they
	 * are fired, and getMenuItem returns the Swing component.
	 */
	private static interface MnemonicItem extends ActionListener {
		JMenuItem getMenuItem();
	}
}
