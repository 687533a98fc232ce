/*
 * Renders an attributed string as PDF page content, one piece for each stretch of text that shares
 * one bidi level and the same drawing attributes. drawAttributedText splits the text first into
 * Bidi runs in visual order, then into attribute ranges. It passes each piece to drawTextRun,
 * whose returned advance moves x along for the next piece. drawTextRun picks the font, colours and
 * outline width, then hands the string to drawStyledString. That method sends PdfFont text to the
 * font resource's own bidi drawing and draws other fonts either as encoded text or as glyph
 * outlines. All output goes to the page's ContentStream from ImagePlacer, so text render mode,
 * line width and colours set by one call stay in force for the next.
 */
package com.solvalio.font2;

import com.solvalio.bb.attributes.TextAttribute2;
import com.solvalio.font.embed.EncodedSegment;
import com.solvalio.font.embed.ExpertEncoding;
import com.solvalio.font.embed.PdfDocEncoding2;
import com.solvalio.font.embed.ZapfDingbatsEncoding;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.graphics.ContentStream;
import com.solvalio.jb.graphics.FontEncodingUtil;
import com.solvalio.jb.graphics.FontMetricsImpl;
import com.solvalio.pdf.font3.FontInfoFont;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.OpenTypeFont2;
import com.solvalio.pdf.font3.PdfFont;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.objects.PdfString;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.text.AttributedCharacterIterator;
import java.text.Bidi;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class AttributedTextRenderer {
	/**
	 * The graphics must have a clip set, since that clip is transformed and wrapped in an Area
	 * before anything is drawn. x is a local copy that grows by each piece's advance; the caller
	 * does not get the end position back.
	 */
	public static void drawAttributedText(PdfGraphics2D outputDevice, AttributedCharacterIterator it, float x, float y) throws PDFException {
		PdfPage page = outputDevice.getCanvas();
		
		// Clip area in device space, reapplied before each drawing operation
		Shape clip = outputDevice.getClip();
		Shape clipShape = outputDevice.getTransform().createTransformedShape(clip);
		Area clipArea = new Area(clipShape);

		// Holds the whole text so that drawTextRun can cut each piece out by iterator index minus
		// the begin index.
		StringBuilder sb = new StringBuilder(it.getEndIndex() - it.getBeginIndex());
		for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) {
			sb.append(c);
		}
		// Rewinds the iterator, because the copy loop leaves it at the end, where the
		// RUN_DIRECTION lookup and the Bidi analysis below would read nothing useful.
		it.first();
		
		// Attributes whose changes split the text into separately drawn runs
		Set<AttributedCharacterIterator.Attribute> fat = new HashSet<AttributedCharacterIterator.Attribute>();
		fat.add(TextAttribute.FONT);
		fat.add(TextAttribute.SIZE);
		fat.add(TextAttribute.WEIGHT);
		fat.add(TextAttribute.POSTURE);
		fat.add(TextAttribute.FAMILY);
		fat.add(TextAttribute.FOREGROUND);
		fat.add(TextAttribute.UNDERLINE);
		fat.add(TextAttribute.STRIKETHROUGH);
		fat.add(TextAttribute.BIDI_EMBEDDING);
		fat.add(TextAttribute2.OUTLINE_COLOR);
		fat.add(TextAttribute2.OUTLINE_WIDTH);

		// The value held in ltr is the RUN_DIRECTION attribute; without it Bidi picks the base
		// direction from the text, and an RTL base reverses the run order.
		Boolean ltr = (Boolean) it.getAttribute(TextAttribute.RUN_DIRECTION);
		// Bidi reads the paragraph's direction and embedding attributes from the iterator; its run
		// offsets count from zero, not from the iterator's begin index.
		Bidi bidi = new Bidi(it);
		boolean baseRTL = !bidi.baseIsLeftToRight();
		
		for (int i = 0; i < bidi.getRunCount(); ++i) {
			int currentRun = i;
			// With an RTL base, runs are visited last to first so that x still increases left to
			// right on the page; with 3 runs, i = 0 draws run 2.
			if (baseRTL) {
				currentRun = bidi.getRunCount() - i - 1;
			}
			
			// Go over all available attribute ranges in the current run
			int absoluteRunStart = bidi.getRunStart(currentRun) + it.getBeginIndex();
			int absoluteRunLimit = bidi.getRunLimit(currentRun) + it.getBeginIndex();
			
			// An odd embedding level marks a right-to-left run, whose attribute ranges are drawn
			// from its logical end back to its start.
			boolean inverted = (bidi.getRunLevel(currentRun) % 2) != 0;
			
			if (inverted) {
				it.setIndex(absoluteRunLimit);
			} else {
				it.setIndex(absoluteRunStart);
			}
			
			for(;;)  {
				if(inverted) {
					// The limit is exclusive, so stepping back one lands inside the last range not
					// yet drawn; for a run [4,10) the first lookup is at index 9.
					it.setIndex(it.getIndex() - 1);
				}
				// Attribute ranges can cross Bidi run boundaries, so they are clamped to the
				// current run.
				int start = Math.max(it.getRunStart(fat), absoluteRunStart);
				int limit = Math.min(it.getRunLimit(fat), absoluteRunLimit);
				x += drawTextRun(sb, start, limit, it, x, y, clipArea, page, outputDevice, inverted);

				// Moving to the range start in an inverted run makes the next pass step back into
				// the previous range; in a forward run the limit is the next range's first
				// character.
				if(inverted) {
					it.setIndex(start);
				} else {
					it.setIndex(limit);
				}

				// The walk ends once the cursor reaches the far edge of the run: the limit going
				// forward, the start going backward.
				if(it.getIndex() == absoluteRunLimit || it.getIndex() == absoluteRunStart) {
					break;
				}
			}

		}
		
	}
	
	/**
	 * Draws text[attribRangeStart, attribRangeLimit) using the attributes at the iterator's
	 * current index, which the caller keeps inside that range. It returns the advance as a whole
	 * number, and the caller adds it to x.
	 */
	private static float drawTextRun(StringBuilder sb, int attribRangeStart, int attribRangeLimit, AttributedCharacterIterator it, float x, float y, Area clipArea, PdfPage outputDevice, PdfGraphics2D canvas, boolean bidiRTL) throws PDFException {
		int style = 0;
		FontRenderContext frc = null;
		
		Font font = null;
		if(it.getAttribute(TextAttribute.FONT) != null) {
			font = (Font) it.getAttribute(TextAttribute.FONT);
			
			Float posture = (Float) it.getAttribute(TextAttribute.POSTURE);
			// For a PdfFont the slant is a shear of -posture. With 0.2, a point 10 units above the
			// baseline (y = -10 in y-down space) moves 2 units right. Other fonts get the ITALIC
			// style bit added to their own style.
			if(posture != null && posture != TextAttribute.POSTURE_REGULAR) {
				if(font instanceof com.solvalio.pdf.font3.PdfFont) {
					AffineTransform at = new AffineTransform();
					at.shear(-1 * posture, 0);
					font = ((com.solvalio.pdf.font3.PdfFont)font).deriveConcatenatedFont(at);
				} else {
					font = font.deriveFont(Font.ITALIC | font.getStyle());
				}
			}
		} else {
			// Without a FONT attribute, the font is built from the full attribute map, including
			// FAMILY, SIZE, WEIGHT and POSTURE.
			font = new Font(it.getAttributes());
		}

		Color fillColor = (Color) it.getAttribute(TextAttribute.FOREGROUND);
		Color strokeColor = (Color) it.getAttribute(TextAttribute2.OUTLINE_COLOR);
		Float strokeWidth = (Float) it.getAttribute(TextAttribute2.OUTLINE_WIDTH);
		
		// Outline width defaults to 1 when an outline colour is given and 0 otherwise; an explicit
		// OUTLINE_WIDTH always wins.
		float strokedLineWidth = strokeColor == null ? 0 : 1.0f;
		if(strokeWidth != null) {
			strokedLineWidth = strokeWidth;
		}
		String text = sb.substring(attribRangeStart - it.getBeginIndex(), attribRangeLimit - it.getBeginIndex());

		boolean bold = false;
		Object weight = it.getAttribute(TextAttribute.WEIGHT);
		// Bold is only simulated when WEIGHT holds the WEIGHT_BOLD object itself and the chosen
		// font is not already bold.
		if (weight != null && weight == TextAttribute.WEIGHT_BOLD && !font.isBold()) {
			bold = true;
		}

		// stringWidth measures in the graphics transform and returns an int, so any fraction of
		// the advance is dropped.
		int advance = getFontMetrics(font, canvas.getTransform()).stringWidth(text);
		
		boolean arabic = false;
		if(font instanceof PdfFont) {
			PdfFontResource pfe = ((PdfFont)font).getFontEntry();
			if (pfe != null) {
				OpenTypeFont2 otf = pfe.getFontProgram();
				// Only a PdfFont with a font resource and a font program can take the special path
				// below.
				arabic = otf != null && (otf.isVariantA() || otf.isVariantB());
			}
		}

		try {
			if (arabic) {
				// For these fonts, reverse the text when the BIDI_EMBEDDING attribute is -1
				Object embedding = it.getAttribute(TextAttribute.BIDI_EMBEDDING);
				// An embedding of -1 reverses the characters before drawing, so "abc" is passed on
				// as "cba".
				if(embedding instanceof Integer && ((Integer)embedding).intValue() == -1) {
					StringBuilder inverted = new StringBuilder();
					for(int i = text.length() - 1; i >= 0; --i) {
						inverted.append(text.charAt(i));
					}
					text = inverted.toString();
				}
			}
			
			// For RTL runs outside the special handling above, measure the advance with AWT's TextLayout
			Font fnt = font;
			if (bidiRTL && !arabic && FontEncodingUtil.containsArabic(text)) {
				TextLayout layout = new TextLayout(text, fnt, canvas.getFontRenderContext());
				// For right-to-left runs with Arabic characters in other fonts, the shaped
				// TextLayout advance replaces the metrics width, again truncated to int.
				advance = (int) layout.getAdvance();
			}

			// Glyphs are drawn before the underline and strikethrough, so those lines are painted
			// over the text.
			drawStyledString(text, font, bold, fillColor, strokeColor, x, y, canvas.getTransform(), outputDevice, clipArea, bidiRTL, strokedLineWidth);
		} catch(Exception e) {
			// Any failure, including a PDFException from drawing, reaches the caller as a
			// RuntimeException that carries only the message.
			throw new RuntimeException(e.getMessage());
		}
		
		// The current stroke must be a BasicStroke: its cap, join and dash settings are copied,
		// and only the width comes from the font's underline metrics. The line runs from x to x +
		// advance, at the underline offset below the baseline.
		if(it.getAttribute(TextAttribute.UNDERLINE) != null && it.getAttribute(TextAttribute.UNDERLINE) == TextAttribute.UNDERLINE_ON) {
			BasicStroke bs = (BasicStroke)canvas.getStroke();
			
			if(frc == null) {
				frc = canvas.getFontRenderContext();
			}

			LineMetrics lm = font.getLineMetrics(text, frc);

			float underlineOffset = lm.getUnderlineOffset();
			float underlineThickness = lm.getUnderlineThickness();
			BasicStroke line = new BasicStroke(underlineThickness, bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(), bs.getDashArray(), bs.getDashPhase());
			
			Line2D.Float l = new Line2D.Float(x, y + underlineOffset, x + advance, y + underlineOffset);
			Shape underLine = line.createStrokedShape(l);
            // The clip is set again before each fill so that the decoration is clipped exactly
            // like the glyphs.
            outputDevice.setClipArea(clipArea);
			outputDevice.fillShape(underLine, fillColor, 0.0,  0.0, canvas.getTransform());
		}
		
		if(it.getAttribute(TextAttribute.STRIKETHROUGH) != null && it.getAttribute(TextAttribute.STRIKETHROUGH) == TextAttribute.STRIKETHROUGH_ON) {
			BasicStroke bs = (BasicStroke)canvas.getStroke();
			
			// Thickness is one twelfth of the font size and 1.5 times that for bold fonts: a 12pt
			// font gives 1.0, or 1.5 when bold.
			float lineWyu = font.getSize2D() / 12.0f;
			if(style != 0 || font.isBold()) {
				lineWyu *= 1.5;
			}
			BasicStroke sline = new BasicStroke(lineWyu, bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(), bs.getDashArray(), bs.getDashPhase());

			if(frc == null) {
				frc = canvas.getFontRenderContext();
			}
			// The line sits a quarter of the ascent above the baseline; an ascent of 9.6 puts it
			// 2.4 units up.
			float strikeThroughOffset = font.getLineMetrics(text, frc).getAscent() / 4;

			
			Line2D.Float l = new Line2D.Float(x, y - strikeThroughOffset, x + advance, y - strikeThroughOffset);
			Shape strikeThrough = sline.createStrokedShape(l);
            outputDevice.setClipArea(clipArea);
			outputDevice.fillShape(strikeThrough, fillColor, 0.0,  0.0, canvas.getTransform());
		}
		
		return advance;
	}

	/**
	 * Applies the clip once for the whole string, then draws PdfFont text through its font
	 * resource and every other font through the AWT and encoding path.
	 */
	private static void drawStyledString(String text, Font font, boolean bold, Color fillColor, Color strokeColor, float x, float y, AffineTransform at, PdfPage canvas, Area clipArea, boolean bidiRTL, float width) throws PDFException {
		canvas.setClipArea(clipArea);

		if(font instanceof PdfFont) {
			drawType3String(text, (PdfFont) font, bold, fillColor, strokeColor, x, y, at, bidiRTL, canvas, width);
		} else {
			drawFontString(text, font, bold, fillColor, strokeColor, x, y, at, bidiRTL, canvas, strokeColor, width);
		}
	}
	
	private static void drawFontString(String text, Font font, boolean isBold, Color fillColor, Color strokeColor, float x, float y, AffineTransform at, boolean bidiRTL, PdfPage page, Color toSet, float width) throws PDFException {
		ContentStream contentStream = ImagePlacer.getContentStream(page);
		
		// The font must be registered as a page resource before text can refer to it by name.
		String fontResource = ImagePlacer.addFontResource(page, font, true);
		if(fontResource == null) {
			throw new PDFException("Failed to add font as document resource for font name: " + font.getFontName());
		}
		
		// The order is media transform, then the graphics transform, then a move to (x, y) in user
		// space, then the font's own transform. Swapping the translate and the graphics transform
		// would scale or rotate the origin as well.
		AffineTransform pageTransform = new AffineTransform(ImagePlacer.getMediaTransform(page));
		if(at != null) {
			pageTransform.concatenate(at);
		}
		pageTransform.translate(x, y);
		
		AffineTransform textTransform = font.getTransform();
		if(textTransform != null) {
			pageTransform.concatenate(textTransform);
		}
		
		// Text render modes: 0 = fill, 1 = stroke, 2 = fill then stroke. In ContentStream,
		// applyStrokePaint sets the non-stroking (rg) colour and applyFillPaint the stroking (RG) one.
		if(strokeColor != null && fillColor != null) {
			contentStream.setTextRenderMode(2);
			contentStream.applyStrokePaint(fillColor, page);
			contentStream.applyFillPaint(strokeColor, page);
			contentStream.setLineWidth(width);
		} else if(strokeColor != null) {
			contentStream.setTextRenderMode(1);
			contentStream.applyFillPaint(strokeColor, page);
			contentStream.setLineWidth(width);
		} else if(fillColor != null) {
			contentStream.setTextRenderMode(0);
			contentStream.applyStrokePaint(fillColor, page);
		}

		// The name check ignores case, so "symbol" and "SYMBOL" also take this branch.
		if("ZapfDingbats".equalsIgnoreCase(font.getName()) || "Symbol".equalsIgnoreCase(font.getName())) {
			//Symbol and ZapfDingbats both use their own internal encoding.
			byte encoded[] = null;
			
			if("Symbol".equalsIgnoreCase(font.getName())) {
				encoded = PdfDocEncoding2.getInstance().encode(text, true);
			} else {
				encoded = ExpertEncoding.getInstance().encode(text, true);
			}
			
			if(encoded != null) {
				PdfFontResource.drawEncoded(contentStream, font.getSize2D(), fontResource, contentStream.getTextRenderMode(), pageTransform, encoded, true);
				return;
			}
			
			// Fall back when the font's own encoding cannot encode the text
			PdfFontResource.drawEncoded(contentStream, font.getSize2D(), fontResource, contentStream.getTextRenderMode(), pageTransform, PdfString.toBytes(text), true);
		} else {
			// we are not dealing with Symbol and ZapfDingbats.
			
			byte[] encodedStr = ZapfDingbatsEncoding.getInstance().encode(text, true);
			if(encodedStr != null) {
				PdfFontResource.drawEncoded(contentStream, font.getSize2D(), fontResource, contentStream.getTextRenderMode(), pageTransform, encodedStr, false);
				return;
			}

			// Glyph outlines are built with the graphics transform, antialiasing and fractional
			// metrics, to match how widths are measured.
			FontRenderContext frc = new FontRenderContext(at, true, true);
			
			// Text that is all left to right is split into segments; text that is all right to
			// left becomes one RTL glyph vector; mixed text is laid out run by run.
			Bidi bidiRun = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
			if(!bidiRun.isMixed() && !bidiRun.isRightToLeft()) {
				int tokenIndex = 0;
				// tokenIndex follows the character position, taking each segment's byte count as
				// its character count.
				Vector v = ZapfDingbatsEncoding.getInstance().tokenize(text);
				for(int i = 0; i < v.size(); ++i) {
					EncodedSegment segment = (EncodedSegment) v.get(i);
					
					// Segments of type 0 are drawn as encoded text, all others as glyph outlines
					if(segment.getType() != 0) {
						// Segments that cannot be written as encoded text are drawn as filled
						// and/or stroked glyph outlines at the current x.
						GlyphVector gv = font.createGlyphVector(frc, text.substring(tokenIndex, tokenIndex + segment.getBytes().length));
						
						drawShapePath(gv.getOutline(x, y), fillColor, 0, 0, at, page, strokeColor, width);

						double advance = gv.getLogicalBounds().getWidth();
						x += advance;
						// Both x, used for outlines, and pageTransform, used for encoded text,
						// move by the same advance so that the two kinds of segment stay lined up.
						pageTransform.translate(advance, 0);

						tokenIndex += segment.getBytes().length;
					} else {
						PdfFontResource.drawEncoded(contentStream, font.getSize2D(), fontResource, contentStream.getTextRenderMode(), pageTransform, segment.getBytes(), false);
						
						double advance = font.getStringBounds(text.substring(tokenIndex, tokenIndex + segment.getBytes().length), frc).getWidth();
						x += advance;
						pageTransform.translate(advance, 0);

						tokenIndex += segment.getBytes().length;
					}
					
				}
			} else if (bidiRun.isRightToLeft()) {
				// The whole string is shaped at once; x is not advanced afterwards, because
				// nothing else is drawn after it in this call.
				GlyphVector gv = font.layoutGlyphVector(frc, text.toCharArray(), 0, text.length(), Font.LAYOUT_RIGHT_TO_LEFT);
				drawShapePath(gv.getOutline(x, y), fillColor, 0, 0, at, page, strokeColor, width);
				float end = (float) (x + gv.getLogicalBounds().getWidth());
				
			} else {
				int numRuns = bidiRun.getRunCount();
				
				for (int p = 0; p < numRuns; p++) {
					int runStart = bidiRun.getRunStart(p);
					int runLimit = bidiRun.getRunLimit(p);
					int runLevel = bidiRun.getRunLevel(p);
					
					int layoutFlags = 0;
					// A run at level 1, which is what DIRECTION_RIGHT_TO_LEFT equals, is laid out
					// right to left; any other level gets no layout flags.
					if (runLevel == Bidi.DIRECTION_RIGHT_TO_LEFT) {
						layoutFlags = Font.LAYOUT_RIGHT_TO_LEFT;
					}

					GlyphVector gv = font.layoutGlyphVector(frc, text.toCharArray(), runStart, runLimit, layoutFlags);
					drawShapePath(gv.getOutline(x, y), fillColor, 0, 0, at, page, strokeColor, width);
					double advance = gv.getLogicalBounds().getWidth();
					x += advance;
				}
			}
			
		}
	}
	
	/**
	 * Writes the shape as a page path, mapping it through the media transform and then the
	 * graphics transform, and writes nothing when both colours are null. The path operator follows
	 * the colours: "B" fills and strokes, "f" only fills, "S" only strokes.
	 */
	private static void drawShapePath(Shape shape, Color fillColor, int left, int top, AffineTransform at, PdfPage canvas, Color toSet, float width) throws PDFException {
		ContentStream contentStream = ImagePlacer.getContentStream(canvas);
		
		AffineTransform transform = new AffineTransform(ImagePlacer.getMediaTransform(canvas));
		if(at != null) {
			transform.concatenate(at);
		}
		if(fillColor != null && toSet != null) {
			contentStream.applyStrokePaint(fillColor, canvas);
			contentStream.applyFillPaint(toSet, canvas);
			contentStream.writePath(shape.getPathIterator(transform), left, top, "B");
		} else if(fillColor != null) {
			contentStream.applyStrokePaint(fillColor, canvas);
			contentStream.writePath(shape.getPathIterator(transform), left, top, "f");
		} else if (toSet != null) {
			contentStream.applyFillPaint(toSet, canvas);
			contentStream.writePath(shape.getPathIterator(transform), left, top, "S");
		}
	}
	
	/**
	 * Picks a render mode from the colours and simulates bold through stroking, then passes the
	 * text to the font resource. With fill and outline colours set and a width of 1, bold strokes
	 * at 1.3. With a fill colour alone, bold adds a 0.3-wide stroke in the fill colour under mode
	 * 2. With neither colour, the previous mode is kept.
	 */
	private static void drawType3String(String text, PdfFont font, boolean bold, Color fillColor, Color strokeColor, float x, float y, AffineTransform at, boolean bidiRTL, PdfPage page, float width) throws PDFException {
		ContentStream contentStream = ImagePlacer.getContentStream(page);

		int oldTextMode = contentStream.getTextRenderMode();
		int textMode = oldTextMode;
		// Text render modes: 0 = fill, 1 = stroke, 2 = fill then stroke
		if(fillColor != null && strokeColor != null) {
			textMode = 2;
			if(bold) {
				contentStream.setLineWidth(1.3f * width);
			} else {
				contentStream.setLineWidth(width);
			}
		} else if(fillColor != null) {
			if(bold) {
				textMode = 2;
				contentStream.setLineWidth(.3f);
				strokeColor = fillColor;
			} else {
				textMode = 0;
			}
		} else if(strokeColor != null) {
			textMode = 1;
			if(bold) {
				contentStream.setLineWidth(1.3f * width);
			} else {
				contentStream.setLineWidth(width);
			}
		}
		
		contentStream.setTextRenderMode(textMode);
		if(fillColor != null) {
			contentStream.applyStrokePaint(fillColor, page);
		}
		if(strokeColor != null) {
			contentStream.applyFillPaint(strokeColor, page);
		}
		
		// Uses the same transform chain as drawFontString, so both font kinds place text the same
		// way.
		AffineTransform mediaTransform = ImagePlacer.getMediaTransform(page);
		AffineTransform pageTransform = new AffineTransform(mediaTransform);
		if(at != null) {
			pageTransform.concatenate(at);
		}
		pageTransform.translate(x, y);

		AffineTransform textTransform = font.getTransform();
		if(textTransform != null) {
			pageTransform.concatenate(textTransform);
		}
		
		PdfFontResource pfe = font.getFontEntry();
		// The font must have a font entry; bidi ordering and the actual glyph output are left to
		// that resource.
		pfe.drawBidiText(ImagePlacer.pageResources(page), contentStream, text, font.getSize2D(), textMode, pageTransform, bidiRTL, font);

		// The previous render mode is put back so that later text on this content stream is not
		// drawn with this string's mode.
		contentStream.setTextRenderMode(oldTextMode);
	}

	/**
	 * Returns the metrics for the given font, using the font's own metrics where it provides them.
	 */
	public static FontMetrics getFontMetrics(Font font, AffineTransform at){
		FontMetrics metrics = null;
		// A FontInfoFont's own metrics take precedence, then PdfFont glyph metrics; other fonts are
		// measured under the given transform.
		if (font instanceof FontInfoFont)
			metrics = ((FontInfoFont) font).getFontMetrics();
		else if (font instanceof PdfFont) {
			metrics = ((PdfFont) font).getGlyphMetrics();
		} else
			metrics = new FontMetricsImpl(font, new FontRenderContext(at, true, true));
		return metrics;
	}

}
