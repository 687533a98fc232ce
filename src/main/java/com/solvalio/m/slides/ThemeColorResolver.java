/*
 * Implements ColorScheme over a PartResolver. A named colour is looked up as a scheme colour and
 * converted to a java.awt.Color, and theme names are resolved as fonts. The default and
 * index-based colour queries all return null.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.ooxml.ColorSpec;
import com.solvalio.ooxml.ColorValue;
import com.solvalio.ooxml.SystemColor;
import com.solvalio.presentation.render.model.PartResolver;

import java.awt.Color;

public class ThemeColorResolver implements ColorScheme {

	private PartResolver source;

	public ThemeColorResolver(PartResolver source) {
		this.source = source;
	}
	
	@Override
	public Color getColorByName(String name) {
		ColorSpec spec = source.getSchemeColor(name);
		if (spec == null)
			return null;
		// An sRGB value takes priority. Only when it is absent is the system colour's last colour
		// used, and if neither exists the result is null.
		ColorValue value = spec.getSrgbColor();
		if (value == null) {
			SystemColor system = spec.getSystemColor();
			if (system != null) 
				value = system.getLastColor();
		}
		if (value != null)
			return new Color(value.getRed(), value.getGreen(), value.getBlue());
		return null;
	}

	@Override
	public Color getDefaultColor() {
		return null;
	}

	@Override
	public Color getColorAt(int index) {
		return null;
	}

	@Override
	public Color getThemeColor(int index) {
		return null;
	}

	@Override
	public String getThemeName(String name) {
		return source.resolveFont(name);
	}
}
