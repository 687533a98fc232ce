package com.solvalio.pdf.ui;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The look given to the viewer's multi-line text fields: the font of single-line fields (instead
 * of the monospaced font some look and feels give text areas), the theme's text colours and a
 * small margin.
 */
public final class TextAreaDefaults {

	private TextAreaDefaults() {
	}

	public static void apply(JTextArea area) {
		Font font = UIManager.getFont("TextField.font"); //$NON-NLS-1$
		// Without a TextField.font entry the area keeps its own font.
		if (font != null)
			area.setFont(font);
		ThemeSettings.applyTheme(area);
		// A 2 pixel margin scaled, for example, by 1.5 gives 3 pixels.
		int m = ThemeSettings.scale(2);
		area.setMargin(new Insets(m, m, m, m));
	}
}
