/*
 * Builds small TrueType fonts from the glyphs recorded in a FontRegistry and writes each one into
 * a CSS @font-face rule. For every font entry, writeFontFaces calls buildGlyphs to gather a
 * GlyphSetData of glyph records, outlines and overall metrics. It then passes one table source to
 * the table writers in a fixed order. The finished font is written as TrueType or WOFF, either to
 * a file that the rule references by name or inline as a base64 data URL. GlyphSetData is filled
 * in stages: writeGlyf sets the offsets and point maxima that writeLoca, writeMaxp and writeHead
 * read later, so the call order matters.
 */
package com.solvalio.pdfWeb.svg;

import com.solvalio.google.b.b.c.b.b.r;
import com.solvalio.google.b.b.c.b.b.s;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Base64;
import com.solvalio.pdf.io.StringUtils;
import com.solvalio.pdfWeb.SVGOptions;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SymbolicFontSettings;
import com.solvalio.font3.Type3Font;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.DatatypeConverter;

public class SvgFontWriter {
	public static void writeFontFaces(Writer out, FontRegistry fontRegistry, SVGOptions svgOptions, int htmlMaxLineLen, boolean writeStyleTag) throws IOException, PDFException {
		// Readable only adds tabs and CRLF line breaks around the markup; the emitted rules and
		// font bytes are the same either way.
		boolean readable = svgOptions.getExtraOption("Readable").toLowerCase().equals("true");
		SVGOptions.FontFormat fontFormat = svgOptions.getFontFormat();
		SVGOptions.FontPlan fontPlan = svgOptions.getFontPlan();
		String fontFileNamePrefix = svgOptions.getExtraOption("FileNameBase");
		
		if (writeStyleTag) {
			if (readable)
				out.write("\t");
			out.write("<style type=\"text/css\">");
			if (readable)
				out.write("\r\n\r\n");
		}
		
		// Each font is handled inside its own try block, so a failure while building or writing
		// one font is printed and the loop goes on to the next key.
		HashMap<String, FontRegistry.FontEntry> fonts = fontRegistry.getFontEntries();
		Iterator<String> i = fonts.keySet().iterator();
		while (i.hasNext()) {
			String fontKey = i.next();
			
			try {
				FontRegistry.FontEntry fontEntry = fonts.get(fontKey);
				float derivedSize = fontEntry.getFont().getSize();
				FontBase2 font = fontEntry.getFont().deriveFont(derivedSize);
				// Type 3 fonts get no @font-face rule at all; they are only logged.
				if (font instanceof Type3Font) {
					UnsupportedFeatureLog.log(10, "Type 3 font. (2)\r\n");
					continue;
				}
				
				// The registry key is turned into a file-safe name by replacing each listed
				// reserved character with an underscore. For example, key "Arial|Bold:1" with
				// FileNameBase "page" gives fileName "page-Arial_Bold_1".
				String baseResName = "";
				for (char c : fontKey.toCharArray()) {
					switch (c) {
					case '|': case '\\': case ':': case '*': case '?': case '<': case '>': case '&': case ';': case '/': case '"':
						baseResName += "_";
						break;
					default:
						baseResName += c;
						break;
					}
				}
				String fileName = fontFileNamePrefix + "-" + baseResName;
				
				// buildGlyphs assigns glyph ids and outlines; everything written below reads from
				// this one GlyphSetData.
				GlyphSetData glyphSet = buildGlyphs(font, fontEntry, svgOptions);

				com.solvalio.google.b.b.c.c_2 factory = com.solvalio.google.b.b.c.c_2.b();
				com.solvalio.google.b.b.c.d_2._g tableSource = factory.c();
				
				// Order matters here: writeGlyf sets each record's glyphOffset and
				// glyphSet.glyphDataSize, which writeLoca needs; writeLoca sets indexToLocFormat,
				// which writeHead dereferences; and writeMaxp reads the maxPoints and maxContours
				// that writeGlyf collected.
				writeGlyf(tableSource, font, glyphSet);
				writeLoca(tableSource, glyphSet);
				writeHead(tableSource, font, glyphSet);
				writeHhea(tableSource, font, glyphSet);
				writeMaxp(tableSource, font, glyphSet);
				writeNameTable(tableSource, font, fileName);
				writeOs2(tableSource, font, glyphSet);
				writePost(tableSource, font, glyphSet);
				writeCmapTable(tableSource, font, glyphSet);
				writeHmtx(tableSource, glyphSet);
				
				com.solvalio.google.b.b.c.d_2 font2 = tableSource.d();
				
				String srcUri = null;
				String formatName = null;
				String outputPath = null;
				if (readable)
					out.write("\t");
				out.write("@font-face {");
				if (readable)
					out.write("\r\n");
				if (readable)
					out.write("\t\t");
				// The CSS family name comes from the registry entry's getName, not from the font's
				// own name, which goes into the name table.
				out.write("font-family:" + StringUtils.escape(fontEntry.getName()) + ";");
				if (readable)
					out.write("\r\n");
				// By reference, the font goes to FontDir joined with a "/", and the CSS
				// points at the bare file name. This relies on the font files sitting next to the
				// page.
				if (svgOptions.getExtraOption("FontsByReference").toLowerCase().equals("true")) {
					// For example, FontDir "fonts", fileName "page-F1" and TrueType give
					// outputPath "fonts/page-F1.ttf" while the rule's url is just "page-F1.ttf".
					// For any format other than TrueType or WOFF1 both stay null.
					String fontDir = svgOptions.getExtraOption("FontDir");
					outputPath = fontDir + "/" + fileName;
					switch (fontFormat) {
					case TrueType:
						outputPath += ".ttf";
						srcUri = fileName + ".ttf";
						break;
					case WOFF1:
						outputPath += ".woff";
						srcUri = fileName + ".woff";
						break;
					}
				}

				// Both cases branch on the same FontsByReference test: by reference writes a file
				// and a url(...) pointing at it, otherwise the font bytes go inline.
				switch (fontFormat) {
					case TrueType: {
						if (svgOptions.getExtraOption("FontsByReference").toLowerCase().equals("true")) {
							// Write the custom font to file
							FileOutputStream f = new FileOutputStream(outputPath);
							factory.b(font2, f);
							f.close();

							if (readable)
								out.write("\t\t");
							out.write("src:url(\"" + srcUri + "\") format(\"" + "truetype" + "\");");
							if (readable)
								out.write("\r\n\t");
						}
						else {
							// Inline output is produced only for the EmbedSubset plan; any other
							// plan prints a message, and the block is still closed below with no
							// src line.
							if (fontPlan == SVGOptions.FontPlan.EmbedSubset) {
								if (readable)
									out.write("\t\t");
								out.write("src:url(\"data:application/font;charset=utf-8;base64,");
								ByteArrayOutputStream embeddedFont = new ByteArrayOutputStream();
								
								factory.b(font2, embeddedFont);
								
								// The TrueType font is collected in memory and base64-encoded into
								// the data URL, so the whole font ends up inside the CSS text.
								String base64Encoding = DatatypeConverter.printBase64Binary(embeddedFont.toByteArray());
								out.write(base64Encoding);
								
								out.write("\");");
							}
							else {
								System.out.println("Unsupported FontPlan - TrueType format");
							}
						}
					} break;
					
					case WOFF1: {
						if (svgOptions.getExtraOption("FontsByReference").toLowerCase().equals("true")) {
							// Write the custom font to file
							FileOutputStream f = new FileOutputStream(outputPath);
							// WOFF output goes through a separate b_2 builder chain rather than
							// factory.b, but it starts from the same font2 object.
							new com.solvalio.google.b.b.b.d.b.b_2().c(font2).b(f);
							f.close();

							if (readable)
								out.write("\t\t");
							out.write("src:url(\"" + srcUri + "\") format(\"" + "woff" + "\");");
							if (readable)
								out.write("\r\n");
						}
						else {
							if (fontPlan == SVGOptions.FontPlan.EmbedSubset) {
								if (readable)
									out.write("\t\t");
								out.write("src:url(\"data:application/font-woff;charset=utf-8;base64,");
								
								ByteArrayOutputStream embeddedFont = new ByteArrayOutputStream();
								new com.solvalio.google.b.b.b.d.b.b_2().c(font2).b(embeddedFont);
								
								// The inline WOFF path encodes with the project's Base64 helper,
								// while the TrueType path uses DatatypeConverter; both put the
								// result between the data URL prefix and the closing quote.
								String base64Encoding = Base64.encode(embeddedFont.toByteArray(), false);
								out.write(base64Encoding);
								
								out.write("\");");
							}
							else {
								System.out.println("Unsupported FontPlan - TrueType format");
							}
						}
					} break;
				} // switch (format)
				
				// The closing brace is written for every font that reached this point, including
				// those whose plan wrote no src.
				if (readable)
					out.write("\t");
				out.write("}");
				if (readable) {
					out.write("\r\n");
					out.write("\r\n");
				}
			}
			catch (Throwable t) {
				// Catching Throwable keeps one bad font from stopping the rest; any text already
				// written for that font stays in the output.
				t.printStackTrace();
			}
		}
		
		// The closing tag is written only when writeStyleTag opened one, so callers that pass
		// false must supply their own style element.
		if (writeStyleTag) {
			if (readable)
				out.write("\t");
			out.write("</style>");
			if (readable)
				out.write("\r\n");
		}
	}
	
