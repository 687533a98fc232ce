package com.solvalio.pdf.ui;

import java.util.List;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Combo box whose items are grouped under non-selectable header rows; header positions are
 * recorded in the renderer so it can draw and skip them.
 */
public class GroupedComboBox extends JComboBox {
	private GroupCellRenderer renderer = new GroupCellRenderer();
	
	public GroupedComboBox() {
		setRenderer(renderer);
		setModel(new GroupComboModel());

		// Depends on the popup list existing; getPopupList returns null when the UI's first
		// accessible child is not a BasicComboPopup.
		getPopupList().setSelectionModel(renderer.new GroupSelectionModel());

		//	prevent selection of a header item
		setSelectedIndex(-1);
		
		// Captured before replacement so the wrapper can delegate to the default key matching.
		final KeySelectionManager defaultManager = getKeySelectionManager();
		setKeySelectionManager(new KeySelectionManager() {
			@Override
			public int selectionForKey(char key, ComboBoxModel evt) {
				int next = defaultManager.selectionForKey(key, evt);
				// A key match that lands on a header yields -1, so typing never selects a header.
				if (next == -1 || !(getItemAt(next) instanceof GroupCellRenderer.HeaderItem)) return next;
				
				return -1;
			}
		});
	}
	
	/**
	 * Model that redirects any attempt to select a header to a neighbouring item.
	 */
	public class GroupComboModel extends DefaultComboBoxModel {
		@Override
		public void setSelectedItem(Object anObject) {
			//	you can't select a header item.  Therefore if the user tries to do it
			//	select the next or previous item, depending on the current selection
			if (anObject instanceof GroupCellRenderer.HeaderItem) {
				// Comparing the old index to the header's index infers the direction of travel:
				// moving up picks the item above, otherwise the item below.
				int currentSelection = getSelectedIndex();
				int newSelectionIndex = getIndexOf(anObject);								
				if (currentSelection > newSelectionIndex) {
					//	they are probably trying to navigate up the list.  select the previous item
					//	if it exists
					if (newSelectionIndex > 0) setSelectedItem(getElementAt(newSelectionIndex - 1));
				} else if (getSize() + 1 > newSelectionIndex) {
					//	they are probably trying to navigate down the list.  select the next item
					setSelectedItem(getElementAt(newSelectionIndex + 1));
				}
			} else {
				super.setSelectedItem(anObject);
			}
		}
	}
	
	public void addGroup(GroupCellRenderer.GroupHeader header) {
		// Index is taken before the header is added, so it is the header's own position, e.g. 4
		// items already present gives index 4.
		renderer.getHeaderIndices().add(getItemCount());
		this.addItem(new GroupCellRenderer.HeaderItem(header.getTitle()));
		List items = header.getItems();
		for (int i = 0; i < items.size(); i++) {
			addItem(items.get(i));
		}

		//  don't allow the header item to be selected
		setSelectedIndex(-1);
	}
	
	private JList getPopupList() {
		Accessible c = getUI().getAccessibleChild(this, 0);
		
		//	the accessible child is not always a BasicComboPopup
		if (c instanceof BasicComboPopup) {
			return ((BasicComboPopup) c).getList();
		}
		return null;		
	}
	
	/**
	 * Header indices are cleared along with the items because they are positions into this item
	 * list.
	 */
	public void clearGroups() {
		renderer.getHeaderIndices().clear();
		this.removeAllItems();
	}
	
	public void setHeaderRenderer(ListCellRenderer r) {
		renderer.setHeaderRenderer(r);
	}
	
	public void setItemRenderer(ListCellRenderer r) {
		renderer.setItemRenderer(r);
	}

}
