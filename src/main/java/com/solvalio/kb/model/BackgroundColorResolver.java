/*
 * Supplies a cell background colour from fill information by taking the pattern fill's foreground
 * colour and resolving it against the style provider through ResolvedColor. getColor returns null
 * when there is no pattern fill or the fill has no foreground colour.
 */
package com.solvalio.kb.model;

import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.Fill;
import com.solvalio.ooxml.FillInfo;
import com.solvalio.ooxml.ResolvedColor;
import com.solvalio.sheet.BackgroundColorProvider;
import com.solvalio.sheet.StyleProvider;

import java.awt.Color;

public class BackgroundColorResolver implements BackgroundColorProvider {
	private FillInfo shading;
	private StyleProvider colorContext;
	
	public BackgroundColorResolver(FillInfo shading, StyleProvider colorContext) {
		this.shading = shading;
		this.colorContext = colorContext;
	}
	
	@Override
	public Color getColor() {
		Fill fill = shading.getPatternFill();
		if (fill != null) {
			Color2 ooxmlcolor = fill.getForegroundColor();
			if (ooxmlcolor != null) {
				return new ResolvedColor(ooxmlcolor, colorContext).getColor();
			}
		}
		return null;
	}
}
