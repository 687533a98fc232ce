/*
 * Maps print options onto VisibilityFlags.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.VisibilityFlags;
import org.xlsx4j.sml.CTPrintOptions;

public class PrintOptionsImpl implements VisibilityFlags
	{
	private CTPrintOptions options;

	public PrintOptionsImpl(CTPrintOptions options)
		{
		this.options = options;
		}

	@Override
	public boolean isRepeating()
		{
		// True only when gridLines is true and isGridLinesSet also reports true.
		if (options.isGridLines() && options.isGridLinesSet())
			return true;
		return false;
		}

	@Override
	public boolean isFixed()
		{
		// Reports the horizontalCentered print option.
		return options.isHorizontalCentered();
		}
	}