	// ---------------------------------------------------------------------------------------

	public static class GlyphRecord {
		/**
		 * Stays -1 only until buildGlyphs sets it; ids 0 to 3 are reserved glyphs and real glyphs
		 * start at 4.
		 */
		int glyphId;
		/**
		 * Null for the reserved glyphs 0 to 3, which is why getCharCode falls back to charCode for
		 * them.
		 */
		FontRegistry.GlyphEntry glyphEntry;
		char charCode;
		/**
		 * Advance width in font units; it is truncated to int when hmtx is written.
		 */
		double advance;
		double leftSideBearing;
		double rightSideBearing;
		/**
		 * Null for the reserved glyphs; writeGlyf skips those, so their glyf data is empty.
		 */
		Shape path;
		/**
		 * Byte offset of this glyph's record inside the glyf data, filled by writeGlyf and copied
		 * into loca by writeLoca.
		 */
		int glyphOffset;
		
		GlyphRecord() {
			this.glyphId = -1;
			this.advance = 0;
			this.leftSideBearing = 0;
			this.rightSideBearing = 0;
			this.glyphOffset = 0;
		}
		
		/**
		 * Registered glyphs report their entry's Unicode value, and reserved glyphs report the
		 * charCode set when they were created.
		 */
		public char getCharCode() {
			if (glyphEntry != null)
				return glyphEntry.getUnicode();
			
			return charCode;
		}
	}
	
	/**
	 * Shared working state for one font: the id-ordered glyph records plus the metrics and sizes
	 * that the table writers read and write in turn.
	 */
	public static class GlyphSetData {
		double unitsPerEm;
		char spaceChar;
		char lastCharCode;
		/**
		 * Starts at -1 so the first positive advance replaces it. Only glyphs with id 4 and up
		 * update it, so a font with no such glyphs keeps -1.
		 */
		double maxAdvance = -1;
		/**
		 * These bounds and the side-bearing minima are seeded from the glyph with id 4 and then
		 * widened; with no such glyph they stay 0.
		 */
		double minX;
		double maxX;
		double minY;
		double maxY;
		/**
		 * Tracked exactly like maxY and minY.
		 */
		double maxYBound;
		double minYBound;
		double minLsb;
		double minRsb;

		/**
		 * TreeMap keyed by glyph id, so every writer that iterates values visits glyphs in id
		 * order, and lastKey is the highest id.
		 */
		TreeMap<Integer, GlyphRecord> glyphs;
		
		boolean hasSpaceGlyph = false;

		/**
		 * Running size of the glyf data written so far, set by writeGlyf after each drawn glyph;
		 * writeLoca uses it as the final offset and to choose short or long offsets.
		 */
		int glyphDataSize;
		/**
		 * Null until writeLoca runs; writeHead reads it, so writeLoca must come first.
		 */
		com.solvalio.google.b.b.c.b.b.i_2._g indexToLocFormat;
		/**
		 * Largest point count and contour count over all glyphs, raised by writeGlyf and read by
		 * writeMaxp.
		 */
		int maxPoints = 0;
		int maxContours = 0;

		GlyphSetData() {
		}
	}
	
