/*
 * Builds a page context menu with copy and open-link actions, each followed by a separator. Three
 * mutually exclusive tool check boxes follow. The constructor creates the tool items eagerly,
 * groups them and selects drag scroll. getPopupMenu later assembles all items into one cached
 * menu. Getters return the same instances the menu holds, so callers can hide, enable or relabel
 * items after the menu is built. The enabled flag suppresses showing without rebuilding.
 */
package com.solvalio.rb.menus;

import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.MacPopupMenuListener;
import com.solvalio.rb.icons.BottleIcon;
import com.solvalio.rb.icons.DocumentsIcon;
import com.solvalio.rb.icons.DotsIcon;
import com.solvalio.rb.icons.GlobeIcon;
import com.solvalio.rb.icons.SearchIcon;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Context menu with copy, open link and tool selection items.
 */

public class PageContextMenu {

	private JMenuItem copyItem;
	private JSeparator copySeparator;
	private JMenuItem openLinkItem;
	private JSeparator openLinkSeparator;
	private JCheckBoxMenuItem dragScrollItem;
	private JCheckBoxMenuItem selectTextItem;
	private JCheckBoxMenuItem zoomToolItem;
	/**
	 * Holds the three tool items, so selecting one deselects the other two.
	 */
	private ButtonGroup toolGroup;

	protected JPopupMenu popupMenu;
	protected boolean enabled = true;
	
	/**
	 * Groups the tool items and selects drag scroll
	 */
	public PageContextMenu() {
		// The tool getters run here, so those items exist before the menu does. The copy and link
		// items stay uncreated until getPopupMenu or their own getters run.
		toolGroup = new ButtonGroup();
		toolGroup.add(getDragScrollItem());
		toolGroup.add(getSelectTextItem());
		toolGroup.add(getZoomToolItem());

		// Gives the group a starting selection, so exactly one tool is checked until the group is
		// changed.
		getDragScrollItem().setSelected(true);
	}

	/**
	 * Get the popup menu. Any changes to the look of the menu need to be done
	 * after calling this method as it initializes the menu objects.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			// Overrides show so a disabled menu silently stays hidden when triggered.
			popupMenu = new JPopupMenu() {
				@Override
				public void show(Component inInvoker, int inX, int inY) {
					if (enabled)
						super.show(inInvoker, inX, inY);
				}
			};

			if (PlatformUtils.isMac())
				popupMenu.addPopupMenuListener(new MacPopupMenuListener());

			// The order here fixes the on-screen layout: copy, separator, open link, separator,
			// then the three tool items.
			popupMenu.add(getCopyItem());
			popupMenu.add(getCopySeparator());
			popupMenu.add(getOpenLinkItem());
			popupMenu.add(getOpenLinkSeparator());
			popupMenu.add(getDragScrollItem());
			popupMenu.add(getSelectTextItem());
			popupMenu.add(getZoomToolItem());
		}

		return popupMenu;
	}

	/**
	 * Returned separately so the exact separator instance in the menu can be reached along with
	 * its item.
	 */
	public JSeparator getCopySeparator() {
		if (copySeparator == null) {
			copySeparator = new JPopupMenu.Separator();
		}

		return copySeparator;
	}

	public JSeparator getOpenLinkSeparator() {
		if (openLinkSeparator == null) {
			openLinkSeparator = new JPopupMenu.Separator();
		}

		return openLinkSeparator;
	}

	public JMenuItem getCopyItem() {
		if (copyItem == null) {
			copyItem = new JMenuItem(Messages.resources.getString("CopytoClipboard"), new DocumentsIcon(IconLoader.scaleIconSize(16)));
			// The menu shortcut mask follows the platform's default toolkit, so the accelerator is
			// C with that platform's menu modifier.
			copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		return copyItem;
	}

	public JMenuItem getOpenLinkItem() {
		if (openLinkItem == null) {
			// Unlike the copy item, this item gets no accelerator.
			openLinkItem = new JMenuItem(Messages.resources.getString("OpenLink"), new GlobeIcon(IconLoader.scaleIconSize(16)));
		}
		return openLinkItem;
	}

	public JCheckBoxMenuItem getDragScrollItem() {
		if (dragScrollItem == null) {
			// The icon size goes through IconLoader.scaleIconSize from a base of 16, as for every
			// icon in this menu.
			dragScrollItem = new JCheckBoxMenuItem(Messages.resources.getString("DragScrollPage"), new BottleIcon(IconLoader.scaleIconSize(16)));
		}

		return dragScrollItem;
	}

	public JCheckBoxMenuItem getSelectTextItem() {
		if (selectTextItem == null) {
			selectTextItem = new JCheckBoxMenuItem(Messages.resources.getString("SelectText"), new DotsIcon(IconLoader.scaleIconSize(16)));
		}

		return selectTextItem;
	}

	public JCheckBoxMenuItem getZoomToolItem() {
		if (zoomToolItem == null) {
			zoomToolItem = new JCheckBoxMenuItem(Messages.resources.getString("ZoomTool"), new SearchIcon(IconLoader.scaleIconSize(16)));
		}

		return zoomToolItem;
	}

	public void setEnabled(boolean inEnabled) {
		// The flag is checked only when the menu shows, so it can change before or after the menu
		// is built.
		enabled = inEnabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
