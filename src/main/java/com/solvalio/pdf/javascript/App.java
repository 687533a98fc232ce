/*
 * Provides the script-visible application object: fixed viewer information, alert and response
 * dialogs, a beep, popup menus and opening a file. Dialogs, menus and openDoc need the viewer
 * panel, reached through the Doc stored as "doc" in the script's top-level scope; without it the
 * popup-menu functions return null and openDoc does nothing. JavaScriptSettings.isAllowPopups
 * decides whether alert and response may show dialogs at all. Popup menus turn script arguments
 * into MenuItem trees, show them in a blocking modal dialog and return the chosen item's return
 * value.
 */
package com.solvalio.pdf.javascript;

import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.MouseInfo;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class App extends ScriptableObject {

	/**
	 * Thrown when an alert or response dialog cannot be shown.
	 */
	public static class JSAlertException extends Exception {
		public JSAlertException(String msg) {
			super(msg);
		}
	}

	public void jsConstructor() {
	}

	@Override
	public final String getClassName() {
		return "App";
	}

	// App properties

	/**
	 * @return the formsVersion
	 */
	public Integer jsGet_formsVersion() {
		return 10;
	}

	/**
	 * @return the viewerType
	 */
	public String jsGet_viewerType() {
		return "Exchange-Pro";
	}

	/**
	 * @return the viewerVersion
	 */
	public Integer jsGet_viewerVersion() {
		return 10;
	}

	/**
	 * @return the numPlugIns
	 */
	public Integer jsGet_numPlugIns() {
		return 35;
	}

	/**
	 * Arguments are read by position as message, initialButton, typeArg and title once
	 * getAlertArgs has flattened the object form; numbers are parsed as doubles and truncated, so
	 * "2.7" becomes 2, and values that fail to parse keep their defaults.
	 */
	public static Object jsFunction_alert(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws JSAlertException {
		args = getAlertArgs(args);

		int type = -1;
		String message = ""; //$NON-NLS-1$
		if (args.length > 0 && args[0] != null) {
			message = args[0].toString();
		}
		
		int initialButton = 0;
		if (args.length > 1 && args[1] != null) {
			try {
				initialButton = Double.valueOf(args[1].toString()).intValue();
			} catch (NumberFormatException e) {
				// Just leave it as the default
			}
		}
		
		int typeArg = 0;
		if (args.length > 2 && args[2] != null) {
			try {
				typeArg = Double.valueOf(args[2].toString()).intValue();
			} catch (NumberFormatException e) {
				// Just leave it as the default
			}
		}
		// typeArg 1, 2 and 3 select the warning, error and information icons; any other value
		// leaves type at -1, which is JOptionPane's plain message type.
		switch(typeArg){
			//Warning
			case 1:
				type = JOptionPane.WARNING_MESSAGE;
				break;

			// ERROR
			case 2:
				type = JOptionPane.ERROR_MESSAGE;
				break;

			// Info
			case 3:
				type = JOptionPane.INFORMATION_MESSAGE;
				break;
		}
		
		// Values outside 0 to 3 fall back to 0 before the dialog is shown.
		if (initialButton < 0 || initialButton > 3) {
			initialButton = 0;
		}
		
		String title = " ";
		if(args.length > 3 && args[3] != null) {
			title = args[3].toString();
		}
		
		// With pop-ups disabled only a plain alert is allowed: its message goes to standard output
		// and the call reports button 1, while any nonzero typeArg throws instead.
		if (!JavaScriptSettings.isAllowPopups()) {
			if (typeArg != 0) {
				throw new JSAlertException("'type' parameter " + typeArg + " is not supported in App.alert.");
			} else {
				// no dialogs allowed, print the message instead
				System.out.println("Alert:" + message);
				return 1;
			}
		} else {
			int option = MessageDialog2.showConfirmDialogWithTitle(getViewerBean(thisObj), message, type, JOptionPane.YES_NO_OPTION,
					title, initialButton);

			// The answer is mapped to a result code: OK gives 4, or 1 when initialButton is 2;
			// other answers give 3, or 2 when the dialog was cancelled or initialButton is 2. For
			// example initialButton 1 with No pressed returns 3.
			if (option == JOptionPane.OK_OPTION) {
				if (initialButton != 2 && initialButton != -1) {
					return 4;
				} else {
					return 1;
				}
			} else {
				if (option != JOptionPane.CANCEL_OPTION && initialButton != 2) {
					return 3;
				} else {
					return 2;
				}
			}
		}

	}

	/**
	 * Turns a single object argument (cMsg, nIcon, nType, cTitle) into a
	 * positional argument list; other arguments are returned unchanged.
	 */
	private static Object[] getAlertArgs(Object[] args) {
		// Properties that read as null are kept as null placeholders so later positions keep their
		// meaning; a null cTitle is not appended at all, leaving three entries so alert uses its
		// default title.
		if(args.length > 0 && args[0] instanceof NativeObject) {
			Vector<Object>alertSettings = new Vector<Object>();
			if(((NativeObject)args[0]).get("cMsg") != null) {
				alertSettings.add(((NativeObject)args[0]).get("cMsg"));
			} else {
				alertSettings.add(null);
			}
			if(((NativeObject)args[0]).get("nIcon") != null) {
				alertSettings.add(((NativeObject)args[0]).get("nIcon"));
			} else {
				alertSettings.add(null);
			}
			if(((NativeObject)args[0]).get("nType") != null) {
				alertSettings.add(((NativeObject)args[0]).get("nType"));
			} else {
				alertSettings.add(null);
			}
			if(((NativeObject)args[0]).get("cTitle") != null) {
				alertSettings.add(((NativeObject)args[0]).get("cTitle"));
			}
			args = alertSettings.toArray();
		}
		
		return args;
	}

	public static void jsFunction_beep(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Throws when pop-ups are disabled; otherwise the arguments are read by position as question,
	 * title, default value, mask flag and long question, and the dialog's result is handed back to
	 * the script.
	 */
	public static Object jsFunction_response(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws JSAlertException {
		if (!JavaScriptSettings.isAllowPopups()) {
			throw new JSAlertException("App.response is not supported. Change your JavaScriptSettings to allow pop-ups.");
		} else {

			String question = ""; //$NON-NLS-1$
			String title = " "; //$NON-NLS-1$
			String defaultValue = ""; //$NON-NLS-1$
			boolean entryMasked = false;
			String longQuestion = ""; //$NON-NLS-1$

			if (args.length > 0 && args[0] != null) {
				question = args[0].toString();
			}

			if (args.length > 1 && args[1] != null) {
				title = args[1].toString();
			}

			if (args.length > 2 && args[2] != null) {
				defaultValue = args[2].toString();
			}

			if (args.length > 3 && args[3] != null) {
				// Boolean.valueOf accepts only the text true, in any case; any other value leaves
				// the entry unmasked.
				entryMasked = Boolean.valueOf(args[3].toString());
			}

			if (args.length > 4 && args[4] != null) {
				longQuestion = args[4].toString();
			}
			// Always appended, so even without a long question the shown question ends with a
			// newline.
			question += "\n" + longQuestion; //$NON-NLS-1$

			return MessageDialog2.showPasswordDialogWithTitle(getViewerBean(thisObj), question, defaultValue, 30, entryMasked, title);

		}
	}

	/**
	 * Accepted so scripts can call it, but it schedules nothing and returns at once.
	 */
	public static void jsFunction_setTimeOut(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		return;
	}

	/**
	 * Accepted so scripts can call it, but has no effect.
	 */
	public static void jsFunction_trustedFunction() {
	}

	/**
	 * Shows a popup menu built from the arguments and returns the return
	 * value of the selected item.
	 */
	public static String jsFunction_popUpMenuEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		// Without a viewer there is no window to own the dialog, so nothing is shown and the
		// script gets null.
		PdfViewerPanel pvp = getViewerBean(thisObj);
		if (pvp == null) {
			return null;
		}
		// the popup is hosted in a modal dialog so this call blocks until a
		// choice is made
		ModalPopup popup = new ModalPopup();
		// Each argument becomes one top-level entry, converted the same way as in popUpMenu.
		MenuItem mis[] = new MenuItem[args.length];
		for (int i = 0; i < mis.length; i++) {
			mis[i] = getMenuItem(args[i]);
		}

		return popup.show(mis, pvp);

	}

	/**
	 * Resolves the arguments into a list of MenuItems, shows them in a popup
	 * menu and returns the return value of the selected item.
	 */
	public static String jsFunction_popUpMenu(Context cx, Scriptable thisObj, Object[] args, Function funObj) {

		PdfViewerPanel pvp = getViewerBean(thisObj);
		if (pvp == null) {
			return null;
		}
		// the popup is hosted in a modal dialog so this call blocks until a
		// choice is made
		ModalPopup popup = new ModalPopup();
		MenuItem mis[] = new MenuItem[args.length];

		for (int i = 0; i < args.length; i++) {
			mis[i] = getMenuItem(args[i]);
		}

		return popup.show(mis, pvp);

	}

	/**
	 * Returns MenuItem objects for Strings, Objects or Arrays.
	 */
	private static MenuItem getMenuItem(Object obj) {
		// A plain string becomes an item named by that string.
		if (obj instanceof String) {
			return new MenuItem((String) obj);
		} else if (obj instanceof NativeObject) {
			// Properties are cast directly, so cName and cReturn must be strings and bMarked and
			// bEnabled booleans when present; flags that read as null keep MenuItem's own values.
			String name = (String) ((NativeObject) obj).get("cName"); //$NON-NLS-1$
			String retVal = (String) ((NativeObject) obj).get("cReturn"); //$NON-NLS-1$
			Boolean marked = (Boolean) ((NativeObject) obj).get("bMarked"); //$NON-NLS-1$
			Boolean enabled = (Boolean) ((NativeObject) obj).get("bEnabled"); //$NON-NLS-1$
			Object subMenu = ((NativeObject) obj).get("oSubMenu"); //$NON-NLS-1$

			MenuItem mi = new MenuItem(name);
			if (retVal != null) {
				mi.jsSet_cReturn(retVal);
			}

			if (marked != null) {
				mi.jsSet_bMarked(marked);
			}

			if (enabled != null) {
				mi.jsSet_bEnabled(enabled);
			}

			if (subMenu != null) {
				// A single object becomes a one-entry submenu; an array becomes one entry per
				// element, each resolved recursively by this method.
				if (subMenu instanceof NativeObject) {
					mi.jsSet_oSubMenu(new MenuItem[] { getMenuItem(subMenu) });
				} else if (subMenu instanceof NativeArray) {
					int length = (int) ((NativeArray) subMenu).getLength();
					MenuItem mis[] = new MenuItem[length];
					for (int i = 0; i < length; i++) {
						mis[i] = getMenuItem(((NativeArray) subMenu).get(i));
					}
					mi.jsSet_oSubMenu(mis);
				}
			}
			return mi;
		} else if (obj instanceof NativeArray) {
			// Array form: the first element is the parent item and the rest become its submenu, so
			// ["File", "Open", "Close"] yields File with two children.
			MenuItem mi = getMenuItem(((NativeArray) obj).get(0));
			MenuItem submenus[] = new MenuItem[(int) (((NativeArray) obj).getLength() - 1)];
			for (int i = 1; i < ((NativeArray) obj).getLength(); i++) {
				submenus[i - 1] = getMenuItem(((NativeArray) obj).get(i));
			}
			mi.jsSet_oSubMenu(submenus);
			return mi;
		}
		// Values that are neither strings, objects nor arrays give null.
		return null;
	}

	/**
	 * This will open a doc
	 * 
	 * @throws PDFException 
	 */
	public static void jsFunction_openDoc(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws PDFException {
		PdfViewerPanel pvp = getViewerBean(thisObj);
		if (pvp != null) {
			// The first argument is turned into a string and passed to the viewer as the file to
			// open; a PDFException from the viewer propagates to the script caller.
			pvp.openFile(args[0].toString());
		}
	}

	/**
	 * Returns the doc object in the top level scope.
	 */
	private static Doc getDoc(Scriptable cx) {
		// The binding is looked up in the top-level scope of the given object, so it resolves the
		// same from any nested scope.
		Scriptable rootScope = getTopLevelScope(cx);
		Object doc = rootScope.get("doc", rootScope); //$NON-NLS-1$
		if (doc instanceof Doc) {
			return (Doc) doc;
		}

		return null;
	}

	private static PdfViewerPanel getViewerBean(Scriptable thisObj) {
		Doc doc = getDoc(thisObj);
		if (doc != null) {
			return doc.getViewerBean();
		}

		return null;
	}

	/**
	 * Shows a popup menu inside an undecorated modal dialog and returns the
	 * return value of the selected item.
	 */
	private static class ModalPopup implements ActionListener {
		/**
		 * The dialog and the selected return value are shared between show and the listeners; ret
		 * stays null when the menu is closed without a choice.
		 */
		JDialog dialog;
		String ret;

		public String show(MenuItem[] options, PdfViewerPanel pvp) {
			// modal dialog with no decoration that hosts the popup
			dialog = new JDialog(SwingUtilities.windowForComponent(pvp));
			dialog.setUndecorated(true);
			dialog.setModal(true);
			final JPopupMenu popup = new JPopupMenu();
			popup.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent arg0) {
					dialog.dispose();
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
					// Closing the popup, whether after a selection or otherwise, hides the modal
					// dialog, which is what lets show return.
					dialog.setVisible(false);
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
				}
			});

			final JPanel panel = new JPanel();
			panel.addAncestorListener(new AncestorListener() {
				public void ancestorRemoved(AncestorEvent arg0) {
				}

				public void ancestorMoved(AncestorEvent arg0) {
				}

				public void ancestorAdded(AncestorEvent event) {
					// The popup needs a showing component to attach to, so it is opened only once
					// the dialog has made the panel visible.
					popup.show(panel, 0, 0);
				}
			});
			dialog.setContentPane(panel);

			for (MenuItem option : options) {
				addOption(popup, option);
			}
			dialog.pack();
			// Placing the dialog at the mouse pointer makes the popup appear where the pointer is.
			int x = (int) MouseInfo.getPointerInfo().getLocation().getX();
			int y = (int) MouseInfo.getPointerInfo().getLocation().getY();
			dialog.setLocation(x, y);
			// Blocks here because the dialog is modal, until a popup listener hides or disposes
			// it; by then actionPerformed has stored any selection.
			dialog.setVisible(true);
			return ret;

		}

		public void addOption(JComponent parent, MenuItem menu) {
			// An item named "-" becomes a separator instead of a selectable entry.
			if ("-".equals(menu.jsGet_cName())) { //$NON-NLS-1$
				parent.add(new JSeparator());
				return;
			}

			JMenuItem submenu;
			// Items with a submenu become menus built recursively; only leaf items get this
			// listener, so only they can be chosen.
			if (menu.jsGet_oSubMenu() != null) {
				submenu = new AppMenu(menu);

				for (MenuItem subMenu : menu.jsGet_oSubMenu()) {
					addOption(submenu, subMenu);
				}

			} else {
				submenu = new AppCheckBoxMenuItem(menu);
				submenu.addActionListener(this);
			}

			parent.add(submenu);

		}

		public void actionPerformed(ActionEvent e) {
			// Only leaf check-box items register this listener, so the cast always holds for
			// events arriving here.
			ret = ((AppCheckBoxMenuItem) e.getSource()).returnValue;
		}
	}

	public static class AppMenu extends JMenu {

		public String returnValue;

		public AppMenu(MenuItem menu) {
			super(menu.jsGet_cName());
			setEnabled(menu.jsGet_bEnabled());
			returnValue = menu.jsGet_cReturn();
		}
	}

	public static class AppCheckBoxMenuItem extends JCheckBoxMenuItem {

		public String returnValue;

		public AppCheckBoxMenuItem(MenuItem menu) {
			super(menu.jsGet_cName(), menu.jsGet_bMarked());
			setEnabled(menu.jsGet_bEnabled());
			returnValue = menu.jsGet_cReturn();
		}

	}

}