	/**
	 * Builds the glyph set: fixed records for ids 0, 1, 2 and 3 (space), then one record per
	 * remaining registry entry starting at id 4, each with a copied outline, advance, side
	 * bearings and the running font bounds. It changes the registry entries, because the entry
	 * chosen as the space is relabelled.
	 */
	public static GlyphSetData buildGlyphs(FontBase2 font, FontRegistry.FontEntry fontEntry, SVGOptions svgOptions) {
		Map<Character, FontRegistry.GlyphEntry> glyphEntries = fontEntry.getGlyphs();

		GlyphSetData glyphSet = new GlyphSetData();
		glyphSet.glyphs = new TreeMap<Integer, GlyphRecord>();

		glyphSet.unitsPerEm = font.getEngineUnitsPerEm();
		
		// Clears any space marking left by an earlier call, so the space choice below starts fresh
		// for these entries.
		for (FontRegistry.GlyphEntry gge : glyphEntries.values())
			gge.setSpace(false);
		
		// Add the .notdef Glyph (AKA glyphId=0)
		GlyphRecord dotNotDef = new GlyphRecord();
		dotNotDef.glyphId = 0;
		dotNotDef.charCode = 65533;
		
		glyphSet.glyphs.put(dotNotDef.glyphId, dotNotDef);
		
		// Add the <null> Glyph (AKA glyphId=1)
		GlyphRecord nullGlyph = new GlyphRecord();
		nullGlyph.glyphId = 1;
		nullGlyph.charCode = (char)0;
		
		glyphSet.glyphs.put(nullGlyph.glyphId, nullGlyph);
		
		// Add the <cr> Glyph (AKA glyphId=2)
		GlyphRecord crGlyph = new GlyphRecord();
		crGlyph.glyphId = 2;
		crGlyph.charCode = 13;
		// The carriage-return glyph gets a third of an em, for example 1000 units per em gives
		// 333.33, which hmtx stores as 333.
		crGlyph.advance = glyphSet.unitsPerEm/3.0;
		
		glyphSet.glyphs.put(crGlyph.glyphId, crGlyph);
		
		// Add the <space> Glyph (AKA glyphId=3) ... if available; use an arbitrary advance size if not
		boolean hasSpace = false;
		// First pass: only the first entry whose Unicode is a space is tested; the break ends the
		// search whether or not it qualified.
		for (FontRegistry.GlyphEntry gge : glyphEntries.values()) {
			char u = gge.getUnicode();
			if (u != ' ')
				continue;
			
			// Shape empty?
			boolean emptyShape = SvgUtils.isEmptyShape( font.getGlyphOutline(gge.getCharCode()) );
			double advance = font.getCharWidth(gge.getCharCode());
			// A glyph counts as a space only if its outline is empty and its width is positive,
			// since an id-3 glyph with no width would add no spacing.
			if (emptyShape && (advance > 0)) {
				GlyphRecord spaceGlyph = new GlyphRecord();
				spaceGlyph.glyphId = 3;
				spaceGlyph.charCode = ' ';
				spaceGlyph.advance = advance;
				
				glyphSet.glyphs.put(spaceGlyph.glyphId, spaceGlyph);

				// Marking the entry as the space makes the main loop below skip it, so it is not
				// given a second glyph id, and its codes are rewritten to a space.
				gge.setSpace(true);
				gge.setCharCode(' ');
				gge.setUnicode(' ');
				
				hasSpace = true;
			}
			
			// Done; the space char was either added or isn't usable
			break;
		}
		
		// Second pass: any entry with an empty outline and positive width is taken as the space,
		// and it is then mapped from the space character instead of its own code.
		if (!hasSpace) {
			// We couldn't add it with a ' ' charCode (or it wasn't valid) - check if we can add it with some other charCode... 
			for (Character c : glyphEntries.keySet()) {
				FontRegistry.GlyphEntry gge = glyphEntries.get(c);

				// Shape empty?
				boolean emptyShape = SvgUtils.isEmptyShape( font.getGlyphOutline(gge.getCharCode()) );
				double advance = font.getCharWidth(gge.getCharCode());
				if (emptyShape && (advance > 0)) {
					GlyphRecord spaceGlyph = new GlyphRecord();
					spaceGlyph.glyphId = 3;
					spaceGlyph.charCode = ' ';
					spaceGlyph.advance = advance;
					
					glyphSet.glyphs.put(spaceGlyph.glyphId, spaceGlyph);
					
					gge.setSpace(true);
					gge.setCharCode(' ');
					gge.setUnicode(' ');
					
					hasSpace = true;
					break;
				}
			}
		}
		
		// If neither pass found one, id 3 gets no registry entry and a width of a third of an em.
		if (!hasSpace) {
			// We need to manufacture the space glyph (since it couldn't be found or wasn't valid)
			GlyphRecord spaceGlyph = new GlyphRecord();
			spaceGlyph.glyphId = 3;
			spaceGlyph.charCode = ' ';
			spaceGlyph.advance = glyphSet.unitsPerEm/3.0;
			
			glyphSet.glyphs.put(spaceGlyph.glyphId, spaceGlyph);
		}

		// Add any other unique (non-space) glyphs
		int glIndex = 4;
		for (FontRegistry.GlyphEntry gge : glyphEntries.values()) {
			if (gge.isSpace())
				continue;
			
			GlyphRecord glyph = new GlyphRecord();
			glyph.glyphId = glIndex;
			glyph.glyphEntry = gge;
			
			glyphSet.glyphs.put(glyph.glyphId, glyph);

			char c = gge.getCharCode();
			double advance = font.getCharWidth(c);
			
			glyph.advance = advance;
			if (advance > glyphSet.maxAdvance)
				glyphSet.maxAdvance = advance;

			Shape outline = font.getGlyphOutline(c);
			
			// Flip the Y-Axis on TrueType fonts so they're reading "upright"
			if (font.isTrueTypeEngine()) {
				AffineTransform xform = new AffineTransform();
				xform.scale(1.0,-1.0);
				
				outline = new Path2D.Double(outline, xform);
			}
			
			// The copy keeps the source winding rule only when the outline is a Path2D.Double or a
			// GeneralPath; other Shape types keep the GeneralPath default.
			GeneralPath path = new GeneralPath();
			if (outline instanceof Path2D.Double)
				path.setWindingRule(((Path2D.Double)outline).getWindingRule());
			
			if (outline instanceof GeneralPath)
				path.setWindingRule(((GeneralPath)outline).getWindingRule());

			double[] coords = new double[6];
			// The outline is copied segment by segment so that a move is emitted only when drawing
			// follows it. A move is recorded in lastPoint, and the next line, quad or cubic starts
			// the subpath there, so moves with nothing drawn after them do not appear in the copy.
			boolean inPath = false;
			PathIterator iPath = outline.getPathIterator(null);
			
			double[] lastPoint = new double[] {0,0};
			while (!iPath.isDone()) {
				int pathT = iPath.currentSegment(coords);
				
				switch (pathT) {
				// After a close inPath is false, so the move is not written right away; the next
				// drawing segment writes it from lastPoint.
				case PathIterator.SEG_MOVETO:
					// Reset points
					if (inPath)
						path.moveTo(coords[0],coords[1]);
					
					lastPoint[0] = coords[0];
					lastPoint[1] = coords[1];
					break;
				case PathIterator.SEG_LINETO:
					if (!inPath)
						path.moveTo(lastPoint[0],lastPoint[1]);
					
					inPath = true;
					
					path.lineTo(coords[0],coords[1]);
					
					lastPoint[0] = coords[0];
					lastPoint[1] = coords[1];
					break;
				case PathIterator.SEG_QUADTO:
					if (!inPath)
						path.moveTo(lastPoint[0],lastPoint[1]);

					inPath = true;

					path.quadTo(coords[0], coords[1], coords[2], coords[3]);
					
					lastPoint[0] = coords[2];
					lastPoint[1] = coords[3];
					break;
				case PathIterator.SEG_CUBICTO:
					if (!inPath)
						path.moveTo(lastPoint[0],lastPoint[1]);

					inPath = true;

					path.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
					
					lastPoint[0] = coords[4];
					lastPoint[1] = coords[5];
					break;
				case PathIterator.SEG_CLOSE:
					// A close with no open subpath is dropped, so repeated closes do not add empty
					// subpaths.
					if (inPath) {
						path.closePath();
						inPath = false;
					}
					break;
				}

				iPath.next();
			}
			
			glyph.path = path;
			
			// Set bounds / sidebearings
			Rectangle2D r = glyph.path.getBounds2D();
			glyph.leftSideBearing = r.getMinX();
			glyph.rightSideBearing = glyph.advance - r.getMaxX();

			if (glIndex == 4) {
				glyphSet.minX = r.getMinX();
				glyphSet.maxX = r.getMaxX();
				glyphSet.minY = r.getMinY();
				glyphSet.maxY = r.getMaxY();

				glyphSet.maxYBound = r.getMaxY();
				glyphSet.minYBound = r.getMinY();
				
				glyphSet.minLsb = glyph.leftSideBearing;
				glyphSet.minRsb = glyph.rightSideBearing;
			}
			else {
				if (r.getMinX() < glyphSet.minX)
					glyphSet.minX = r.getMinX();

				if (r.getMaxX() > glyphSet.maxX)
					glyphSet.maxX = r.getMaxX();

				if (r.getMinY() < glyphSet.minY)
					glyphSet.minY = r.getMinY();

				if (r.getMaxY() > glyphSet.maxY)
					glyphSet.maxY = r.getMaxY();

				if (r.getMaxY() > glyphSet.maxYBound)
					glyphSet.maxYBound = r.getMaxY();

				if (r.getMinY() < glyphSet.minYBound)
					glyphSet.minYBound = r.getMinY();
				
				if (glyph.leftSideBearing < glyphSet.minLsb)
					glyphSet.minLsb = glyph.leftSideBearing;

				if (glyph.rightSideBearing < glyphSet.minRsb)
					glyphSet.minRsb = glyph.rightSideBearing;
			}
			
			glIndex++;
		}
		
		glyphSet.spaceChar = ' ';
		// lastCharCode is the character of the highest glyph id, not the highest character code;
		// with no registry glyphs that is the manufactured space.
		glyphSet.lastCharCode = glyphSet.glyphs.get(glyphSet.glyphs.lastKey()).getCharCode();
		
		return glyphSet;
	}

