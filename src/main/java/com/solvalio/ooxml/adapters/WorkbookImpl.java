/*
 * Reads a workbook's sheet list and print-area definitions for StyleSheet2, building new lists on
 * every call.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.SheetInfo;
import com.solvalio.ooxml.StyleSheet2;
import org.xlsx4j.sml.CTDefinedName;
import org.xlsx4j.sml.DefinedNames;
import org.xlsx4j.sml.Sheet;
import org.xlsx4j.sml.Sheets;
import org.xlsx4j.sml.Workbook;

import java.util.ArrayList;
import java.util.List;

public class WorkbookImpl implements StyleSheet2
	{
	private Workbook workbook;

	public WorkbookImpl(Workbook workbook)
		{
		this.workbook = workbook;
		}

	@Override
	public List<SheetInfo> getParagraphs()
		{
		// The returned list is never null, because an absent sheets element gives an empty list.
		List<SheetInfo> list = new ArrayList<>();
		Sheets sheets = workbook.getSheets();
		if (sheets != null)
			{
			for (Sheet sheet : sheets.getSheet())
				list.add(new SheetImpl(sheet));
			return list;
			}
		return list;
		}

	@Override
	public List<String> getNames()
		{
		// Only defined names exactly equal to _xlnm.Print_Area with a non-blank value are kept.
		// The comparison is case-sensitive, and values are added untrimmed. For example, a value
		// of three spaces trims to length 0 and is skipped.
		List<String> list = new ArrayList<>();
		DefinedNames definedNames = workbook.getDefinedNames();
		if (definedNames != null)
			{
			for (CTDefinedName name : definedNames.getDefinedName())
				{
				String nameText = name.getName();
				if (nameText != null && nameText.equals("_xlnm.Print_Area"))
					{
					String value = name.getValue();
					if (value != null && value.trim().length() > 0)
						list.add(value);
					}
				}
			return list;
			}
		return list;
		}

	}
