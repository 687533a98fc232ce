/*
 * Supplies the standard fourteen PDF fonts as a font list. The constructor names the list and adds
 * one FontSource per base face to the inherited entries. findFont turns a family name and style
 * into a standard font name through FontUtils and wraps that font, returning null when FontUtils
 * yields no name.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font3.FontMappings;
import com.solvalio.pdf.io.FontUtils;

public class StandardFontList extends FontEntryList {
	
	public StandardFontList() {
		// The name and entries fields are inherited from FontEntryList, so this constructor only
		// fills them.
		name = "Std14";
		
		addStandardFonts();
	}
	
	private void addStandardFonts() {
		entries.add(new FontSource(FontMappings.getStandardFont("Times-Roman")));
		entries.add(new FontSource(FontMappings.getStandardFont("Times-Bold")));
		entries.add(new FontSource(FontMappings.getStandardFont("Times-Italic")));
		entries.add(new FontSource(FontMappings.getStandardFont("Times-BoldItalic")));
		entries.add(new FontSource(FontMappings.getStandardFont("Courier")));
		entries.add(new FontSource(FontMappings.getStandardFont("Courier-Bold")));
		entries.add(new FontSource(FontMappings.getStandardFont("Courier-Oblique")));
		entries.add(new FontSource(FontMappings.getStandardFont("Courier-BoldOblique")));
		entries.add(new FontSource(FontMappings.getStandardFont("Helvetica")));
		entries.add(new FontSource(FontMappings.getStandardFont("Helvetica-Bold")));
		entries.add(new FontSource(FontMappings.getStandardFont("Helvetica-Oblique")));
		entries.add(new FontSource(FontMappings.getStandardFont("Helvetica-BoldOblique")));
		entries.add(new FontSource(FontMappings.getStandardFont("Symbol")));
		entries.add(new FontSource(FontMappings.getStandardFont("ZapfDingbats")));
	}

	public FontSource findFont(String name, boolean bold, boolean italic) {
		// The lookup never reads entries; it builds a new FontSource on each call, so two equal
		// requests return distinct objects.
		String fname = FontUtils.getStandardFontName(name, FontUtils.styleFlags(bold, italic));
		
		if (fname != null) {
			return new FontSource(FontMappings.getStandardFont(fname));
		}
		
		return null;
	}
}