	// --------------------------------------------------------------------------------------
	// HEAD table
	public static void writeHead(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, GlyphSetData glyphSet) {
		// Fills the head table from GlyphSetData. The font bounds are truncated to int and the
		// index-to-loc format is copied from what writeLoca chose.
		com.solvalio.google.b.b.c.b.b.i_2._f tableBuilder = (com.solvalio.google.b.b.c.b.b.i_2._f)tableSource.e(com.solvalio.google.b.b.c.b_2.q);
		
		tableBuilder.y(0x00010000);  // 0x00010000 = Fixed Type 
		tableBuilder.q(0x00010000);   

		tableBuilder.j(0x5F0F3CF5L);
		tableBuilder.ad();  
		
		tableBuilder.n(11);
		// unitsPerEm is truncated, so a fractional engine value loses its fraction here while the
		// metrics keep theirs.
		tableBuilder.v((int)glyphSet.unitsPerEm);
		// The timestamp is the current time in whole seconds plus a fixed offset, and the same
		// value is used for both dates written below.
		long baseDate = Calendar.getInstance().getTimeInMillis() / 1000L;
		baseDate += 2082816004L;
		
		tableBuilder.i(baseDate);
		tableBuilder.h(baseDate);
		
		tableBuilder.r((int)glyphSet.minX);
		tableBuilder.t((int)glyphSet.minY);
		tableBuilder.u((int)glyphSet.maxX);
		tableBuilder.w((int)glyphSet.maxY);
		
		tableBuilder.s(1);
		
		tableBuilder.m(8);
		tableBuilder.p(2);  // All fonts should have a light direction of 2
		
		// indexToLocFormat is null until writeLoca runs, so calling writeHead first would throw
		// here.
		tableBuilder.o(glyphSet.indexToLocFormat.b());
		tableBuilder.x(0);
	}
	
	// --------------------------------------------------------------------------------------
	// HHEA table
	public static void writeHhea(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, GlyphSetData glyphSet) {
		// Fills the hhea table from the font bounds, the largest advance and the smallest side
		// bearings collected by buildGlyphs.
		r._c tableBuilder = (r._c)tableSource.e(com.solvalio.google.b.b.c.b_2.lb);

		tableBuilder.hc(0x00010000);  // 0x00010000 = Fixed Type 
		
		tableBuilder.oc((int)glyphSet.maxY);
		tableBuilder.nc((int)glyphSet.minY);
		// The padding is 9% of the em: 1000 units gives 90, and 2048 gives 184 after truncating
		// 184.32.
		tableBuilder.gc((int)(glyphSet.unitsPerEm * .09));  // Arbitrary padding area
		tableBuilder.qc((int)glyphSet.maxAdvance);
		tableBuilder.jc((int)glyphSet.minLsb);
		tableBuilder.fc((int)glyphSet.minRsb);
		tableBuilder.mc((int)(glyphSet.maxX));

		tableBuilder.pc(1);
		
		tableBuilder.ic(0);
		tableBuilder.kc(0);
		tableBuilder.rc(0);
		
		// Every glyph, including ids 0 to 3, gets its own hmtx entry, so the metrics count equals
		// the glyph count.
		tableBuilder.lc(glyphSet.glyphs.size());
	}
	
	// --------------------------------------------------------------------------------------
	// MAXP table
	public static void writeMaxp(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, GlyphSetData glyphSet) {
		// Writes maxp from the glyph count and the point and contour maxima, so it must run after
		// writeGlyf or those maxima stay 0.
		com.solvalio.google.b.b.c.b.b.t._c tableBuilder = (com.solvalio.google.b.b.c.b.b.t._c)tableSource.e(com.solvalio.google.b.b.c.b_2.i);
		
		tableBuilder.uc(0x00010000);  // 0x00010000 = Fixed Type
		
		tableBuilder.gd(glyphSet.glyphs.size());
		tableBuilder.fd(glyphSet.maxPoints);  
		tableBuilder.xc(glyphSet.maxContours);   
		
		tableBuilder.bd(0);
		tableBuilder.yc(0);
		tableBuilder.tc(1);
		tableBuilder.zc(0);
		tableBuilder.cd(0);
		tableBuilder.wc(0);
		tableBuilder.ed(0);
		tableBuilder.dd(0);
		tableBuilder.ad(0);
		tableBuilder.sc(0);
		tableBuilder.vc(0);
	}
	
