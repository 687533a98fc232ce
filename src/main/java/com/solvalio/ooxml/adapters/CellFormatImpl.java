/*
 * Exposes a cell-format record through CellFormat by reading its ids and alignment straight from
 * the wrapped object. Nothing is cached, so edits to the record show up on the next call.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.CellFormat;
import org.xlsx4j.sml.CTCellAlignment;
import org.xlsx4j.sml.CTXf;
import org.xlsx4j.sml.STHorizontalAlignment;

public class CellFormatImpl implements CellFormat
	{
	private CTXf xf;

	public CellFormatImpl(CTXf xf)
		{
		this.xf = xf;
		}

	/**
	 * Ids are passed through as boxed Longs and may be null when the attribute is absent.
	 */
	@Override
	public Long getFontId()
		{
		return xf.getFontId();
		}

	@Override
	public Long getFillId()
		{
		return xf.getFillId();
		}

	@Override
	public Long getBorderId()
		{
		return xf.getBorderId();
		}

	@Override
	public String getHorizontalAlignment()
	{
		// A missing alignment element and a missing horizontal value both give null; otherwise the
		// enum's XML string from value() is returned.
		CTCellAlignment alignment = xf.getAlignment();
		if (alignment != null)
		{
			STHorizontalAlignment horizontal = alignment.getHorizontal();
			if (horizontal != null)
			{
				return horizontal.value();
			}
		}
		return null;
	}
	@Override
	public Long getNumFormatId()
		{
		return xf.getNumFmtId();
		}

	@Override
	public Boolean isWrapText()
		{
		// Null when the format has no alignment element; otherwise whatever the alignment reports.
		CTCellAlignment alignment = xf.getAlignment();
		if (alignment != null)
			return alignment.isWrapText();
		return null;
		}

	@Override
	public Long getIndent()
		{
		CTCellAlignment alignment = xf.getAlignment();
		if (alignment != null)
			return alignment.getIndent();
		return null;
		}
	}
