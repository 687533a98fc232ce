package com.solvalio.pdf.ui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Base for dialogs that close on Escape and reuse the owner's command log shortcut when a window
 * up the parent chain provides one.
 */
public abstract class BaseDialog extends JDialog {
	public static int DEFAULT_MODE = 0;
	public static int ALT_MODE = 1;

	private static final String ESC_ACTION_KEY = "esc"; //$NON-NLS-1$

	private static final String COMMAND_LOG_KEY = "CmdLog";
	
	/**
	 * Creates a dialog that can be disposed via the Escape key and that
	 * forwards the command log keystroke of its parent window.
	 */
	public BaseDialog() throws HeadlessException {
		super();
		installKeyBindings();
	}

	/**
	 * Creates a dialog with the specified owner.
	 * 
	 * @param parent
	 *            The owner of the dialog
	 */
	public BaseDialog(Dialog parent) throws HeadlessException {
		super(parent);
		installKeyBindings();
	}

	/**
	 * Creates a dialog with the specified owner.
	 * 
	 * @param parent
	 *            The owner of the dialog.
	 */
	public BaseDialog(Frame parent) throws HeadlessException {
		super(parent);
		installKeyBindings();
	}

	/**
	 * Creates a dialog with the specified owner.
	 * 
	 * @param parent
	 *            The owner of the dialog.
	 */
	public BaseDialog(Window parent) throws HeadlessException {
		super(parent);
		installKeyBindings();
	}

	/**
	 * Installs the BaseDialog's keystroke listeners.
	 */
	private void installKeyBindings() {
		// createEscapeAction runs from the constructor, so an override runs before the subclass's
		// own fields are initialized.
		getRootPane().getActionMap().put(ESC_ACTION_KEY, createEscapeAction());
		KeyStroke dispose = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Bound WHEN_IN_FOCUSED_WINDOW so Escape works whichever child has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(dispose, ESC_ACTION_KEY);
		
		Action ac = findCommandLogAction();
		if (ac != null) {
			getRootPane().getActionMap().put(COMMAND_LOG_KEY, ac);
			// The menu shortcut key (Ctrl or Command, per platform) plus Shift plus semicolon. It
			// is bound only when an owner supplied the action.
			KeyStroke dispose2 = KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_DOWN_MASK);
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(dispose2, COMMAND_LOG_KEY);		}
		
	}
	
	private Action findCommandLogAction() {
		// A dialog's parent is its owner window. The walk returns the nearest command log action
		// found, or null.
		Container parent = getParent();
		while (parent != null) {
			if (parent instanceof RootPaneContainer) {
				Action ac = ((RootPaneContainer)parent).getRootPane().getActionMap().get(COMMAND_LOG_KEY);
				if (ac != null) {
					return ac;
				}
			}

			parent = parent.getParent();
		}

		return null;
	}


	/**
	 * Override this method to return an enhanced action that is specific to the
	 * class. The default implementation calls the dispose() method.
	 * 
	 * @return An action that is bound to the Escape keystroke.
	 */
	protected Action createEscapeAction() {
		return new AbstractAction(ESC_ACTION_KEY) {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();

			}
		};
	}
}
