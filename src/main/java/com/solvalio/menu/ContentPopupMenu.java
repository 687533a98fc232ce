/*
 * Assembles a Swing popup menu whose entries, labelled from two message bundles, cover properties,
 * image save, replace and reload, clipboard editing, redaction, and alignment and stacking-order
 * submenus. Each item is built lazily by its getter and cached in a field, so the popup, the name
 * lookup and outside callers all share one instance per item. The constructor puts the thirteen
 * alignment items into a name map before any popup exists, and getPopupMenu later places those
 * same instances into the alignment submenu. An enabled flag, read by the popup's overridden show,
 * decides whether the menu appears at all. No actions are attached here, so callers add listeners
 * through the getters.
 */
package com.solvalio.menu;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.pdf.ui.MacPopupMenuListener;
import com.solvalio.rb.icons.PinIcon;
import com.solvalio.rb.icons.ClipboardIcon;
import com.solvalio.rb.icons.DocumentsIcon;
import com.solvalio.editing.NamedMenuItem;
import com.solvalio.icons.AlignIcon;
import com.solvalio.icons.TextBlocksIcon;
import com.solvalio.icons.ScreenIcon;
import com.solvalio.icons.PanelIcon;
import com.solvalio.icons.ColumnsIcon;
import com.solvalio.icons.WindowIcon;
import com.solvalio.icons.LayoutIcon;
import com.solvalio.icons.OrientationIcon;
import com.solvalio.icons.GridIcon2;
import com.solvalio.notes.icons.LayerIcon;
import com.solvalio.notes.icons.SendToBackIcon;
import com.solvalio.icons.FolderIcon;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class ContentPopupMenu {
	private JMenuItem propertiesItem;
	private JMenuItem saveAsItem;
	private JMenuItem deleteItem;
	private JMenuItem reloadImageItem;

	private JSeparator imageSeparator;

	private JMenuItem cutItem;
	private JMenuItem copyItem;
	private JMenuItem pasteItem;

	private JSeparator editSeparator;

	private JMenuItem redactItem;
	private JMenuItem markForRedactionItem;
	
	private JMenu alignmentMenu;
	private JMenu moveMenu;

	private JMenuItem bringToFrontItem;
	private JMenuItem bringForwardItem;
	private JMenuItem sendToBackItem;
	private JMenuItem sendBackwardsItem;

	private JMenuItem leftItem;
	private JMenuItem rightItem;
	private JMenuItem centerItem;
	private JMenuItem topItem;
	private JMenuItem bottomItem;
	private JMenuItem middleItem;
	private JMenuItem centerInPageHorizontallyItem;
	private JMenuItem centerInPageVerticallyItem;
	private JMenuItem distributeHorizontallyItem;
	private JMenuItem distributeVerticallyItem;
	private JMenuItem alignWidthItem;
	private JMenuItem alignHeightItem;
	private JMenuItem alignBothItem;

	private JMenuItem replaceImageItem;

	private JPopupMenu popupMenu;

	/**
	 * Read on every show call rather than once, so toggling it affects the next attempt to open
	 * the popup.
	 */
	private boolean enabled = true;

	/**
	 * Lookup table filled once by registerItems; only the alignment submenu entries go in, keyed
	 * by their getName value.
	 */
	private Map<String, JMenuItem> itemsByName = new HashMap<String, JMenuItem>();

	public ContentPopupMenu() {
		// Registration runs here so getItem already works before getPopupMenu has ever been
		// called; it also forces the alignment items to be created at construction.
		registerItems();
	}

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			// Anonymous subclass so that the enabled flag can veto showing without each caller
			// checking it first.
			popupMenu = new JPopupMenu() {

				@Override
				public void show(Component invoker, int x, int y) {
					if (enabled)
						super.show(invoker, x, y);
				}
			};
			
			if (DesktopUtil.isMac()) {
				popupMenu.addPopupMenuListener(new MacPopupMenuListener());
			}
			
			
			// The order of these add calls is the order entries appear on screen; the getters
			// return cached items, so this builds the menu from the same objects callers hold.
			popupMenu.add(getPropertiesItem());
			popupMenu.add(getSaveAsItem());
			popupMenu.add(getReplaceImageItem());
			popupMenu.add(getReloadImageItem());

			popupMenu.add(getImageSeparator());
			popupMenu.add(getCutItem());
			popupMenu.add(getCopyItem());
			popupMenu.add(getPasteItem());
			popupMenu.add(getDeleteItem());

			popupMenu.add(getEditSeparator());
			popupMenu.add(getRedactItem());
			popupMenu.add(getMarkForRedactionItem());
			// Unlike the image and edit separators, this one is not kept in a field, so callers
			// cannot reach it to hide it.
			popupMenu.add(new JPopupMenu.Separator());

			popupMenu.add(getAlignmentMenu());
			popupMenu.add(getMoveMenu());

			// These three are added above but start hidden; callers reveal them by calling
			// setVisible(true) on the instances returned by the getters.
			getSaveAsItem().setVisible(false);
			getReplaceImageItem().setVisible(false);
			getReloadImageItem().setVisible(false);
		}
		return popupMenu;
	}

	public JMenuItem getDeleteItem() {
		if (deleteItem == null)
			deleteItem = new JMenuItem(NoteLabels.bundle.getMessage("Delete"));
		return deleteItem;
	}

	public JMenuItem getPropertiesItem() {
		if (propertiesItem == null)
			propertiesItem = new JMenuItem(NoteLabels.bundle.getMessage("Properties"));
		return propertiesItem;
	}

	public JMenuItem getRedactItem() {
		if (redactItem == null)
			redactItem = new JMenuItem(Messages.bundle.getMessage("Redact"));
		return redactItem;
	}

	public JMenuItem getMarkForRedactionItem() {
		if (markForRedactionItem == null)
			markForRedactionItem = new JMenuItem(NoteLabels.bundle.getMessage("MarkForRedaction"));
		return markForRedactionItem;
	}

	public JMenuItem getSaveAsItem() {
		if (saveAsItem == null)
			saveAsItem = new JMenuItem(Messages.bundle.getMessage("SaveAs"));
		return saveAsItem;
	}

	public JMenuItem getReplaceImageItem() {
		if (replaceImageItem == null)
			replaceImageItem = new JMenuItem(NoteLabels.bundle.getMessage("ReplaceImage") + "...");
		return replaceImageItem;
	}

	public JMenuItem getReloadImageItem() {
		if (reloadImageItem == null)
			reloadImageItem = new JMenuItem(NoteLabels.bundle.getMessage("ReloadImage"));
		return reloadImageItem;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		// Only gates future show calls; a popup already on screen stays open and item enabled
		// states are untouched.
		this.enabled = enabled;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public JMenuItem getCutItem() {
		if (cutItem == null) {
			cutItem = new JMenuItem(Messages.bundle.getMessage("Cut"), new PinIcon(IconLoader.loadIcon(16)));
			// The toolkit's menu shortcut mask makes this Ctrl+X on Windows and Linux and
			// Command+X on macOS; copy and paste below follow the same pattern.
			cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return cutItem;
	}

	public JMenuItem getCopyItem() {
		if (copyItem == null) {
			copyItem = new JMenuItem(Messages.bundle.getMessage("Copy"), new DocumentsIcon(IconLoader.loadIcon(16)));
			copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return copyItem;
	}

	public JMenuItem getPasteItem() {
		if (pasteItem == null) {
			pasteItem = new JMenuItem(Messages.bundle.getMessage("Paste"), new ClipboardIcon(IconLoader.loadIcon(16)));
			pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return pasteItem;
	}

	/**
	 * Kept in a field, like the edit separator, so callers can toggle its visibility together with
	 * the items it divides.
	 */
	public JSeparator getImageSeparator() {
		if (imageSeparator == null)
			imageSeparator = new JPopupMenu.Separator();
		return imageSeparator;
	}

	public JSeparator getEditSeparator() {
		if (editSeparator == null)
			editSeparator = new JPopupMenu.Separator();
		return editSeparator;
	}

	public JMenuItem getLeftItem() {
		if (leftItem == null) {
			// Alignment entries use NamedMenuItem rather than plain JMenuItem because
			// registerItems keys them by getName.
			leftItem = new NamedMenuItem(Messages.bundle.getMessage("Left"), new TextBlocksIcon(IconLoader.loadIcon(16)));
		}
		return leftItem;
	}

	public JMenuItem getRightItem() {
		if (rightItem == null) {
			rightItem = new NamedMenuItem(Messages.bundle.getMessage("Right"), new ScreenIcon(IconLoader.loadIcon(16)));
		}
		return rightItem;
	}

	public JMenuItem getCenterItem() {
		if (centerItem == null) {
			centerItem = new NamedMenuItem(NoteLabels.bundle.getMessage("Center"), new PanelIcon(IconLoader.loadIcon(16)));
		}
		return centerItem;
	}

	public JMenuItem getTopItem() {
		if (topItem == null) {
			topItem = new NamedMenuItem(NoteLabels.bundle.getMessage("Top"), new ColumnsIcon(IconLoader.loadIcon(16)));
		}
		return topItem;
	}

	public JMenuItem getBottomItem() {
		if (bottomItem == null) {
			bottomItem = new NamedMenuItem(NoteLabels.bundle.getMessage("Bottom"), new WindowIcon(IconLoader.loadIcon(16)));
		}
		return bottomItem;
	}

	public JMenuItem getMiddleItem() {
		if (middleItem == null) {
			middleItem = new NamedMenuItem(NoteLabels.bundle.getMessage("Middle"), new LayoutIcon(IconLoader.loadIcon(16)));
		}
		return middleItem;
	}

	public JMenuItem getCenterInPageHorizontallyItem() {
		if (centerInPageHorizontallyItem == null) {
			// The label joins two bundles: the "CenterInPage" text, " - ", then the "Horizontally"
			// text; this item and its vertical twin have no icon.
			centerInPageHorizontallyItem = new NamedMenuItem(
					Messages.bundle.getMessage("CenterInPage") + " - " + NoteLabels.bundle.getMessage("Horizontally"));
		}
		return centerInPageHorizontallyItem;
	}

	public JMenuItem getCenterInPageVerticallyItem() {
		if (centerInPageVerticallyItem == null) {
			centerInPageVerticallyItem = new NamedMenuItem(
					Messages.bundle.getMessage("CenterInPage") + " - " + NoteLabels.bundle.getMessage("Vertically"));
		}
		return centerInPageVerticallyItem;
	}

	public JMenuItem getDistributeHorizontallyItem() {
		if (distributeHorizontallyItem == null) {
			distributeHorizontallyItem = new NamedMenuItem(
					NoteLabels.bundle.getMessage("Distribute") + " - " + NoteLabels.bundle.getMessage("Horizontally"),
					new OrientationIcon(IconLoader.loadIcon(16), false));
		}
		return distributeHorizontallyItem;
	}

	public JMenuItem getDistributeVerticallyItem() {
		if (distributeVerticallyItem == null) {
			distributeVerticallyItem = new NamedMenuItem(
					NoteLabels.bundle.getMessage("Distribute") + " - " + NoteLabels.bundle.getMessage("Vertically"),
					new OrientationIcon(IconLoader.loadIcon(16), true));
		}
		return distributeVerticallyItem;
	}

	public JMenuItem getAlignWidthItem() {
		if (alignWidthItem == null) {
			// AlignIcon is passed true here and false for the height item below; otherwise the two
			// are built alike.
			alignWidthItem = new NamedMenuItem(NoteLabels.bundle.getMessage("AlignWidth"), new AlignIcon(IconLoader.loadIcon(16), true));
		}
		return alignWidthItem;
	}

	public JMenuItem getAlignHeightItem() {
		if (alignHeightItem == null) {
			alignHeightItem = new NamedMenuItem(NoteLabels.bundle.getMessage("AlignHeight"), new AlignIcon(IconLoader.loadIcon(16), false));
		}
		return alignHeightItem;
	}

	public JMenuItem getAlignBothItem() {
		if (alignBothItem == null) {
			alignBothItem = new NamedMenuItem(NoteLabels.bundle.getMessage("AlignBoth"), new GridIcon2(IconLoader.loadIcon(16)));
		}
		return alignBothItem;
	}

	/**
	 * Three separators split the entries into four groups: edge and centre alignment,
	 * distribution, centring in the page, and size matching.
	 */
	public JMenu getAlignmentMenu() {
		if (alignmentMenu == null) {
			alignmentMenu = new JMenu(NoteLabels.bundle.getMessage("Alignment"));
			alignmentMenu.add(getLeftItem());
			alignmentMenu.add(getCenterItem());
			alignmentMenu.add(getRightItem());
			alignmentMenu.add(getTopItem());
			alignmentMenu.add(getMiddleItem());
			alignmentMenu.add(getBottomItem());
			alignmentMenu.addSeparator();
			alignmentMenu.add(getDistributeHorizontallyItem());
			alignmentMenu.add(getDistributeVerticallyItem());
			alignmentMenu.addSeparator();
			alignmentMenu.add(getCenterInPageHorizontallyItem());
			alignmentMenu.add(getCenterInPageVerticallyItem());
			alignmentMenu.addSeparator();
			alignmentMenu.add(getAlignWidthItem());
			alignmentMenu.add(getAlignHeightItem());
			alignmentMenu.add(getAlignBothItem());
		}
		return alignmentMenu;
	}

	/**
	 * Entries appear as front, back, forward, backwards, which differs from the field order; none
	 * of them are registered, so getItem cannot find them.
	 */
	public JMenu getMoveMenu() {
		if (moveMenu == null) {
			moveMenu = new JMenu(NoteLabels.bundle.getMessage("Move"));

			moveMenu.add(getBringToFrontItem());
			moveMenu.add(getSendToBackItem());
			moveMenu.add(getBringForwardItem());
			moveMenu.add(getSendBackwardsItem());

		}
		return moveMenu;
	}

	public JMenuItem getBringToFrontItem() {
		if (bringToFrontItem == null) {
			bringToFrontItem = new NamedMenuItem(NoteLabels.bundle.getMessage("BringToFront"), new LayerIcon(IconLoader.loadIcon(16)));
		}
		return bringToFrontItem;
	}

	public JMenuItem getBringForwardItem() {
		if (bringForwardItem == null) {
			// Same icon class as bring to front, told apart only by the extra true argument.
			bringForwardItem = new NamedMenuItem(NoteLabels.bundle.getMessage("BringForward"), new LayerIcon(IconLoader.loadIcon(16), true));
		}
		return bringForwardItem;
	}

	public JMenuItem getSendToBackItem() {
		if (sendToBackItem == null) {
			sendToBackItem = new NamedMenuItem(NoteLabels.bundle.getMessage("SendToBack"), new SendToBackIcon(IconLoader.loadIcon(16)));
		}
		return sendToBackItem;
	}

	public JMenuItem getSendBackwardsItem() {
		if (sendBackwardsItem == null) {
			sendBackwardsItem = new NamedMenuItem(NoteLabels.bundle.getMessage("SendBackwards"), new FolderIcon(IconLoader.loadIcon(16)));
		}
		return sendBackwardsItem;
	}

	/**
	 * Registers the thirteen alignment entries, each through its getter so the map holds the
	 * cached instances. HashMap.put replaces on an equal key, so two items returning the same name
	 * would leave only the later one reachable, and a null name becomes a single null key.
	 */
	private void registerItems() {
		JMenuItem mi = getBottomItem();
		itemsByName.put(mi.getName(), mi);

		mi = getTopItem();
		itemsByName.put(mi.getName(), mi);

		mi = getRightItem();
		itemsByName.put(mi.getName(), mi);

		mi = getLeftItem();
		itemsByName.put(mi.getName(), mi);

		mi = getAlignBothItem();
		itemsByName.put(mi.getName(), mi);

		mi = getCenterInPageHorizontallyItem();
		itemsByName.put(mi.getName(), mi);

		mi = getAlignHeightItem();
		itemsByName.put(mi.getName(), mi);

		mi = getAlignWidthItem();
		itemsByName.put(mi.getName(), mi);

		mi = getCenterInPageVerticallyItem();
		itemsByName.put(mi.getName(), mi);

		mi = getCenterItem();
		itemsByName.put(mi.getName(), mi);

		mi = getMiddleItem();
		itemsByName.put(mi.getName(), mi);

		mi = getDistributeVerticallyItem();
		itemsByName.put(mi.getName(), mi);

		mi = getDistributeHorizontallyItem();
		itemsByName.put(mi.getName(), mi);

	}

	/**
	 * Returns null for any name not registered, including the clipboard, redaction and move
	 * entries.
	 */
	public JMenuItem getItem(String name) {
		return itemsByName.get(name);
	}
}
