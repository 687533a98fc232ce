/*
 * Adapts a worksheet row, exposing its number, its height, two thick-border flags and its cells
 * wrapped as CellAdapter objects.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.Cell;
import com.solvalio.ooxml.ShapeInfo;
import org.xlsx4j.sml.Row;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.List;

public class RowImpl implements ShapeInfo
	{
	private Row row;
	/**
	 * Built on the first getItems call and reused afterwards, so cells added to the row later are
	 * not seen.
	 */
	private List<Cell> cells;

	public RowImpl(Row row)
		{
		this.row = row;
		}

	@Override
	public int getCount()
		{
		Long r = row.getR();
		// The r attribute is narrowed with intValue.
		if (r != null)
			return r.intValue();
		// When r is absent, the exception goes to rethrowIfDev and, if that returns, -1 is given.
		LicenseValidator.rethrowIfDev(new RuntimeException("xsd spec says this is optional, but not sure that's ever really allowed (maybe if some other property is set to a particular value??)"));
		return -1;
		}

	@Override
	public List<Cell> getItems()
		{
		if (cells == null)
			{
			cells = new ArrayList<>();
			List<org.xlsx4j.sml.Cell> cellList = row.getC();
			if (cellList != null)
				{
				for (org.xlsx4j.sml.Cell cell : cellList)
					cells.add(new CellAdapter(cell));
				}
			}
		return cells;
		}

	@Override
	public Double getWeight()
		{
		return row.getHt();
		}

	@Override
	public boolean isEnabled()
		{
		// isEnabled reports the row's thickBot flag and isLocked reports its thickTop flag.
		return row.isThickBot();
		}

	@Override
	public boolean isLocked()
		{
		return row.isThickTop();
		}
	}