	// --------------------------------------------------------------------------------------
	// OS/2 table
	public static void writeOs2(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, GlyphSetData glyphSet) {
		// Fills the OS/2 table. Most values are fixed; the glyph-dependent ones are the first and
		// last character codes and the vertical extents taken from the font bounds.
		com.solvalio.google.b.b.c.b.b.m_2._i tableBuilder = (com.solvalio.google.b.b.c.b.b.m_2._i)tableSource.e(com.solvalio.google.b.b.c.b_2.p);
		
		tableBuilder.ub(1);
		tableBuilder.fb(586);
		tableBuilder.rb(400);
		tableBuilder.hb(5);
		tableBuilder.eb(0);
	
		tableBuilder.ac(650);
		tableBuilder.mb(699);
		tableBuilder.lb(0);
		tableBuilder.yb(0);
		
		tableBuilder.sb(0);
		tableBuilder.bb(0);
		tableBuilder.gb(0);
		tableBuilder.xb(0);

		tableBuilder.kb(10);
		tableBuilder.jb(300);
		tableBuilder.vb(0);
		
		tableBuilder.b(new byte[10]);
		
		tableBuilder.n(0xFFFFFFFFL);
		
		tableBuilder.m(0L);
		
		tableBuilder.l(0L);
		tableBuilder.k(0L);
		tableBuilder.c(new byte[] {81, 80, 80, 65});  // Vendor ID
		
		tableBuilder.pb(32);
		// The first character written is always the space, which buildGlyphs places at id 3.
		tableBuilder.ab(glyphSet.spaceChar);
		
		tableBuilder.ib(glyphSet.lastCharCode);
		tableBuilder.ib(217);
		
		// Same 9% padding as in hhea, for example 90 for a 1000-unit em.
		int pad = (int)(glyphSet.unitsPerEm * .09);
		tableBuilder.tb((int)glyphSet.maxY);
		tableBuilder.bc((int)glyphSet.minY);
		
		tableBuilder.ob(pad);
		tableBuilder.qb((int)glyphSet.maxY);
		// minY is usually negative, so negating it gives a positive depth, for example minY -210
		// gives 210.
		tableBuilder.zb(-1 * (int)glyphSet.minY);
		
		// Version 0
		if (tableBuilder.ke() >= 1) {
			// Version 1
			tableBuilder.p(0L);
			tableBuilder.o(0L);
			if (tableBuilder.ke() >= 2) {
				// Version 2
				tableBuilder.cb(393);
				tableBuilder.cc((int)glyphSet.maxY);
				tableBuilder.db(0);
				tableBuilder.nb(32);
				tableBuilder.wb(1);
			}
		}
	}
	
	// --------------------------------------------------------------------------------------
	// POST table
	public static void writePost(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, GlyphSetData glyphSet) {
		// Writes a post table with version 3 and zero values for every other field, so the else
		// branch that would build glyph names is not taken.
		com.solvalio.google.b.b.c.b.b.g_2._c tableBuilder = (com.solvalio.google.b.b.c.b.b.g_2._c)tableSource.e(com.solvalio.google.b.b.c.b_2.v);

		int fontVersion = 0x00030000;
		
		tableBuilder.h(fontVersion);
		
		tableBuilder.l(0);
		tableBuilder.j(0);
		tableBuilder.k(0);
		
		tableBuilder.d(false);
		tableBuilder.d(0L);
		tableBuilder.b(0L);
		tableBuilder.e(0L);
		tableBuilder.c(0L);
		
		if (fontVersion == 0x00030000) {
			// No glyph name data is needed...
		}
		else {
			tableBuilder.i(glyphSet.glyphs.size());
			
			int glIdStartOffset = 34;
			int curOffset = glIdStartOffset;
			int glyphNameStartId = 258;
			int badGlyphCount = 0;
			for (GlyphRecord gr : glyphSet.glyphs.values()) {
				int glyphNameId = gr.glyphId;
				
				if (gr.glyphId > 3) {
					if (gr.charCode < 258) {
						glyphNameId = (gr.charCode-32) + 3;
					}
					else {
						glyphNameId = glyphNameStartId + badGlyphCount;
						badGlyphCount++;
					}
				}
				
				int written = tableBuilder.c().n(curOffset, glyphNameId);
				
				curOffset += written;
			}
			
			String namePrefix = "uni";
			for (GlyphRecord gr : glyphSet.glyphs.values()) {
				if (gr.glyphId < 4)
					continue;
				
				if (gr.charCode < 258)
					continue;
				
				String hexStr = String.format("%04x", (int)gr.charCode);
				String name = namePrefix + hexStr;
				
				curOffset += tableBuilder.c().c(curOffset, (byte)name.length());
				
				for (int i=0; i<name.length(); i++)
					curOffset += tableBuilder.c().c(curOffset, (byte)name.charAt(i));
			}
		}
	}
	
	// --------------------------------------------------------------------------------------
	// NAME table
	public static void writeNameTable(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, String fontFileNamePrefix) {
		// Adds seven name records, all under the same Windows Unicode platform, encoding and US
		// English language. The font's getFontName gives the family name,
		// SvgUtils.fontResourceName gives the unique, full and PostScript names, and the rest are
		// fixed strings.
		s._l tableBuilder = (s._l)tableSource.e(com.solvalio.google.b.b.c.b_2.o);

		String name = SvgUtils.fontResourceName(font);
		
		com.solvalio.google.b.b.c.d_2._c platformId = com.solvalio.google.b.b.c.d_2._c.Windows;
		com.solvalio.google.b.b.c.d_2._e encodingId = com.solvalio.google.b.b.c.d_2._e.UnicodeUCS2;
		s._h languageId = s._h.English_UnitedStates;
		
		tableBuilder.d(platformId.b(), encodingId.b(), languageId.b(), s._e.CopyrightNotice.b()).b("Copyright");
		tableBuilder.d(platformId.b(), encodingId.b(), languageId.b(), s._e.FontFamilyName.b()).b(font.getFontName());
		tableBuilder.d(platformId.b(), encodingId.b(), languageId.b(), s._e.FontSubfamilyName.b()).b("Bold");
		tableBuilder.d(platformId.b(), encodingId.b(), languageId.b(), s._e.UniqueFontIdentifier.b()).b(name);
		tableBuilder.d(platformId.b(), encodingId.b(), languageId.b(), s._e.FullFontName.b()).b(name);
		tableBuilder.d(platformId.b(), encodingId.b(), languageId.b(), s._e.VersionString.b()).b("Version 1.00");
		tableBuilder.d(platformId.b(), encodingId.b(), languageId.b(), s._e.PostscriptName.b()).b(name);
	}
	
	// --------------------
	
	public static void writeCmap(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, GlyphSetData glyphSet) {
		com.solvalio.google.b.b.c.b.d_2._b tableBuilder = tableSource.e(com.solvalio.google.b.b.c.b_2.s);
		
		com.solvalio.google.b.b.c.d.i_2 ur = com.solvalio.google.b.b.c.d.i_2.x(0);
		
		int i = 0; 
		
		i += ur.n(i, 0);
		
		i += ur.n(i, 1);
		
		i += ur.n(i, 0xFFFF);
		
		i += ur.n(i, 2);

		tableBuilder.b(ur);
	}
	
	// --------------------
	
