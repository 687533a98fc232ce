/*
 * Builds a popup menu of attachment actions on first request and reuses it afterwards. Each item
 * is created lazily by its getter with a localized label. The getters return the same instances
 * that the menu holds, so listeners attached through a getter act on the shown items. The extended
 * flag, set once in the constructor, decides whether the add, edit-description, convert and delete
 * items follow the three open/save items.
 */
package com.solvalio.rb.menus;

import com.solvalio.pdf.io.Messages;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class AttachmentPopupMenu {
	/**
	 * Read only when the menu is first built, so it must be set through the constructor before
	 * getPopupMenu is called.
	 */
	private boolean extended = false;
	
	private JPopupMenu popupMenu;
	
	private JMenuItem openItem;
	private JMenuItem saveItem;
	private JMenuItem saveAllItem;
	private JMenuItem deleteItem;
	private JMenuItem addItem;
	private JMenuItem editDescriptionItem;
	private JMenuItem convertItem;
	
	
	public AttachmentPopupMenu (boolean inExtendedMenu) {
		extended = inExtendedMenu;
	}

	public JPopupMenu getPopupMenu () {
		// The menu is built once and cached, so later calls return the same menu with the same
		// item set.
		if(popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getOpenItem());
			popupMenu.add(getSaveItem());
			popupMenu.add(getSaveAllItem());
			
			// With the flag off, the four extra items are never added to the menu, but their
			// getters can still create them on demand.
			if (extended) {
				popupMenu.add(getAddItem());
				popupMenu.add(getEditDescriptionItem());
				popupMenu.add(getConvertItem());
				popupMenu.add(getDeleteItem());
			}
		}
		
		return popupMenu;
	}
	
	/*
	 * Getters for each of the menu Items
	 */
	
	public JMenuItem getSaveAllItem() {
		// Lazily created, so repeated calls return one shared item with the SaveAllAttachments
		// label.
		if(saveAllItem == null) { 
			saveAllItem = new JMenuItem(Messages.resources.getString("SaveAllAttachments"));
		}
		return saveAllItem;
	}
	
	public JMenuItem getOpenItem() {
		if(openItem == null) {
			openItem = new JMenuItem(Messages.resources.getString("OpenAttachment"));
		}
		return openItem;
	}

	public JMenuItem getSaveItem() {
		if(saveItem == null) {
			saveItem = new JMenuItem(Messages.resources.getString("SaveAttachment"));
		}
		return saveItem;
	}
	
	public JMenuItem getDeleteItem() {
		if(deleteItem == null) {
			deleteItem = new JMenuItem(Messages.resources.getString("DeleteAttachment"));
		}
		return deleteItem;
	}
	
	public JMenuItem getAddItem() {
		if(addItem == null) {
			addItem = new JMenuItem(Messages.resources.getString("AddAttachment"));
		}
		return addItem;
	}
	
	public JMenuItem getEditDescriptionItem() {
		if(editDescriptionItem == null) {
			editDescriptionItem = new JMenuItem(Messages.resources.getString("EditDescription"));
		}
		return editDescriptionItem;
	}
	
	public JMenuItem getConvertItem() {
		if(convertItem == null) {
			convertItem = new JMenuItem(Messages.resources.getString("ConvertToPDF"));
		}
		return convertItem;
	}	

}
