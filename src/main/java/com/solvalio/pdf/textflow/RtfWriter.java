/*
 * Builds an RTF document incrementally: appendRun writes each run's control words and escaped text
 * into body and gives every new font name and color the next table index. toString wraps body with
 * the RTF header, a font table and a color table built from those indices. Fonts are numbered from
 * 0 and colors from 1.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.font3.FontBase2;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class RtfWriter {
	/**
	 * Colors start at 1 because the color table opens with an empty entry, which RTF reserves as
	 * color 0.
	 */
	private int fontCount = 0;
	/**
	 * Hashtable order is unspecified, but each font-table entry carries its own \f number, so
	 * order does not matter.
	 */
	private Hashtable<String, Integer> fontIndex = new Hashtable<String, Integer>();
	
	private int colorCount = 1;
	/**
	 * Color-table entries are positional, so insertion order must match the assigned indices: red
	 * first gets 1, blue next gets 2, and they are written in that order.
	 */
	private LinkedHashMap<Color, Integer> colorIndex = new LinkedHashMap<Color,Integer>();
	private boolean unicode;
	/**
	 * Public so RtfVisitor and separators can append RTF such as \line between runs.
	 */
	public StringBuffer body = new StringBuffer();

	public RtfWriter(boolean unicode) {
		this.unicode = unicode;
	}

	public void appendRun(String text, FontBase2 gdiFont, double fontSize, Color color) {
		
		FontFamilyUtil ffu;
		String rtfFontName;
		
		ffu = new FontFamilyUtil(gdiFont.getFontName(), (float)fontSize);
		rtfFontName = FontFamilyUtil.normalize(ffu.getName());
		
		// replace hyphens in the font name with spaces
		rtfFontName = rtfFontName.replace("-", " "); //$NON-NLS-1$ //$NON-NLS-2$
		
		Integer i = fontIndex.get(rtfFontName);
		if (i == null)
			i = fontCount++;
		
		fontIndex.put(rtfFontName, i);
		
		Integer colorIndex = this.colorIndex.get(color);
		if (colorIndex == null)
			colorIndex = colorCount++;

		this.colorIndex.put(color, colorIndex);
		
		// When color is Color.black no \cf is written, though black still takes a color-table
		// slot.
		if (color != Color.black)
			body.append("\\cf" + colorIndex); //$NON-NLS-1$
		
		// RTF sizes are in half-points, truncated to int: 10.5 gives \fs21 and 10.3 gives \fs20.
		body.append("\\f" + i + "\\fs"+((int)(fontSize * 2))); //$NON-NLS-1$ //$NON-NLS-2$
		
		// style flag 1 is bold, 2 is italic
		if ((gdiFont.getStyleFlags() & 1) == 1)
			body.append("\\b"); //$NON-NLS-1$
		
		if ((gdiFont.getStyleFlags() & 2) == 2)
			body.append("\\i"); //$NON-NLS-1$
		
		// The space ends the last control word so that the text is not read as part of it.
		body.append(" " + escapeUnicode(text)); //$NON-NLS-1$
		
		// Bold and italic are switched off in the reverse order they were switched on.
		if ((gdiFont.getStyleFlags() & 2) == 2)
			body.append("\\i0"); //$NON-NLS-1$
		
		if ((gdiFont.getStyleFlags() & 1) == 1)
			body.append("\\b0"); //$NON-NLS-1$
	}
	
	static String escapeUnicode(String s){
		StringBuilder sb = new StringBuilder();

		for (char c : s.toCharArray()){
			if (c > 0x7f)
				sb.append("\\u" + (int)c + "?"); //$NON-NLS-1$ //$NON-NLS-2$
			else {
				// RTF control characters must be escaped
				if (c == '\\' || c == '{' || c == '}')
					sb.append('\\');
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {
		
		// \deff0 makes font 0, the first font used, the document default.
		StringBuilder buffer = new StringBuilder("{\\rtf1\\ansi\\deff0 {\\fonttbl "); //$NON-NLS-1$
		Enumeration<?> names = fontIndex.keys();
		
		while (names.hasMoreElements())
		{
			String name = (String)names.nextElement();
			buffer.append("{\\f" + fontIndex.get(name) + " " + name + ";}"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		buffer.append("}\n{\\colortbl ;"); //$NON-NLS-1$
		
		for (Color c : colorIndex.keySet()) 
		{
			buffer.append("\\red" + c.getRed() + "\\green" + c.getGreen() + "\\blue" + c.getBlue() + ";"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		
		buffer.append("}\n"); //$NON-NLS-1$
		buffer.append(body);
		buffer.append("}"); //$NON-NLS-1$
		
		return buffer.toString();
	}

	public boolean isUnicode() {
		return unicode;
	}
}
