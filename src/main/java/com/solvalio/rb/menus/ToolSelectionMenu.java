/*
 * Provides a popup menu of three tool check boxes in which only one can be checked at a time. The
 * constructor creates and groups the items eagerly and selects drag scroll. getPopupMenu builds
 * the menu once, adding the items through the overridable populateMenu. Showing is skipped while
 * the enabled flag is false.
 */
package com.solvalio.rb.menus;

import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.MacPopupMenuListener;
import com.solvalio.rb.icons.BottleIcon;
import com.solvalio.rb.icons.DotsIcon;
import com.solvalio.rb.icons.SearchIcon;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu for choosing between the drag scroll, text selection and zoom tools.
 */

public class ToolSelectionMenu {

	private JCheckBoxMenuItem dragScrollItem;
	private JCheckBoxMenuItem selectTextItem;
	private JCheckBoxMenuItem zoomToolItem;
	/**
	 * Holds the three items; clearSelection goes through it to uncheck all three together.
	 */
	private ButtonGroup toolGroup;

	protected JPopupMenu popupMenu;
	protected boolean enabled = true;
	
	/**
	 * Groups the tool items and selects drag scroll
	 */
	public ToolSelectionMenu() {
		toolGroup = new ButtonGroup();
		toolGroup.add(getDragScrollItem());
		toolGroup.add(getSelectTextItem());
		toolGroup.add(getZoomToolItem());

		// Sets the starting state: drag scroll is checked and the other two tools are not.
		getDragScrollItem().setSelected(true);
	}

	/**
	 * Get the popup menu. Any changes to the look of the menu need to be done
	 * after calling this method as it initializes the menu objects.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			// Checks the enabled flag on every show, so disabling the menu needs no rebuild.
			popupMenu = new JPopupMenu() {
				@Override
				public void show(Component inInvoker, int inX, int inY) {
					if (enabled)
						super.show(inInvoker, inX, inY);
				}
			};

			if (PlatformUtils.isMac())
				popupMenu.addPopupMenuListener(new MacPopupMenuListener());

			// The field is assigned before this call, so populateMenu can add items to it.
			populateMenu(popupMenu);
		}

		return popupMenu;
	}
	
	protected void populateMenu(JPopupMenu inPopupMenu) {
		// Adds to the popupMenu field rather than the parameter; the two refer to the same menu
		// when called from getPopupMenu.
		popupMenu.add(getDragScrollItem());
		popupMenu.add(getSelectTextItem());
		popupMenu.add(getZoomToolItem());
	}

	public JCheckBoxMenuItem getDragScrollItem() {
		if (dragScrollItem == null) {
			// Also run from the constructor, so this item already exists whenever getPopupMenu
			// calls it.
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
	
	public void clearSelection() {
		// After this call no tool is checked, until one of the items is selected again.
		toolGroup.clearSelection();
	}

	public void setEnabled(boolean inEnabled) {
		enabled = inEnabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
