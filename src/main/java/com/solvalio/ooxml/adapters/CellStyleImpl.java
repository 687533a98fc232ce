/*
 * Wraps a named cell style so callers get its name and the index of the format record it points
 * to.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.NamedStyle;
import org.xlsx4j.sml.CTCellStyle;

public class CellStyleImpl implements NamedStyle
	{
	private CTCellStyle style;

	public CellStyleImpl(CTCellStyle style)
		{
		this.style = style;
		}

	@Override
	public String getName()
		{
		return style.getName();
		}

	@Override
	public long getFormatIndex()
		{
		// The xfId is unboxed to the primitive long that the interface requires.
		return style.getXfId();
		}

	}
