/*
 * Forwards each Color2 query to the wrapped colour element unchanged, so absent attributes come
 * back as null from the boxed getters.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.Color2;
import org.xlsx4j.sml.CTColor;

public class ColorImpl implements Color2
	{
	private CTColor color;

	public ColorImpl(CTColor color)
		{
		this.color = color;
		}

	@Override
	public Long getIndexed()
		{
		return color.getIndexed();
		}

	@Override
	public Boolean isAuto()
		{
		return color.isAuto();
		}

	@Override
	public byte[] getRgb()
		{
		return color.getRgb();
		}

	@Override
	public Long getTheme()
		{
		return color.getTheme();
		}

	@Override
	public double getTint()
		{
		// The tint is returned as a primitive double.
		return color.getTint();
		}

	}
