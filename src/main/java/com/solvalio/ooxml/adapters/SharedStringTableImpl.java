/*
 * Gives indexed access to the items of a shared-strings table and wraps each item in
 * SharedStringItemImpl on demand.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.ElementGroup;
import com.solvalio.ooxml.SharedStringTable;
import org.xlsx4j.sml.CTRst;
import org.xlsx4j.sml.CTSst;

import java.util.List;

public class SharedStringTableImpl implements SharedStringTable
	{
	private CTSst table;

	public SharedStringTableImpl(CTSst table)
		{
		this.table = table;
		}

	@Override
	public ElementGroup getSharedString(int i)
		{
		List<CTRst> items = table.getSi();
		// Indexes at or past the end throw IllegalArgumentException; with 3 items, i = 3 fails,
		// while a negative index falls through to List.get.
		if (i >= items.size())
			throw new IllegalArgumentException();
		CTRst item = items.get(i);
		return new SharedStringItemImpl(item);
		}

	@Override
	public int getCount()
		{
		return table.getSi().size();
		}

	}