	public static void writeCmapIndex(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, GlyphSetData glyphSet) {
		com.solvalio.google.b.b.c.b.d_2._b tableBuilder = tableSource.e(com.solvalio.google.b.b.c.b_2.c);
		
		com.solvalio.google.b.b.c.d.i_2 ur = com.solvalio.google.b.b.c.d.i_2.x(0);
		
		int i = 0;
		
		i += ur.c(i, 65538L);
		
		i += ur.n(i, 0);
		
		i += ur.n(i, 0);
		i += ur.n(i, 0);
		i += ur.n(i, 0);
		i += ur.n(i, 0);

		tableBuilder.b(ur);
	}
	
	// --------------------
	
	public static void writeCmapTable(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, GlyphSetData glyphSet) {
		// Builds the cmap from GlyphSetData through one format 4 subtable whose segments come from
		// addCmapSegments.
		com.solvalio.google.b.b.c.b.b.h_2._e tableBuilder = (com.solvalio.google.b.b.c.b.b.h_2._e)tableSource.e(com.solvalio.google.b.b.c.b_2.k);

		tableBuilder.g(0);
		
		addCmapSegments(glyphSet, tableBuilder, com.solvalio.google.b.b.c.b.b.h_2._f.b);
	}
	
	/**
	 * Maps each character to its glyph id and packs the sorted map into format 4 segments. A
	 * character joins the open segment only while glyphId minus charCode stays the same, and a
	 * change closes it and opens a new one.
	 */
	private static void addCmapSegments(GlyphSetData glyphSet, com.solvalio.google.b.b.c.b.b.h_2._e tableBuilder, com.solvalio.google.b.b.c.b.b.h_2._f encoding) {
		com.solvalio.google.b.b.c.b.b.n_2._c encSubtable = (com.solvalio.google.b.b.c.b.b.n_2._c)tableBuilder.b(encoding, com.solvalio.google.b.b.c.b.b.f_2._b.Format4);
		encSubtable.ke(0);
		
		// Build the segments
		
		TreeMap<Character, Integer> cmap = new TreeMap<Character, Integer>();
		for (GlyphRecord gr : glyphSet.glyphs.values()) {
			// Ids 0 to 2 are left out of the map, so .notdef, null and carriage return have no
			// character; the space at id 3 is mapped.
			if (gr.glyphId < 3)
				continue;
			
			cmap.put(gr.getCharCode(), gr.glyphId);
		}
		
		// HACK - If we have a "\xAD" char, but no "-"...map "-" to the glyphId of "\xAD" instead
		Character shy = new Character((char)0xAD);
		Character hyphen = new Character((char)0x2D);
		if (cmap.containsKey(shy) && !cmap.containsKey(hyphen)) {
			int dashGlyphId = cmap.get(shy);
			
			cmap.remove(shy);
			cmap.put(hyphen, dashGlyphId);
		}
		
		ArrayList<com.solvalio.google.b.b.c.b.b.n_2._c._b> segments = new ArrayList<com.solvalio.google.b.b.c.b.b.n_2._c._b>();
		
		com.solvalio.google.b.b.c.b.b.n_2._c._b curSegment = null;
		// Keys come out in ascending character order from the TreeMap, which is what makes the
		// delta merge work.
		Iterator<Character> iCmap = cmap.keySet().iterator();
		while (iCmap.hasNext()) {
			char charCode = iCmap.next();
			
			int glyphId = cmap.get(charCode);
			
			// For example, 'A' (65) to glyph 4 and 'B' (66) to glyph 5 both give delta -61 and
			// share a segment, while 'D' (68) to glyph 6 gives -62 and starts a new one.
			int curDelta = glyphId - charCode;
			
			if (curSegment != null) {
				// Can we merge this into the active segment?
				if (curDelta == curSegment.c())
					curSegment.b(charCode);
				else {
					segments.add(curSegment);
					curSegment = null;
				}
			}
			
			// Either this is the first character or the previous segment was just closed; the new
			// segment opens on this character alone with its own delta.
			if (curSegment == null)
				curSegment = new com.solvalio.google.b.b.c.b.b.n_2._c._b(charCode, charCode, curDelta, 0);
		}
		if (curSegment != null)
			segments.add(curSegment);
		
		// Add in the terminating segment
		com.solvalio.google.b.b.c.b.b.n_2._c._b lastSeg = new com.solvalio.google.b.b.c.b.b.n_2._c._b(0xFFFF,0xFFFF,1,0);
		segments.add(lastSeg);		
		
		// Segments reach the subtable in ascending order, ending with the 0xFFFF terminator added
		// just above.
		encSubtable.l(segments);
	}
	
	// --------------------------------------------------------------------------------------
	public static void writeCvt(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font) {
		// The table is left blank
	}
	
	// --------------------------------------------------------------------------------------
	public static void writeFpgm(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font) {
		// The table is left blank
	}
	
	// --------------------------------------------------------------------------------------
	public static void writePrep(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font) {
		// The table is left blank
	}
	
	// --------------------------------------------------------------------------------------
	public static void writeHmtx(com.solvalio.google.b.b.c.d_2._g tableSource, GlyphSetData glyphSet) {
		// Builds one metric per glyph in id order, so hmtx entry n matches glyph id n. Advance and
		// left side bearing are truncated to int.
		List<com.solvalio.google.b.b.b.b.n_2._b> hMetrics = new ArrayList<com.solvalio.google.b.b.b.b.n_2._b>();
		
		for (GlyphRecord gr : glyphSet.glyphs.values()) {
			com.solvalio.google.b.b.b.b.n_2._b m = new com.solvalio.google.b.b.b.b.n_2._b((int)gr.advance , (int)gr.leftSideBearing);
			
			hMetrics.add(m);
		}

		com.solvalio.google.b.b.b.b.n_2 horizontalMetrics = new com.solvalio.google.b.b.b.b.n_2(tableSource, hMetrics);
		horizontalMetrics.b();
	}
	
	// --------------------------------------------------------------------------------------
	
	public static class ContourPoint {
		/**
		 * Point coordinates in font units, truncated from the outline's doubles.
		 */
		int x;
		int y;
		boolean onCurve;
	}
	
