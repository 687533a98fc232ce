/*
 * Adapts a pattern fill to Fill and exposes only its foreground colour.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.Fill;
import org.xlsx4j.sml.CTColor;
import org.xlsx4j.sml.CTPatternFill;

public class FillImpl implements Fill
	{
	private CTPatternFill pattern;

	public FillImpl(CTPatternFill pattern)
		{
		this.pattern = pattern;
		}

	@Override
	public Color2 getForegroundColor()
		{
		// No foreground colour yields null; otherwise a new ColorImpl is built on each call.
		CTColor fgColor = pattern.getFgColor();
		if (fgColor != null)
			return new ColorImpl(fgColor);
		return null;
		}

	}
