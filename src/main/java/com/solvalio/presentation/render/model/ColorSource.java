package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.NameResolver;

import java.awt.Color;

/**
 * Resolves colors from a specified source.
 */
public interface ColorSource {
	/**
	 * @param theme
	 * @param resources
	 * @return
	 */
	public Color resolveColor(ColorScheme theme, NameResolver resources);

	/**
	 * @param scheme
	 * @return
	 */
	public String resolveText(ColorScheme scheme);
}
