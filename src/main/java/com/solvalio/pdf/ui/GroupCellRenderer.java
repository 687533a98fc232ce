package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the list of a GroupedComboBox: group headers in bold, not selectable, and the items of
 * each group indented below their header.
 */
@SuppressWarnings({ "rawtypes", "unchecked", "serial" })
public class GroupCellRenderer implements ListCellRenderer {

	/**
	 * A group of items with its title.
	 */
	public static class GroupHeader {
		private final String title;
		private final List items;

		public GroupHeader(String title, List items) {
			this.title = title;
			// The list is kept as given, not copied.
			this.items = items;
		}

		public String getTitle() {
			return title;
		}

		public List getItems() {
			return items;
		}
	}

	/**
	 * The list entry that shows a group's title.
	 */
	public static class HeaderItem {
		private final String title;

		public HeaderItem(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Selection model of the popup list that skips the header rows: a header is never selected,
	 * the row after it is taken instead.
	 */
	public class GroupSelectionModel extends DefaultListSelectionModel {
		public GroupSelectionModel() {
			setSelectionMode(SINGLE_SELECTION);
		}

		@Override
		public void setSelectionInterval(int index0, int index1) {
			// Only index1 is checked; in single selection mode it is the row asked for.
			if (headerIndices.contains(Integer.valueOf(index1))) {
				int lead = getLeadSelectionIndex();
				// moving up over a header goes to the row above it, otherwise to the row below
				int target = lead > index1 ? index1 - 1 : index1 + 1;
				// With a header at row 3, moving up from row 4 selects row 2 and moving down from
				// row 2 selects row 4; a header at row 0, or two headers in a row, leave the
				// selection as it was.
				if (target < 0 || headerIndices.contains(Integer.valueOf(target)))
					return;
				super.setSelectionInterval(target, target);
				return;
			}
			super.setSelectionInterval(index0, index1);
		}
	}

	private final Vector<Integer> headerIndices = new Vector<Integer>();
	private ListCellRenderer headerRenderer = new DefaultListCellRenderer();
	private ListCellRenderer itemRenderer = new DefaultListCellRenderer();

	/**
	 * @return the list positions of the header rows (kept up to date by GroupedComboBox)
	 */
	public Vector<Integer> getHeaderIndices() {
		return headerIndices;
	}

	public void setHeaderRenderer(ListCellRenderer r) {
		headerRenderer = r;
	}

	public void setItemRenderer(ListCellRenderer r) {
		itemRenderer = r;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof HeaderItem) {
			// Passing false for selected and focus keeps a header from ever looking selected.
			Component c = headerRenderer.getListCellRendererComponent(list, ((HeaderItem) value).getTitle(), index, false, false);
			// The default renderer resets its font from the list on each call, so the bold does
			// not accumulate.
			c.setFont(c.getFont().deriveFont(Font.BOLD));
			return c;
		}
		Component c = itemRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// items are indented below their header; the closed combo (index -1) shows them flush
		if (c instanceof JLabel && index >= 0 && !headerIndices.isEmpty())
			((JComponent) c).setBorder(BorderFactory.createEmptyBorder(0, ThemeSettings.scale(12), 0, 0));
		return c;
	}
}
