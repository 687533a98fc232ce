/*
 * Exposes an xlsx4j Col through the Column interface, casting its min and max to int and returning
 * the width Double as it is.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.Column;
import org.xlsx4j.sml.Col;

public class ColumnAdapter implements Column
{
	private Col column;

	public ColumnAdapter(Col column)
	{
		this.column = column;
	}

	@Override
	public int getMin()
	{
		return (int)column.getMin();
	}

	@Override
	public int getMax()
	{
		return (int)column.getMax();
	}

	@Override
	public Double getWidth()
	{
		return column.getWidth();
	}
}
