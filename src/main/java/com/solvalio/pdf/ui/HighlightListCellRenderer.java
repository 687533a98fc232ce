package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.DisplayColors;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.font3.FontBase2;

import java.awt.Component;
import java.util.List;

import javax.swing.JList;

/**
 * List renderer that applies optional font settings and theme colors, then selection colors.
 */
public class HighlightListCellRenderer extends TooltipListCellRenderer {

	private FontBase2 fontSettings = null;

	public HighlightListCellRenderer (List<?> labels,
			List<String> toolTips, FontBase2 fontSettings) {
		super(labels, toolTips);
		this.fontSettings = fontSettings;
	}

	/**
	 * This method builds a list cell renderer so that the objects in
	 * that list can be displayed correctly
	 * 
	 * @param list
	 *            - the passed in list component
	 * @param value
	 *            - the value
	 * @param index
	 *            - index into list
	 * @param isSelected
	 *            - is it selected
	 * @param cellHasFocus
	 *            - has focus
	 * @return Component - the component to render
	 */
	@Override
	public Component getListCellRendererComponent (JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		Component label = super
				.getListCellRendererComponent (list, value, index, isSelected,
						cellHasFocus);
		
		// The font is derived at the cell's current size. With no font settings, the superclass
		// font is kept.
		if (fontSettings != null) {
			label.setFont (ThemeSettings.deriveFont (fontSettings,
					label.getFont().getSize2D(),
					label.getFont()));
		}
		
		// The color mode wins over the combo box colors. If neither applies, the superclass colors
		// stay.
		if (DisplayColors.isActive()) {
			label.setBackground (DisplayColors.getBackgroundColor().getColor());
			label.setForeground (DisplayColors.getTextColor().getColor());
		} else if (PlatformUtils.getComboBox() != null) {
			label.setBackground (PlatformUtils.getComboBox().getBackground ());
			label.setForeground (PlatformUtils.getComboBox().getForeground ());
		}
		
		// Applied last so the selection colors override every theme color set above.
		if (isSelected) {
			label.setBackground (WidgetComponent.highlightColor);
			label.setForeground (WidgetComponent.whiteColor);
		}
		
		return label;
	}
	
	public void setFontSettings(FontBase2 fontSettings) {
		this.fontSettings = fontSettings;
	}

}
