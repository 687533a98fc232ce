package com.solvalio.pdf.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.solvalio.pdf.form.field.FieldAppearance;

/**
 * Renderer of a combo box form field: shows each export value under its caption (the display value
 * at the same index), in the font and text color of the field's appearance.
 */
public class ComboRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	private List values;
	private List captions;
	private FieldAppearance appearance;

	public ComboRenderer(List values, List captions, FieldAppearance appearance) {
		this.values = values;
		this.captions = captions;
		this.appearance = appearance;
	}

	/**
	 * Replaces the export values and their captions, e.g. after the field's options changed.
	 */
	public void setItems(List values, List captions) {
		this.values = values;
		this.captions = captions;
	}

	public void setAppearance(FieldAppearance appearance) {
		this.appearance = appearance;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Object shown = value;
		if (values != null && captions != null) {
			// indexOf finds the first match, so duplicate export values all show the caption of
			// the first one.
			int i = values.indexOf(value);
			// When there is no caption at that index, or it is null, the export value itself is
			// shown.
			if (i >= 0 && i < captions.size() && captions.get(i) != null) {
				shown = captions.get(i);
			}
		}
		Component c = super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
		if (appearance != null) {
			c.setFont(ThemeSettings.deriveFont(appearance.getAppearance(), appearance.getFontSize(), list.getFont()));
			Paint p = appearance.getFillColor();
			// Selected rows keep the list's selection colours, and a fill that is not a plain
			// Color is ignored; set after super so it overrides the list's colour.
			if (!isSelected && p instanceof Color) {
				c.setForeground((Color) p);
			}
		}
		return c;
	}
}