	/**
	 * Encodes each glyph path as a simple glyf record in one buffer. It turns the path into on-
	 * and off-curve points, delta-encodes them with TrueType point flags, run-length packs the
	 * flags, and records each glyph's start offset plus the total size for loca.
	 */
	public static void writeGlyf(com.solvalio.google.b.b.c.d_2._g tableSource, FontBase2 font, GlyphSetData glyphSet) {
		com.solvalio.google.b.b.c.b.c.b_2._c tableBuilder = (com.solvalio.google.b.b.c.b.c.b_2._c)tableSource.e(com.solvalio.google.b.b.c.b_2.l);
		
		com.solvalio.google.b.b.c.d.i_2 ur = com.solvalio.google.b.b.c.d.i_2.x(0);
		
		int glyphOffset = 0;
		for (GlyphRecord gr : glyphSet.glyphs.values()) {
			// The offset is recorded before the skip, so a glyph with no path or no points takes
			// the next glyph's start offset and gets a zero-length loca entry.
			gr.glyphOffset = glyphOffset;

			if (gr.path == null)
				continue;
			
			PathIterator path;
			// SymbolicFontSettings fonts are read from their path as is; all other fonts go
			// through FlattenedPathIterator.create.
			if (font instanceof SymbolicFontSettings)
				path = gr.path.getPathIterator(null);
			else
				path = FlattenedPathIterator.create(gr.path);
			ContourPoint contourStart = null;
			double[] coords = new double[8];
			// pointCount starts at -1 so that after each add it holds the index of the last point,
			// which is what the contour end list needs.
			int pointCount = -1;
			ArrayList<ContourPoint> contourPoints = new ArrayList<ContourPoint>();
			ArrayList<Integer> contourEndIndices = new ArrayList<Integer>();
			while (!path.isDone()) {
				int seg = path.currentSegment(coords);
				
				switch(seg) {
				case PathIterator.SEG_MOVETO:
					ContourPoint startPoint = new ContourPoint();
					startPoint.x = (int)coords[0];
					startPoint.y = (int)coords[1];
					startPoint.onCurve = true;
					
					contourPoints.add(startPoint);
					contourStart = startPoint;
					pointCount++;
					break;
				case PathIterator.SEG_LINETO:
					ContourPoint toPoint = new ContourPoint();
					toPoint.x = (int)coords[0];
					toPoint.y = (int)coords[1];
					toPoint.onCurve = true;
					
					contourPoints.add(toPoint);
					pointCount++;
					break;
				case PathIterator.SEG_QUADTO:
					// A quadratic segment adds its control point off-curve and its end point
					// on-curve.
					ContourPoint cp = new ContourPoint();
					cp.x = (int)coords[0];
					cp.y = (int)coords[1];
					cp.onCurve = false;
					
					contourPoints.add(cp);
					pointCount++;
					
					ContourPoint tp = new ContourPoint();
					tp.x = (int)coords[2];
					tp.y = (int)coords[3];
					tp.onCurve = true;
					
					contourPoints.add(tp);
					pointCount++;
					break;
				case PathIterator.SEG_CUBICTO:
					// Cubic segments are converted by CurveConverter starting from the previous
					// point; this assumes a point already exists, as a move always adds one first.
					ContourPoint lastPoint = contourPoints.get(contourPoints.size()-1);
					List<ContourPoint> newPoints = CurveConverter.toQuadPoints(lastPoint, coords);
					
					contourPoints.addAll(newPoints);
					pointCount += newPoints.size();
					break;
				case PathIterator.SEG_CLOSE:
					// Example: move (0,0), lines to (100,0), (50,80) and (0,0), then close gives
					// four points. The last repeats the start and is removed, so the contour ends
					// at index 2.
					if (contourStart != null) {
						// Drop the closing point if it repeats the start point
						ContourPoint lastPoint2 = contourPoints.get(contourPoints.size()-1);
						if ((lastPoint2.x == contourStart.x) && (lastPoint2.y == contourStart.y)) {
							contourPoints.remove(contourPoints.size()-1);
							pointCount--;
						}
						
						contourEndIndices.add(pointCount);
						contourStart = null;
					}
					break;
				} 
				
				path.next();
			}

			// A glyph whose path had no points adds no bytes.
			if (contourPoints.size() == 0)
				continue;

			if (contourPoints.size() > glyphSet.maxPoints)
				glyphSet.maxPoints = contourPoints.size();
			
			// Paths built up; build up the "simple glyph" record now
			
			// Compute the bounding box
			int resX = 0;
			int resY = 0;
			int resX2 = 0;
			int resY2 = 0;
			
			int dx = 0;
			int dy = 0;
			int idx=0;
			
			int lastPointX = 0;
			int lastPointY = 0;
			
			// The point coordinates
			ArrayList<Integer> xList = new ArrayList<Integer>();
			ArrayList<Integer> yList = new ArrayList<Integer>();
			
			// The point flags for 'this point' <Set before/after for 'delta-based' points>
			ArrayList<Integer> xyFlags = new ArrayList<Integer>();
			
			// <Need to identify point as either 1-byte calculated or 2-byte calculated (delta) via flag as well>
			Iterator<ContourPoint> iPoints = contourPoints.iterator();
			while (iPoints.hasNext()) {
				ContourPoint cp = iPoints.next();

				int curFlags = 0x00;
				
				int curX = cp.x;
				int curY = cp.y;
				
				// The first point is stored as an absolute value and is flagged on-curve whatever
				// its ONCURVE state; every later point is stored as a delta from the point before
				// it.
				if (idx == 0) {
					curFlags = 0x01;  // START is always ON CURVE
					
					resX = curX;
					resX2 = curX;
					resY = curY;
					resY2 = curY;
					
					// Flag bits: 0x01 on curve, 0x02 and 0x04 mark one-byte X and Y, and with
					// those set 0x10 and 0x20 mean positive. Without them, 0x10 and 0x20 mean the
					// value is zero and nothing is stored.
					if (cp.x == 0)
						curFlags |= 0x10;  // = X_IS_SAME
					else 
					if ((cp.x > 0) && (cp.x < 256)) {
						curFlags |= (0x02 | 0x10);
						xList.add(curX);
					}
					else
					if ((cp.x < 0) && (cp.x > -256)) {  // Negative coords are possible in PDFs...
						curFlags |= 0x02;
						xList.add(curX);
					}
					else
						xList.add(curX);
					
					if (cp.y == 0)
						curFlags |= 0x20;  // = Y_IS_SAME
					else 
					if ((cp.y >= 0) && (cp.y < 256)) {
						curFlags |= (0x04 | 0x20);
						yList.add(curY);
					}
					else
					if ((cp.y < 0) && (cp.y > -256)) {  // Negative coords are possible in PDFs...
						curFlags |= 0x04;
						yList.add(curY);
					}
					else
						yList.add(curY);
				}
				else {
					if (cp.x < resX) {
						resX = cp.x;
					}
					if (cp.x > resX2)
						resX2 = cp.x;
					
					if (cp.y < resY) {
						resY = cp.y;
					}
					if (cp.y > resY2)
						resY2 = cp.y;
					
					// Example: from (100,0) to (50,80), dx = -50 sets 0x02 with no sign bit and dy
					// = 80 sets 0x04 and 0x20, so an on-curve point gets flags 0x27.
					dx = curX - lastPointX;
					dy = curY - lastPointY;
					
					if (cp.onCurve)
						curFlags = 0x01;
					
					if (dx == 0)
						curFlags |= 0x10;   // For '0' deltas, set flag alone
					else
					if ((dx > 0) && (dx < 256)) {
						curFlags |= (0x02 | 0x10);  // 8-bit delta (+/-)
						xList.add(dx);
					}
					else 
					if ((dx < 0) && (dx > -256)) {
						curFlags |= 0x02;
						xList.add(dx);
					}
					else
						xList.add(dx);  // 16-bit delta
				
					if (dy == 0)
						curFlags |= 0x20;    // For '0' deltas, set flag alone
					else
					if ((dy > 0) && (dy < 256)) {
						curFlags |= (0x04 | 0x20);
						yList.add(dy);
					}
					else
					if ((dy < 0) && (dy > -256)) {
						curFlags |= 0x04;
						yList.add(dy);
					}
					else
						yList.add(dy);
				}
				
				xyFlags.add(curFlags); 

				lastPointX = cp.x;
				lastPointY = cp.y;
				
				idx++;
			}
			
			// Runs of equal flags are packed: a run longer than one is written once with 0x08 and
			// then the count of extra copies, so [0x37, 0x37, 0x37, 0x27] becomes 0x3F, 2, 0x27. A
			// run of one is written plain.
			int lastXyFlags = 0;
			int lastXyFlagsRepeatCount = 0;
			ArrayList<Integer> xyFlagsRepeat = new ArrayList<Integer>();
			
			for (int flg : xyFlags) {
				if (flg != lastXyFlags) {
					if (lastXyFlagsRepeatCount > 1) {
						xyFlagsRepeat.add(lastXyFlags | 0x08);
						xyFlagsRepeat.add((lastXyFlagsRepeatCount - 1)); // Repeat count excludes the flag itself
					}
					else
					if (lastXyFlagsRepeatCount > 0) {
						for (int repeatedFlag = 0; repeatedFlag < lastXyFlagsRepeatCount; repeatedFlag++) 
							xyFlagsRepeat.add(lastXyFlags); 
					}

					lastXyFlags = flg;
					lastXyFlagsRepeatCount = 1;
				}
				else {
					lastXyFlagsRepeatCount++;
				}
			}

			if (lastXyFlagsRepeatCount > 1) {
				xyFlagsRepeat.add(lastXyFlags | 0x08);
				xyFlagsRepeat.add((lastXyFlagsRepeatCount - 1)); // Repeat count excludes the flag itself
			}
			else
			if (lastXyFlagsRepeatCount > 0) {
				for (int repeatedFlag = 0; repeatedFlag < lastXyFlagsRepeatCount; repeatedFlag++) 
					xyFlagsRepeat.add(lastXyFlags); 
			}
			
			// The glyph record starts at the current offset of the table data
			com.solvalio.google.b.b.c.d.i_2 glyphData = ur.c(glyphOffset);
			
			// 1) Number of contours
			glyphData.j(com.solvalio.google.b.b.c.b.c.b_2._b.numberOfContours.g, contourEndIndices.size());
			
			// 2) XMin + 3) YMin + 4) XMax + 5) YMax
			glyphData.j(com.solvalio.google.b.b.c.b.c.b_2._b.xMin.g, resX);
			glyphData.j(com.solvalio.google.b.b.c.b.c.b_2._b.yMin.g, resY);
			glyphData.j(com.solvalio.google.b.b.c.b.c.b_2._b.xMax.g, resX2);
			glyphData.j(com.solvalio.google.b.b.c.b.c.b_2._b.yMax.g, resY2);
			
			// The contour end entries are point indices counted across the whole glyph, as
			// pointCount was, not restarted for each contour.
			int i = com.solvalio.google.b.b.c.b.c.b_2._b.simpleEndPtsOfCountours.g;
			for (int cntEndPts : contourEndIndices) 
				i += glyphData.n(i, cntEndPts);
			
			if (contourEndIndices.size() > glyphSet.maxContours)
				glyphSet.maxContours = contourEndIndices.size();
			
			// Instructions; Value of 0; no instructions provided
			i += glyphData.n(i, 0);
			
			// Point flags directly; 1 byte per FLAGS value
			for (Integer iFlag : xyFlagsRepeat) {
				i += glyphData.c(i, (byte)(int)iFlag);
			}
		
			// Values between -255 and 255 are written as one unsigned byte of their size, with the
			// sign carried by the flag; larger values take two bytes. Zero values were never added
			// to the lists.
			for (Integer sX : xList) {
				// Currently, sX can contain a 16-bit delta; BUT; the point flags should indicate this...
				if ((sX > -256) && (sX < 256))
					i += glyphData.c(i, (byte)Math.abs(sX));
				else
					i += glyphData.j(i, sX);
			}
			
			for (Integer sY : yList) {
				// Currently, sY can contain a 16-bit delta; BUT; the point flags should indicate this...
				if ((sY > -256) && (sY < 256))
					i += glyphData.c(i, (byte)Math.abs(sY));
				else
					i += glyphData.j(i, sY);
			}
			
			// Pad to 4-byte segments
			while ((glyphData.c() % 4) != 0) {
				i += glyphData.c(i, (byte)0);
			}
			
			// glyphOffset moves past the padded record so the next glyph starts on a four-byte
			// boundary, and glyphDataSize ends as the total size of the glyf data.
			glyphOffset += glyphData.c();
			glyphSet.glyphDataSize = glyphOffset;
		}
		
		tableBuilder.b(ur);
	}	
	
