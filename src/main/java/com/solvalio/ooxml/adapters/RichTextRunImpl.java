/*
 * Wraps one rich-text run of a shared string and gives its text and its run properties.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.ColorEntry;
import com.solvalio.ooxml.ColorSchemeEntry;
import org.xlsx4j.sml.CTRElt;
import org.xlsx4j.sml.CTRPrElt;

import java.util.List;

import javax.xml.bind.JAXBElement;

public class RichTextRunImpl implements ColorEntry
	{
	private CTRElt run;

	public RichTextRunImpl(CTRElt run)
		{
		this.run = run;
		}

	@Override
	public String getName()
		{
		// Null when the run has no text element.
		return run.getT() != null ? run.getT().getValue() : null;
		}

	@Override
	public ColorSchemeEntry getColorRef()
		{
		// Without run properties, a FontAdapter built with no list is returned, so this getter
		// never gives null.
		CTRPrElt rPr = run.getRPr();
		if (rPr != null)
			{
			List<JAXBElement<?>> font = rPr.getRFontOrCharsetOrFamily();
			return new FontAdapter(font);
			}
		return new FontAdapter();
		}

	@Override
	public String toString()
		{
		return getName();
		}
	}
