package com.solvalio.pdfWeb.svg;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.Type3GlyphOperator;
import com.solvalio.pdf.io.StringUtils;
import com.solvalio.pdfWeb.SVGOptions;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.Type3Font;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Type3FontWriter {
	
	/**
	 * Write out Type 3 fonts found on this page as SVG groups
	 * inside a defs section.
	 * @param os - The stream to write the fonts to.
	 * @param fonts - The FontList for this page.
	 * @param clipCount -  Used to generate unique clip ID's.
	 * @param pageNum -  Current page number.  Used to prevent clip ID conflicts.
	 * @param readable - TRUE means nicely format the generated SVG.
	 * @throws PDFException - There's a problem reading this file.
	 * @throws IOException - The Write object can not be written to.
	 */
	public static void writeType3Fonts(Writer os, FontRegistry fonts, AtomicInteger clipCount, int pageNum, boolean readable) throws PDFException, IOException {
		
		HashMap<String, FontRegistry.FontEntry> ftab = fonts.getFontEntries();
		boolean first = true;
		// For Each Font Family
		int fontNumber = 0;
		// HashMap iteration order is not fixed, so the font numbering, and therefore the prefixes,
		// can differ between runs.
		for (String fntName: ftab.keySet()){
			FontRegistry.FontEntry entry = ftab.get(fntName);
			FontBase2 fnt = entry.getFont();

			// Skip non Type3 Fonts
			if (!(fnt instanceof Type3Font))
				continue;
			
			// The <defs> element opens lazily, only once the first Type 3 font is found, so pages
			// without Type 3 fonts write no defs at all.
			if (first){
				os.write("<defs>");
				first = false;
				if (readable)
					os.write("\n");
			}
			
			if (readable)
				os.write("<!-- Start Type 3 Font - " + StringUtils.escapeXml(entry.getName()) + " -->\n");
			
			// The page-and-font prefix keeps clip ids inside glyphs unique across fonts and pages.
			String fontPrefix = "t3p" + pageNum + "f" + fontNumber;
			fontNumber++;

			// For Each glyph in family, write out path(s) or text(s)
			for (Object ge: entry.getGlyphs().values()){
				writeType3Glyph((Type3Font)fnt, os, (FontRegistry.GlyphEntry) ge, entry.getName(), readable, fonts, clipCount, fontPrefix);				
			}
			
			if (readable)
				os.write("<!-- End Type 3 Font - " + StringUtils.escapeXml(entry.getName()) + " -->\n");
		}
		
		// Write out the closing defs tag if any were written
		if (first == false){
			os.write("</defs>");
			if (readable)
				os.write("\n");
		}
	}

	/**
	 * Write this Glyph out to the SVG stream.
	 * @param fnt - The Font this glyph comes from.
	 * @param os - The stream to write the final SVG to.
	 * @param ge - The Entry in the FontList for this glyph.
	 * @param familyName - Parent font's family name.
	 * @param readable - TRUE means nicely format the generated SVG; FALSE means save on size at cost of readability.
	 * @param fonts - List of all fonts in document.  Used for rendering glyphs that contain images. 
	 * @param clipCount - Unique number clip IDs.  Counter is incremented in this method. 
	 * @param fontPrefix - Unique name prefix for this glyph.
	 * @throws PDFException - There is a problem reading the source PDF file.
	 * @throws IOException - The OutputStream could not be written to.
	 */
	private static void writeType3Glyph(Type3Font fnt, Writer os, FontRegistry.GlyphEntry ge, String familyName, boolean readable, FontRegistry fonts, AtomicInteger clipCount, String fontPrefix) throws PDFException, IOException {
		char code = ge.getCode();
		char unicode = ge.getUnicode();
		char escapedChar = unicode;
		
		// Only the first Type3GlyphOperator is examined; a bounding box on it turns clip extension
		// off for the whole glyph.
		boolean extendClip = true;
		
		// The clip is not extended when the first glyph operator carries a bounding box.
		List<ContentOperator> list = fnt.getGlyphCommands(code);
		if (list != null) {
			for (ContentOperator glyphOper: list) {
				if (glyphOper instanceof Type3GlyphOperator) {
					Type3GlyphOperator g1Cmd = (Type3GlyphOperator) glyphOper;
					if (g1Cmd.getBounds() != null) {
						extendClip = false;
					}
					break;
				}
			}
		}
		
		Rectangle2D clipBox = fnt.getFontBBox();
		
		// The group id is the family name and the Unicode character, both escaped; two glyphs with
		// the same Unicode value in one family get the same id.
		os.write("<g id=\"" + StringUtils.escapeXml(familyName) + "-" + StringUtils.escapeXml(escapedChar + "") + "\"");
		// write out the transform to set the matrix correctly
		AffineTransform ftrans = new AffineTransform(fnt.getFontMatrix());
		if (!ftrans.isIdentity()){
			os.write(SvgUtils.transformAttr(ftrans));
		}
		os.write(">");
		
		if (readable)
			os.write("\n");
		
		if (list != null){
			// Glyphs are clipped to the font bounding box. They are written with default options
			// and page 0, because glyph definitions do not belong to a page.
			SvgContentWriter cw = new SvgContentWriter(0, clipBox, os, clipCount, fonts, new SVGOptions(), fontPrefix, false);
			cw.setExtendClip(extendClip);
			cw.renderList(list, false);
		}
			
		if (readable)
			os.write("\n");
		os.write("</g>");
		if (readable)
			os.write("\n");
	}

}
