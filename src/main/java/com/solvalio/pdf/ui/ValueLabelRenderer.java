package com.solvalio.pdf.ui;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each value of a list or combo box under its own label: the label at the index of the value
 * in the value list. A value without a label is shown as itself.
 */
public class ValueLabelRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	private final List<?> values;
	private final List<?> labels;

	public ValueLabelRenderer(List<?> values, List<?> labels) {
		this.values = values;
		this.labels = labels;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Object shown = value;
		// The value is found with equals. With duplicate values, the first one's label is used. A
		// missing or null label leaves the value shown as itself.
		int i = values.indexOf(value);
		if (i >= 0 && i < labels.size() && labels.get(i) != null) {
			shown = labels.get(i);
		}
		// The label is passed as the value, so the default renderer shows its toString.
		return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
	}
}
