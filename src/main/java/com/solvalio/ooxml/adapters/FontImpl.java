/*
 * Reads font properties for TextRunStyle from a font element whose children sit in one mixed list.
 * Each getter builds an ElementFinder over that list with an element name and the expected class.
 * A missing match maps to a fallback: an empty string for the name, 0 for the size and null for
 * the others. No lookup is cached, so each call searches the list again.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.TextRunStyle;
import org.xlsx4j.sml.CTBooleanProperty;
import org.xlsx4j.sml.CTColor;
import org.xlsx4j.sml.CTFont;
import org.xlsx4j.sml.CTFontName;
import org.xlsx4j.sml.CTFontSize;
import org.xlsx4j.sml.CTUnderlineProperty;
import org.xlsx4j.sml.STUnderlineValues;
import com.solvalio.sheet.FontStyle;

public class FontImpl implements TextRunStyle
	{
	private CTFont font;

	public FontImpl(CTFont font)
		{
		this.font = font;
		}

	@Override
	public String getFontName()
		{
		ElementFinder<CTFontName> finder = new ElementFinder<CTFontName>(font.getNameOrCharsetOrFamily(), "name", CTFontName.class);
		CTFontName name = finder.find();
		if (name != null)
			return name.getVal();
		return "";
		}

	@Override
	public float getFontSize()
		{
		ElementFinder<CTFontSize> finder = new ElementFinder<CTFontSize>(font.getNameOrCharsetOrFamily(), "sz", CTFontSize.class);
		CTFontSize size = finder.find();
		// The size value is narrowed to float. For example, 11.0 becomes 11.0f, and an absent sz
		// element gives 0.
		if (size != null)
			return (float) size.getVal();
		return 0;
		}

	@Override
	public Boolean isBold()
		{
		ElementFinder<CTBooleanProperty> finder = new ElementFinder<CTBooleanProperty>(font.getNameOrCharsetOrFamily(), "b", CTBooleanProperty.class);
		CTBooleanProperty bool = finder.find();
		if (bool != null)
			return bool.isVal();
		return null;
		}

	@Override
	public Boolean isItalic()
		{
		ElementFinder<CTBooleanProperty> finder = new ElementFinder<CTBooleanProperty>(font.getNameOrCharsetOrFamily(), "i", CTBooleanProperty.class);
		CTBooleanProperty bool = finder.find();
		if (bool != null)
			return bool.isVal();
		return null;
		}

	@Override
	public Color2 getUnderline()
		{
		// Returns the font's color child wrapped in ColorImpl; the u element is read only by
		// getUnderlineType.
		ElementFinder<CTColor> finder = new ElementFinder<CTColor>(font.getNameOrCharsetOrFamily(), "color", CTColor.class);
		CTColor useColor = finder.find();
		if (useColor != null)
			return new ColorImpl(useColor);
		return null;
		}

	@Override
	public FontStyle.UnderlineType getUnderlineType()
		{
		ElementFinder<CTUnderlineProperty> finder = new ElementFinder<CTUnderlineProperty>(font.getNameOrCharsetOrFamily(), "u", CTUnderlineProperty.class);
		CTUnderlineProperty u = finder.find();
		// A u element with no val maps to Single. Single and single-accounting map to Single, and
		// double and double-accounting map to Double. Any other value, or no u element at all,
		// gives null.
		if (u != null)
			{
			STUnderlineValues uv = u.getVal();
			if (uv == null)
				return FontStyle.UnderlineType.Single;
			else if (uv == STUnderlineValues.SINGLE || uv == STUnderlineValues.SINGLE_ACCOUNTING)
				return FontStyle.UnderlineType.Single;
			else if (uv == STUnderlineValues.DOUBLE || uv == STUnderlineValues.DOUBLE_ACCOUNTING)
				return FontStyle.UnderlineType.Double;
			}
		return null;
		}

	}
