/*
 * Exposes a docx4j theme colour scheme through the ColorScheme interface. Each of the twelve
 * getters reads one slot (dark 1 and 2, light 1 and 2, accents 1 to 6, hyperlink and followed
 * hyperlink) and wraps it in a new ColorAdapter. A getter returns null when its slot is absent, so
 * callers must check for null. Nothing is cached, so repeated calls give distinct adapter objects.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.ColorSpec;
import com.solvalio.ooxml.ColorScheme;
import org.docx4j.dml.CTColor;
import org.docx4j.dml.CTColorScheme;

public class ThemeColorSchemeAdapter implements ColorScheme
{
	private CTColorScheme colorScheme;

	/**
	 * The scheme must be non-null, because every getter dereferences it without a check.
	 */
	public ThemeColorSchemeAdapter(CTColorScheme colorScheme)
	{
		this.colorScheme = colorScheme;
	}

	@Override
	public ColorSpec getDark1()
	{
		CTColor dk1 = colorScheme.getDk1();
		// An absent dk1 gives null rather than an adapter around nothing, and every other getter
		// repeats this check.
		if (dk1 != null)
			return new ColorAdapter(dk1);
		return null;
	}

	@Override
	public ColorSpec getDark2()
	{
		CTColor dk2 = colorScheme.getDk2();
		if (dk2 != null)
			return new ColorAdapter(dk2);
		return null;
	}

	@Override
	public ColorSpec getLight1()
	{
		CTColor lt1 = colorScheme.getLt1();
		if (lt1 != null)
			return new ColorAdapter(lt1);
		return null;
	}

	@Override
	public ColorSpec getLight2()
	{
		CTColor lt2 = colorScheme.getLt2();
		if (lt2 != null)
			return new ColorAdapter(lt2);
		return null;
	}

	@Override
	public ColorSpec getAccent1()
	{
		CTColor accent1 = colorScheme.getAccent1();
		if (accent1 != null)
			return new ColorAdapter(accent1);
		return null;
	}

	@Override
	public ColorSpec getAccent2()
	{
		CTColor accent2 = colorScheme.getAccent2();
		if (accent2 != null)
			return new ColorAdapter(accent2);
		return null;
	}

	@Override
	public ColorSpec getAccent3()
	{
		CTColor accent3 = colorScheme.getAccent3();
		if (accent3 != null)
			return new ColorAdapter(accent3);
		return null;
	}

	@Override
	public ColorSpec getAccent4()
	{
		CTColor accent4 = colorScheme.getAccent4();
		if (accent4 != null)
			return new ColorAdapter(accent4);
		return null;
	}

	@Override
	public ColorSpec getAccent5()
	{
		CTColor accent5 = colorScheme.getAccent5();
		if (accent5 != null)
			return new ColorAdapter(accent5);
		return null;
	}

	@Override
	public ColorSpec getAccent6()
	{
		CTColor accent6 = colorScheme.getAccent6();
		if (accent6 != null)
			return new ColorAdapter(accent6);
		return null;
	}

	@Override
	public ColorSpec getHyperlink()
	{
		CTColor hlink = colorScheme.getHlink();
		if (hlink != null)
			return new ColorAdapter(hlink);
		return null;
	}

	@Override
	public ColorSpec getFollowedHyperlink()
	{
		CTColor folHlink = colorScheme.getFolHlink();
		if (folHlink != null)
			return new ColorAdapter(folHlink);
		return null;
	}

}
