/*
 * Adapts a parsed border-properties element to BorderInfo, reading its colour and style from the
 * wrapped object on each call.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.BorderInfo;
import com.solvalio.ooxml.Color2;
import org.xlsx4j.sml.CTBorderPr;
import org.xlsx4j.sml.STBorderStyle;

public class BorderImpl implements BorderInfo
	{
	private CTBorderPr border;

	public BorderImpl(CTBorderPr border)
		{
		this.border = border;
		}

	@Override
	public Color2 getColor()
		{
		// A missing colour gives null rather than a wrapper, and each call with a colour builds a
		// new ColorImpl.
		if (border.getColor() != null)
			return new ColorImpl(border.getColor());
		return null;
		}

	@Override
	public String getStyle()
		{
		// With no style set, the string "none" is returned, so this getter never gives null.
		STBorderStyle style = border.getStyle();
		if (style != null)
			return style.value();
		return "none";
		}

	}