	// --------------------------------------------------------------------------------------
	public static void writeLoca(com.solvalio.google.b.b.c.d_2._g tableSource, GlyphSetData glyphSet) {
		// Writes loca from the offsets writeGlyf stored. It also picks the offset format and
		// stores it in GlyphSetData for writeHead, so it must run after writeGlyf and before
		// writeHead.
		com.solvalio.google.b.b.c.b.c.f_2._b tableBuilder = (com.solvalio.google.b.b.c.b.c.f_2._b)tableSource.e(com.solvalio.google.b.b.c.b_2.f);
		
		// Short offsets are used only while the total glyf size is below 65535; larger data
		// switches to long offsets.
		if (glyphSet.glyphDataSize < 65535) {
			tableBuilder.b(com.solvalio.google.b.b.c.b.b.i_2._g.shortOffset);
			glyphSet.indexToLocFormat = com.solvalio.google.b.b.c.b.b.i_2._g.shortOffset;
		}
		else {
			tableBuilder.b(com.solvalio.google.b.b.c.b.b.i_2._g.longOffset);
			glyphSet.indexToLocFormat = com.solvalio.google.b.b.c.b.b.i_2._g.longOffset;
		}
			
		tableBuilder.f(glyphSet.glyphs.size());
	
		List<Integer> glyphOffsets = new ArrayList<Integer>();

		for (GlyphRecord gr : glyphSet.glyphs.values())
			glyphOffsets.add(gr.glyphOffset);
		
		// loca needs one more offset than there are glyphs. For example, with five glyphs where
		// only id 4 has 120 bytes, the offsets are 0, 0, 0, 0, 0, 120.
		glyphOffsets.add(glyphSet.glyphDataSize);
		
		tableBuilder.b(glyphOffsets);
	}
}
