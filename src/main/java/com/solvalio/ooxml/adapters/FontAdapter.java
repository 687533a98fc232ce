/*
 * Reads font properties from a list of JAXB elements, each getter searching the list through
 * ElementFinder for one element name and class and unwrapping its value. Nothing is cached, so
 * every call repeats the search. Missing elements give neutral results: an empty name, size 0, and
 * null for the two booleans and the color lookup. The no-argument constructor supplies an empty
 * list, so every lookup misses.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.ColorSchemeEntry;
import org.xlsx4j.sml.CTBooleanProperty;
import org.xlsx4j.sml.CTColor;
import org.xlsx4j.sml.CTFontName;
import org.xlsx4j.sml.CTFontSize;
import com.solvalio.sheet.FontStyle;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBElement;

public class FontAdapter implements ColorSchemeEntry {
	/**
	 * Kept as the caller's own list, so changes the caller makes to it later show up in later
	 * lookups.
	 */
	private List<JAXBElement<?>> runs;

	public FontAdapter (List<JAXBElement<?>> runs) {
		this.runs = runs;
	}
	
	public FontAdapter () {
		this.runs = Collections.emptyList();
	}
	@Override
	public String getFontName() {
		ElementFinder<CTFontName> nameFinder = new ElementFinder<>(runs, "rFont", CTFontName.class);
		CTFontName fontName = nameFinder.find();
		if (fontName != null) {
			return fontName.getVal();
		}
		return "";
	}

	@Override
	public float getFontSize() {
		ElementFinder<CTFontSize> sizeFinder = new ElementFinder<>(runs, "sz", CTFontSize.class);
		CTFontSize fontSize = sizeFinder.find();
		if (fontSize != null) {
			return (float) fontSize.getVal();
		} else {
			return 0f;
		}
	}

	@Override
	public Boolean isItalic() {
		ElementFinder<CTBooleanProperty> finder = new ElementFinder<>(runs, "i", CTBooleanProperty.class);
		CTBooleanProperty prop = finder.find();
		if (prop != null) {
			// A present element yields its value boxed; an absent one yields null so callers can
			// tell an unset property from an explicit false.
			return prop.isVal();
		} else {
			return null; // or return false?
		}
	}

	@Override
	public Boolean isBold() {
		ElementFinder<CTBooleanProperty> finder = new ElementFinder<>(runs, "b", CTBooleanProperty.class);
		CTBooleanProperty prop = finder.find();
		if (prop != null) {
			return prop.isVal();
		} else {
			return null; // or return false?
		}
	}

	@Override
	public Color2 getUnderline() {
		ElementFinder<CTColor> finder = new ElementFinder<>(runs, "color", CTColor.class);
		CTColor color = finder.find();
		if (color != null) {
			return new ColorImpl(color);
		}
		return null;
	}

	@Override
	public FontStyle.UnderlineType getUnderlineType() {
		// underline is not read from these properties
		return null;
	}
}
