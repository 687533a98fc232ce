package com.solvalio.pdf.ui;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List renderer for choice options that have two texts each (for example the export value and the
 * display text of a list box option): a row shows its value, and its tooltip is the option's other
 * text when that differs.
 */
@SuppressWarnings("serial")
public class TooltipListCellRenderer extends DefaultListCellRenderer {
	private List<?> labels;
	private List<String> toolTips;

	public TooltipListCellRenderer(List<?> labels, List<String> toolTips) {
		setOptions(labels, toolTips);
	}

	/**
	 * Replaces the options.
	 *
	 * @param labels   the values the rows show, in option order
	 * @param toolTips the second text of each option, in the same order
	 */
	public void setOptions(List<?> labels, List<String> toolTips) {
		// The lists are held by reference. Later changes to them show on the next repaint.
		this.labels = labels;
		this.toolTips = toolTips;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String tip = null;
		if (labels != null && toolTips != null) {
			// The option is found by value first. When the value is not among the labels, the row
			// index is used if it lies within the labels.
			int option = labels.indexOf(value);
			if (option < 0 && index >= 0 && index < labels.size())
				option = index;
			if (option >= 0 && option < toolTips.size()) {
				String other = toolTips.get(option);
				// No tooltip is shown when the other text is missing or equals the text the row
				// shows.
				if (other != null && !other.equals(String.valueOf(value)))
					tip = other;
			}
		}
		// Set on every call, even to null. The renderer component is shared by all rows and would
		// otherwise keep the previous row's tooltip.
		setToolTipText(tip);
		return c;
	}
}
