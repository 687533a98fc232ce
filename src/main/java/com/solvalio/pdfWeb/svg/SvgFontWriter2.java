/*
 * Writes an SVG defs block holding one SVG font for each entry in a FontRegistry, using the
 * registered glyph entries as the glyph set. writeFontDefs walks the font entries, logs and skips
 * Type 3 fonts, and writes the font and font-face headers. It may move a soft-hyphen glyph to the
 * hyphen-minus slot, then calls writeGlyph for each glyph entry. writeGlyph turns one glyph's
 * outline into a glyph element with its advance and path data. The hyphen remap changes the
 * registry's own glyph map, so later users of the registry see the moved entry.
 */
package com.solvalio.pdfWeb.svg;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtils;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.font3.Type3Font;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdfWeb.svg.FontRegistry.FontEntry;
import com.solvalio.pdfWeb.svg.FontRegistry.GlyphEntry;

import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SvgFontWriter2 {
	
	/**
	 * Writes out a font definition for each font used in the document.
	 */
	public static void writeFontDefs (Writer writer, FontRegistry fontFamilies) throws PDFException, IOException {
		writer.write("\t<defs>\r\n");
		
		HashMap<String, FontEntry> fontMap = fontFamilies.getFontEntries();
		Set<String> s = fontMap.keySet();
		
		// The font id is used both as the font element id and as its font-family name, so text
		// elsewhere can refer to it by that id.
		for (String fontId : s) {
			FontEntry fontEntry = fontMap.get(fontId);
			float fontSize = fontEntry.getFont().getSize();
			FontBase2 font = fontEntry.getFont().deriveFont(fontSize);
			
			if (font instanceof Type3Font) {
				UnsupportedFeatureLog.log(10, "Type 3 font. (3)\r\n");
				continue;
			}
			// The default advance becomes the font-wide horiz-adv-x. Each glyph then writes its
			// own advance.
			writer.write("\t\t<font id=\"" + fontId + "\" horiz-adv-x=\"" + font.getDefaultAdvance() + "\">\r\n");

			writer.write("\t\t\t<font-face font-family=\"" + fontId + "\"");
			// Ascent and descent go through PRECISE_FORMAT, so they have at most four decimals and
			// always use '.' as the separator.
			writer.write(" units-per-em=\"" + font.getUnitsPerEm() + "\" ascent=\"" + SvgUtils.PRECISE_FORMAT.format(font.getAscent()) + "\" descent=\"" + SvgUtils.PRECISE_FORMAT.format(font.getDescent()) + "\"/>\r\n");
			
			Character softHyphen = new Character ((char) (0x00AD));
			Character minusHyphen = new Character ((char) (0x002D));
			if (fontEntry.getGlyphs().keySet().contains(softHyphen) && !fontEntry.getGlyphs().keySet().contains(minusHyphen)) {
				//If there is already a glyph for unicode code point 00ad (soft hyphen) and 002d (hyphen minus)
				//is not used, assign 00ad as 002d. 
				FontRegistry.GlyphEntry entry = (fontEntry.getGlyphs().get(softHyphen));							
				// The entry is removed from the soft-hyphen key and stored under '-', with its
				// unicode updated. The glyph element is then emitted for hyphen-minus instead.
				// This only happens when no glyph is already registered for '-'.
				fontEntry.getGlyphs().remove(softHyphen);
				entry.setUnicode('-');
				fontEntry.getGlyphs().put(minusHyphen, entry);
			}
			
			Iterator<GlyphEntry> it = fontEntry.getGlyphs().values().iterator();
			while (it.hasNext()) {
				GlyphEntry entry = it.next();
				writeGlyph (font, writer, entry);
			}
			writer.write("\t\t</font>\r\n");
		}
			
		writer.write("\t</defs>\r\n");
	}
	
	/**
	 * Measures and outlines one glyph by its font code, but labels it with the entry's Unicode
	 * character. The glyph's advance comes from a layout of just that one code, using default
	 * graphics parameters and an identity render context.
	 */
	private static void writeGlyph(FontBase2 font, Writer writer, GlyphEntry entry) throws PDFException, IOException {	
		GlyphSource glyphSource = font.getGlyphLayout(new GraphicsParams(), new FontRenderContext(new AffineTransform(), true, true), new char [] {entry.getCode()});
		Shape shape = font.getGlyphOutline(entry.getCode());
		if (font.isYAxisInverted()) {
			// Flip the glyph outline vertically for fonts with an inverted y-axis.
			AffineTransform invertY = new AffineTransform();
			invertY.scale(1,-1);
			shape = new Path2D.Double(shape, invertY);
		}
		char c = entry.getUnicode();

		// The character is XML-escaped before being placed in the unicode attribute, so characters
		// such as '<' or '"' cannot break the markup.
		String s2 = StringUtils.escapeXml(c + "");
		
		// The advance is the first value of the layout offsets for this single-character run.
		writer.write("\t\t\t<glyph unicode=\"" + s2 + "\" horiz-adv-x=\"" + SvgUtils.PRECISE_FORMAT.format(glyphSource.getOffsets()[0]) + "\"");
		// closePath is false, so the outline is closed only where the outline's own path contains
		// close segments.
		SvgUtils.writePathData(writer, shape, false);
		writer.write("/>\r\n");
	}
}
