/*
 * Wraps one shared-string item and gives its plain text and its rich-text runs.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.ColorEntry;
import com.solvalio.ooxml.ElementGroup;
import org.xlsx4j.sml.CTRElt;
import org.xlsx4j.sml.CTRst;

import java.util.ArrayList;
import java.util.List;

public class SharedStringItemImpl implements ElementGroup
	{
	private CTRst item;
	
	public SharedStringItemImpl(CTRst item)
		{
		this.item = item;
		}
	
	@Override
	public String getName()
		{
		// Null when the item has no t element; rich text is then read through getItems.
		return item.getT() != null ? item.getT().getValue() : null;
		}

	@Override
	public List<ColorEntry> getItems()
		{
		// A new list of RichTextRunImpl is built on each call; it is null only when the run list
		// itself is null.
		List<CTRElt> runs = item.getR();
		if (runs != null)
			{
			List<ColorEntry> list = new ArrayList<ColorEntry>();
			for (CTRElt run : runs)
				list.add(new RichTextRunImpl(run));
			return list;
			}
		return null;
		}

	}
