/*
 * Holds a map from integer indexes to strings together with a font, a name and a PDF font
 * resource, each of which stays null until set.
 */
package com.solvalio.layout2;

import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.font3.PdfFontResource;

import java.util.HashMap;
import java.util.Map;

public class CharMapping {
	private Map<Integer, String> pages = new HashMap<>();
	private OpenTypeFont font = null;
	private String name = null;
	private PdfFontResource encoding = null;

	public void clear() {
		pages.clear();
	}

	public void putEntry(int index, String str) {
		// Index 0xFFFF is silently dropped, and a repeated index replaces the earlier string.
		if (index != 0xFFFF) pages.put(index, str);
	}

	/**
	 * Returns the live map, so changes made by a caller affect this mapping, and clear() empties
	 * what callers already hold.
	 */
	public Map<Integer, String> getPages() {
		return pages;
	}

	public void setFont(OpenTypeFont font) {
		this.font = font;
	}

	public OpenTypeFont getFont() {
		return font;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setEncoding(PdfFontResource encoding) {
		this.encoding = encoding;
	}

	public PdfFontResource getEncoding() {
		return encoding;
	}
}
