/*
 * Adapts a workbook's sheet entry to SheetInfo.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.SheetInfo;
import org.xlsx4j.sml.Sheet;
import org.xlsx4j.sml.STSheetState;

public class SheetImpl implements SheetInfo
	{
	private Sheet sheet;

	public SheetImpl(Sheet sheet)
		{
		this.sheet = sheet;
		}

	@Override
	public String getName()
		{
		return sheet.getName();
		}

	@Override
	public String getSheetId()
		{
		// Returns the string from Sheet.getId unchanged.
		return sheet.getId();
		}

	@Override
	public boolean isHidden()
		{
		// Hidden and very-hidden both count as hidden; a visible sheet or an absent state gives
		// false.
		STSheetState state = sheet.getState();
		if (state == STSheetState.HIDDEN || state == STSheetState.VERY_HIDDEN)
			return true;
		return false;
		}

	}
