/*
 * Builds the right-click menu shown for annotations. Each entry is created on first use by its own
 * getter and kept in a field, and getPopupMenu calls those getters once to assemble the menu in a
 * fixed top-to-bottom order. Every getter returns the same instance on later calls, so code that
 * wires actions or changes visibility can fetch an item before or after the popup exists and still
 * reach the object on screen. The enabled flag is read each time the popup is asked to show, so it
 * can be switched at any moment without rebuilding anything.
 */
package com.solvalio.contextmenu;

import com.solvalio.editing.NamedMenuItem;
import com.solvalio.icons.AlignIcon;
import com.solvalio.icons.ColumnsIcon;
import com.solvalio.icons.FolderIcon;
import com.solvalio.icons.GridIcon2;
import com.solvalio.notes.icons.LayerIcon;
import com.solvalio.icons.LayoutIcon;
import com.solvalio.icons.OrientationIcon;
import com.solvalio.icons.PanelIcon;
import com.solvalio.icons.ScreenIcon;
import com.solvalio.notes.icons.SendToBackIcon;
import com.solvalio.icons.TextBlocksIcon;
import com.solvalio.icons.WindowIcon;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.MacPopupMenuListener;
import com.solvalio.rb.icons.AcceptedIcon;
import com.solvalio.rb.icons.CancelledIcon;
import com.solvalio.rb.icons.ClipboardCheckIcon;
import com.solvalio.rb.icons.ClipboardIcon;
import com.solvalio.rb.icons.DocumentsIcon;
import com.solvalio.rb.icons.PinIcon;
import com.solvalio.rb.icons.RejectedIcon;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class AnnotationContextMenu {

	/**
	 * Each item field stays null until its getter first runs; after that the getter always returns
	 * this same object.
	 */
	private JMenuItem showNoteItem, markCheckmarkItem;
	private JMenu statusMenu;
	private JMenuItem groupItem, cutItem, copyItem, pasteItem, deleteItem, flattenItem, resetItem, propertiesItem, openAttachmentItem,
			saveAttachmentItem, playSoundItem, createPerimeterItem, convertToPerimeterItem, copyTextItem, copyNoteItem;
	private JMenu alignmentMenu, moveMenu;
	private JMenuItem bringToFrontItem, sendToBackItem, bringForwardItem, sendBackwardsItem;

	/**
	 * Each separator is its own object because a Swing component has only one parent. Adding one
	 * instance twice would move it to the second position instead of drawing it in both.
	 */
	private JSeparator separatorF, separatorA, separatorB, separatorC, separatorD, separatorE;

	private JPopupMenu popupMenu;
	/**
	 * Read by the popup's show override; it starts true, so a new menu opens normally until
	 * setEnabled(false) is called.
	 */
	private boolean enabled = true;

	public JPopupMenu getPopupMenu() {
		// The menu is built only on the first call. Later calls return the same popup, including
		// any changes callers made to its items in the meantime.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					// When the flag is false, show returns without displaying anything, so the
					// right-click is silently ignored. A popup that is already open is not closed
					// by this check.
					if (enabled) {
						super.show(invoker, x, y);
					}
				}
			};

			// The Mac listener is attached only when DesktopUtil reports a Mac, and before any
			// item is added.
			if (DesktopUtil.isMac()) {
				popupMenu.addPopupMenuListener(new MacPopupMenuListener());
			}

			// The add order below is the display order. Moving a line moves the entry on screen,
			// and each separator only divides the groups it sits between.
			popupMenu.add(getShowNoteItem());
			popupMenu.add(getSeparatorA());

			popupMenu.add(getMarkCheckmarkItem());
			popupMenu.add(getStatusMenu());

			popupMenu.add(getSeparatorB());

			popupMenu.add(getGroupItem());

			popupMenu.add(getSeparatorC());

			popupMenu.add(getCutItem());
			popupMenu.add(getCopyItem());
			popupMenu.add(getPasteItem());
			popupMenu.add(getCopyTextItem());
			popupMenu.add(getCopyNoteItem());
			popupMenu.add(getDeleteItem());

			popupMenu.add(getFlattenItem());
			popupMenu.add(getResetItem());

			popupMenu.add(getSeparatorD());

			popupMenu.add(getAlignmentMenu());
			popupMenu.add(getMoveMenu());

			popupMenu.add(getSeparatorE());

			popupMenu.add(getPropertiesItem());

			popupMenu.add(getSeparatorF());

			popupMenu.add(getOpenAttachmentItem());
			popupMenu.add(getSaveAttachmentItem());
			popupMenu.add(getPlaySoundItem());

			popupMenu.add(getCreatePerimeterItem());
			popupMenu.add(getConvertToPerimeterItem());
		}
		return popupMenu;
	}

	public JMenuItem getShowNoteItem() {
		if (showNoteItem == null) {
			showNoteItem = new NamedMenuItem(NoteLabels.translator.translate("ShowNote"));
			// The accelerator is plain Enter with a modifier mask of 0, unlike the clipboard
			// items, which use the platform's menu modifier.
			showNoteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		}

		return showNoteItem;
	}

	public JMenuItem getMarkCheckmarkItem() {
		if (markCheckmarkItem == null) {
			markCheckmarkItem = new NamedMenuItem(NoteLabels.translator.translate("MarkwithCheckmark"));
		}

		return markCheckmarkItem;
	}

	public JMenu getStatusMenu() {
		if (statusMenu == null) {
			statusMenu = new JMenu(NoteLabels.translator.translate("Status"));

			// The status items are not kept in fields, so afterwards they can only be reached
			// through statusMenu. Their positions are None 0, Accepted 1, Rejected 2, Cancelled 3
			// and Completed 4.
			JCheckBoxMenuItem item;

			// These check boxes start unselected, and nothing here selects one or groups them so
			// that only one can be on.
			item = new JCheckBoxMenuItem(Messages.translator.translate("None"));
			statusMenu.add(item);

			item = new JCheckBoxMenuItem(Messages.translator.translate("Accepted"));
			item.setIcon(new AcceptedIcon(IconSizes.icon(16)));
			statusMenu.add(item);

			item = new JCheckBoxMenuItem(Messages.translator.translate("Rejected"));
			item.setIcon(new RejectedIcon(IconSizes.icon(16)));
			statusMenu.add(item);

			item = new JCheckBoxMenuItem(Messages.translator.translate("Cancelled"));
			item.setIcon(new CancelledIcon(IconSizes.icon(16), false));
			statusMenu.add(item);

			item = new JCheckBoxMenuItem(Messages.translator.translate("Completed"));
			item.setIcon(new ClipboardCheckIcon(IconSizes.icon(16)));
			statusMenu.add(item);
		}

		return statusMenu;
	}

	public JMenuItem getGroupItem() {
		if (groupItem == null) {
			groupItem = new NamedMenuItem(Messages.translator.translate("Group"));
		}

		return groupItem;
	}

	public JMenuItem getCutItem() {
		if (cutItem == null) {
			cutItem = new NamedMenuItem(Messages.translator.translate("Cut"), new PinIcon(IconSizes.icon(16)));
			// getMenuShortcutKeyMask returns the platform's menu modifier, so this shortcut is
			// Cmd+X on macOS and Ctrl+X elsewhere; the copy and paste items below work the same
			// way.
			cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		return cutItem;
	}

	public JMenuItem getCopyItem() {
		if (copyItem == null) {
			copyItem = new NamedMenuItem(Messages.translator.translate("Copy"), new DocumentsIcon(IconSizes.icon(16)));
			copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		return copyItem;
	}

	public JMenuItem getPasteItem() {
		if (pasteItem == null) {
			pasteItem = new NamedMenuItem(Messages.translator.translate("Paste"), new ClipboardIcon(IconSizes.icon(16)));
			pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		return pasteItem;
	}

	public JMenuItem getDeleteItem() {
		if (deleteItem == null) {
			deleteItem = new NamedMenuItem(NoteLabels.translator.translate("Delete"));
		}

		return deleteItem;
	}

	public JMenuItem getFlattenItem() {
		if (flattenItem == null) {
			flattenItem = new NamedMenuItem(NoteLabels.translator.translate("Flatten"));
		}

		return flattenItem;
	}

	public JMenuItem getResetItem() {
		if (resetItem == null) {
			resetItem = new NamedMenuItem(NoteLabels.translator.translate("Reset"));
		}

		return resetItem;
	}

	public JMenu getAlignmentMenu() {
		if (alignmentMenu == null) {
			alignmentMenu = new JMenu(NoteLabels.translator.translate("Alignment"));

			// These items are not stored in fields, so they are reached only through
			// alignmentMenu, where each separator also takes a position (JMenu.getItem returns
			// null at a separator). The indices run Left 0 to Bottom 5, separator 6, Distribute 7
			// and 8, separator 9, CenterInPage 10 and 11, separator 12, then AlignWidth 13,
			// AlignHeight 14 and AlignBoth 15.
			NamedMenuItem item;

			item = new NamedMenuItem(Messages.translator.translate("Left"), new TextBlocksIcon(IconSizes.icon(16)));
			alignmentMenu.add(item);

			item = new NamedMenuItem(NoteLabels.translator.translate("Center"), new PanelIcon(IconSizes.icon(16)));
			alignmentMenu.add(item);

			item = new NamedMenuItem(Messages.translator.translate("Right"), new ScreenIcon(IconSizes.icon(16)));
			alignmentMenu.add(item);

			item = new NamedMenuItem(NoteLabels.translator.translate("Top"), new ColumnsIcon(IconSizes.icon(16)));
			alignmentMenu.add(item);

			item = new NamedMenuItem(NoteLabels.translator.translate("Middle"), new LayoutIcon(IconSizes.icon(16)));
			alignmentMenu.add(item);

			item = new NamedMenuItem(NoteLabels.translator.translate("Bottom"), new WindowIcon(IconSizes.icon(16)));
			alignmentMenu.add(item);

			alignmentMenu.addSeparator();

			// The label joins two separately translated words with " - ". OrientationIcon gets
			// false here and true in the vertical entry below; that flag is the only difference
			// between the two icons.
			item = new NamedMenuItem(NoteLabels.translator.translate("Distribute") + " - "
					+ NoteLabels.translator.translate("Horizontally"), new OrientationIcon(IconSizes.icon(16), false));
			alignmentMenu.add(item);

			item = new NamedMenuItem(NoteLabels.translator.translate("Distribute") + " - "
					+ NoteLabels.translator.translate("Vertically"), new OrientationIcon(IconSizes.icon(16), true));
			alignmentMenu.add(item);

			alignmentMenu.addSeparator();

			// These two CenterInPage entries are the only items in the submenu built without an
			// icon.
			item = new NamedMenuItem(Messages.translator.translate("CenterInPage") + " - "
					+ NoteLabels.translator.translate("Horizontally"));
			alignmentMenu.add(item);

			item = new NamedMenuItem(Messages.translator.translate("CenterInPage") + " - "
					+ NoteLabels.translator.translate("Vertically"));
			alignmentMenu.add(item);

			alignmentMenu.addSeparator();

			// AlignIcon receives true for the width entry and false for the height entry, while
			// AlignBoth uses a GridIcon2 instead.
			item = new NamedMenuItem(NoteLabels.translator.translate("AlignWidth"), new AlignIcon(IconSizes.icon(16), true));
			alignmentMenu.add(item);

			item = new NamedMenuItem(NoteLabels.translator.translate("AlignHeight"), new AlignIcon(IconSizes.icon(16), false));
			alignmentMenu.add(item);

			item = new NamedMenuItem(NoteLabels.translator.translate("AlignBoth"), new GridIcon2(IconSizes.icon(16)));
			alignmentMenu.add(item);

		}

		return alignmentMenu;
	}

	public JMenu getMoveMenu() {
		if (moveMenu == null) {
			moveMenu = new JMenu(NoteLabels.translator.translate("Move"));

			// The on-screen order is front, forward, backwards, back, which is not the order of
			// the getters below. The submenu holds the cached instances, so the fields and the
			// submenu refer to the same objects.
			moveMenu.add(getBringToFrontItem());
			moveMenu.add(getBringForwardItem());
			moveMenu.add(getSendBackwardsItem());
			moveMenu.add(getSendToBackItem());
		}

		return moveMenu;
	}

	public JMenuItem getBringToFrontItem() {
		if (bringToFrontItem == null) {
			bringToFrontItem = new NamedMenuItem(NoteLabels.translator.translate("BringToFront"), new LayerIcon(IconSizes.icon(16)));
		}

		return bringToFrontItem;
	}

	public JMenuItem getSendToBackItem() {
		if (sendToBackItem == null) {
			sendToBackItem = new NamedMenuItem(NoteLabels.translator.translate("SendToBack"), new SendToBackIcon(IconSizes.icon(16)));
		}

		return sendToBackItem;
	}

	public JMenuItem getSendBackwardsItem() {
		if (sendBackwardsItem == null) {
			sendBackwardsItem = new NamedMenuItem(NoteLabels.translator.translate("SendBackwards"), new FolderIcon(IconSizes.icon(16)));
		}

		return sendBackwardsItem;
	}

	public JMenuItem getBringForwardItem() {
		if (bringForwardItem == null) {
			bringForwardItem = new NamedMenuItem(NoteLabels.translator.translate("BringForward"), new LayerIcon(IconSizes.icon(16), true));
		}

		return bringForwardItem;
	}

	public JMenuItem getPropertiesItem() {
		if (propertiesItem == null) {
			// The "..." is appended after translation, so translation keys never include it; the
			// attachment and sound items below do the same.
			propertiesItem = new NamedMenuItem(NoteLabels.translator.translate("Properties") + "...");
		}

		return propertiesItem;
	}

	public JMenuItem getPlaySoundItem() {
		if (playSoundItem == null) {
			playSoundItem = new NamedMenuItem(Messages.translator.translate("PlaySound") + "...");
		}
		return playSoundItem;
	}

	public JMenuItem getOpenAttachmentItem() {
		if (openAttachmentItem == null) {
			openAttachmentItem = new NamedMenuItem(Messages.translator.translate("OpenAttachment") + "...");
		}
		return openAttachmentItem;
	}

	public JMenuItem getSaveAttachmentItem() {
		if (saveAttachmentItem == null) {
			saveAttachmentItem = new NamedMenuItem(Messages.translator.translate("SaveAttachment") + "...");
		}

		return saveAttachmentItem;
	}

	public JMenuItem getCreatePerimeterItem() {
		if (createPerimeterItem == null) {
			createPerimeterItem = new NamedMenuItem(NoteLabels.translator.translate("CreatePerimeter"));
		}
		return createPerimeterItem;
	}

	public JMenuItem getConvertToPerimeterItem() {
		if (convertToPerimeterItem == null) {
			convertToPerimeterItem = new NamedMenuItem(NoteLabels.translator.translate("ConvertToPerimeter"));
		}
		return convertToPerimeterItem;
	}

	public JSeparator getSeparatorA() {
		if (separatorA == null) {
			// Each separator is a JPopupMenu.Separator, which subclasses JSeparator and so fits
			// the return type, and is drawn as a popup-menu separator.
			separatorA = new JPopupMenu.Separator();
		}

		return separatorA;
	}

	public JSeparator getSeparatorB() {
		if (separatorB == null) {
			separatorB = new JPopupMenu.Separator();
		}

		return separatorB;
	}

	public JSeparator getSeparatorC() {
		if (separatorC == null) {
			separatorC = new JPopupMenu.Separator();
		}

		return separatorC;
	}

	public JSeparator getSeparatorD() {
		if (separatorD == null) {
			separatorD = new JPopupMenu.Separator();
		}

		return separatorD;
	}

	public JSeparator getSeparatorE() {
		if (separatorE == null) {
			separatorE = new JPopupMenu.Separator();
		}

		return separatorE;
	}

	public JSeparator getSeparatorF() {
		if (separatorF == null) {
			separatorF = new JPopupMenu.Separator();
		}

		return separatorF;
	}

	public JMenuItem getCopyTextItem() {
		if (copyTextItem == null) {
			copyTextItem = new NamedMenuItem(NoteLabels.translator.translate("CopyText"));
			copyTextItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		return copyTextItem;
	}

	public JMenuItem getCopyNoteItem() {
		if (copyNoteItem == null) {
			copyNoteItem = new NamedMenuItem(NoteLabels.translator.translate("CopyNote"));
		}

		return copyNoteItem;
	}

	/**
	 * This only stores the flag. It takes effect at the next show call, whether or not
	 * getPopupMenu has run yet.
	 */
	public void setEnabled(boolean b) {
		enabled = b;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
