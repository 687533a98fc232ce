/*
 * Adapts a DrawingML system colour and exposes only its last computed colour.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.ColorValue;
import com.solvalio.ooxml.SystemColor;
import org.docx4j.dml.CTSystemColor;

public class SystemColorImpl implements SystemColor
	{
	private CTSystemColor color;

	public SystemColorImpl(CTSystemColor color)
		{
		this.color = color;
		}

	@Override
	public ColorValue getLastColor()
		{
		byte[] lastClr = color.getLastClr();
		// Null without lastClr; an array whose length is not three is handled by RgbColorImpl's
		// constructor.
		if (lastClr != null)
			return new RgbColorImpl(lastClr);
		return null;
		}

	}
