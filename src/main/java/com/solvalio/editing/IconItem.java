/*
 * Pairs a required non-null value with a label and an icon; equality compares only the values, and
 * toString returns the label.
 */
package com.solvalio.editing;

import javax.swing.Icon;

public class IconItem {
	private Icon icon;

	private Object value;

	private String label;

	public IconItem(Object value, String label, Icon icon) {
		// A null value is rejected because equals calls methods on the value.
		if (value == null)
			throw new IllegalArgumentException("null value not permitted"); //$NON-NLS-1$
		this.value = value;
		this.label = label;
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

	public Object getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	@Override
    public boolean equals(Object o) {
		if (o instanceof IconItem) {
			return value.equals(((IconItem) o).value);
		}
		return false;
	}

	@Override
	public String toString() {
		return label;
	}
}
