/*
 * Walks text runs and records, for each font name, which glyph codes the AWT font produces for
 * which characters, filling the shared map passed to the constructor. visitTextRun splits a run
 * into bidi runs and then into spans of equal font and style attributes. It mirrors right-to-left
 * spans that hold no Arabic and hands each span to addGlyphs. addGlyphs creates the font's
 * CharMapping on first use and adds glyph-to-text entries, grouping in the Arabic path the
 * characters that feed one glyph. Every other visit method is empty, so only text runs reached
 * through accept calls add entries.
 */
package com.solvalio.layout2;

import com.solvalio.ib.layout.Paragraph2;
import com.solvalio.ib.layout2.CheckboxElement;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.AlignedBox;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.ib.border.BorderedElement;
import com.solvalio.ib.border.TableRow2;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.document.layout.Spacer;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.layout2.TranslatedBlock;
import com.solvalio.ib.layout2.AttachmentBox;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout2.StackBox;
import com.solvalio.ib.layout2.TabLeader;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.ib.layout2.TextLayoutElement;
import com.solvalio.ib.layout2.TextLineBox;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.layout3.MarkerFlow;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.Section2;
import com.solvalio.ib.layout4.Segment2;
import com.solvalio.jb.graphics.FontEncodingUtil;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.Bidi;
import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GlyphCollector implements ContentVisitor 
{
	/**
	 * Owned by the caller and filled in place, keyed by font name; entries are added, never
	 * removed.
	 */
	private Map<String, CharMapping> glyphMaps;

	public GlyphCollector(Map<String, CharMapping> glyphMaps) 
	{
		this.glyphMaps = glyphMaps;
	}

	@Override
	public void visitTextRun(TextLayoutElement element) 
	{
		// The text is copied into sb first, so an iterator index maps to an sb position by
		// subtracting getBeginIndex.
		AttributedCharacterIterator text = element.getIterator();

		StringBuffer sb = new StringBuffer(text.getEndIndex() - text.getBeginIndex());
		for(char c = text.first(); c != CharacterIterator.DONE; c = text.next())
			sb.append(c);
		String textString = sb.toString();

		text.first();
		// A span ends wherever any of these attributes changes, so each span has one font, size,
		// weight, posture, family, colour, underline and strikethrough.
		Set<AttributedCharacterIterator.Attribute> runLimitAttributes = new HashSet<AttributedCharacterIterator.Attribute>();

		runLimitAttributes.add(TextAttribute.FONT);
		runLimitAttributes.add(TextAttribute.SIZE);
		runLimitAttributes.add(TextAttribute.WEIGHT);
		runLimitAttributes.add(TextAttribute.POSTURE);
		runLimitAttributes.add(TextAttribute.FAMILY);
		runLimitAttributes.add(TextAttribute.FOREGROUND);
		runLimitAttributes.add(TextAttribute.UNDERLINE);
		runLimitAttributes.add(TextAttribute.STRIKETHROUGH);

		Boolean leftToRightDirection = (Boolean)text.getAttribute(TextAttribute.RUN_DIRECTION);

		// True when RUN_DIRECTION is RTL; a missing attribute gives false.
		boolean isLeftToRightLayout = TextAttribute.RUN_DIRECTION_RTL.equals(leftToRightDirection);

		// An RTL run uses Bidi's default right-to-left base direction, any other run the default
		// left-to-right.
		Bidi bidi = new Bidi(textString, isLeftToRightLayout ? Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT : Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		for (int k = 0; k < bidi.getRunCount(); k++)
		{
			
			// In an RTL run the bidi runs are taken last to first; with 3 runs, k=0 picks run 2.
			int i = k;
			if(isLeftToRightLayout)
				i = bidi.getRunCount() - k - 1;

			// Bidi offsets count from 0, so the iterator's begin index is added to reach iterator
			// positions.
			int partStartIdx = bidi.getRunStart(i) + text.getBeginIndex();
			int partEndIdx = bidi.getRunLimit(i) + text.getBeginIndex();

			// Odd embedding levels are right-to-left; such runs are walked backwards, starting at
			// the limit.
			boolean rightToLeft = (bidi.getRunLevel(i) % 2 != 0);
			if(rightToLeft)
				text.setIndex(partEndIdx);
			else
				text.setIndex(partStartIdx);

			boolean indexSetToNextBounds = false;
			do
			{
				// The limit is past the last character, so stepping back first lands on the last
				// character still to collect.
				if(rightToLeft)
					text.setIndex(text.getIndex() - 1);

				// Attribute runs are clipped to the bidi run, so a span never crosses a bidi
				// boundary.
				int runStart = Math.max(text.getRunStart(runLimitAttributes), partStartIdx);
				int runLimit = Math.min(text.getRunLimit(runLimitAttributes), partEndIdx);

				String str = sb.substring(runStart - text.getBeginIndex(), runLimit - text.getBeginIndex());
				FontContext fci = (FontContext) text.getAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP);

				// Without font info the whole method returns, so the remaining spans and bidi runs
				// of this element add nothing.
				if(fci == null) {
					LicenseValidator.rethrowIfDev(new RuntimeException("Missing Font info. This shouldn't occur."));
					return;
				}
				
				
				// Arabic text is passed unmirrored and flagged as already mapped; other
				// right-to-left text is mirrored and collected the ordinary way.
				if(rightToLeft) {
					boolean containsArabicCharacters = FontEncodingUtil.containsArabic(str);
	
					// don't mirror if encoded
					if(!containsArabicCharacters)
	                	str = FontUtils.mirrorText(str);
					addGlyphs(fci, str, containsArabicCharacters);
				} else
					addGlyphs(fci, str, false);

				// Moves the index past the span just collected: back to its start when walking
				// right-to-left, forward to its limit otherwise.
				if(rightToLeft)
					text.setIndex(runStart);
				else
					text.setIndex(runLimit);

				// The loop stops when the index reaches either end of the bidi run. Example: a
				// left-to-right run 5..12 with an attribute change at 8 collects 5..8, then 8..12,
				// and stops at 12.
				if(text.getIndex() == partEndIdx) 
				{
					indexSetToNextBounds = true;
				} 
				else if(text.getIndex() == partStartIdx) 
				{
					indexSetToNextBounds = true;
				}
				
			} while (!indexSetToNextBounds);
		}
	}

	/**
	 * Nothing is recorded when the font name is null.
	 */
	private void addGlyphs(FontContext a_fi, String str, boolean alreadyMapped) {
		String fontName = a_fi.getFontName();
			
		if(fontName == null)
			return;
			
		CharMapping map = glyphMaps.get(fontName);
		// A new mapping is set up from the first character of the name: a digit takes the encoding
		// as its font; 'F' takes the name without its first two characters, plus the encoding when
		// there is one. Any other name gets a bare mapping, which is still stored. An empty name
		// makes charAt(0) throw.
		if(map == null){
			map = new CharMapping();
			
			char firstChar = fontName.charAt(0);
			if(Character.isDigit(firstChar)) {
				map.setFont(a_fi.getEncoding());
			}
			else if(firstChar == 'F') {
				map.setName(fontName.substring(2));
				if(a_fi.getEncoding()!= null)
					map.setFont(a_fi.getEncoding());
			} else {
				LicenseValidator.rethrowIfDev(new RuntimeException("programmer error"));
			}
				
			glyphMaps.put(fontName, map);
		}
		
		Font awtFont = a_fi.getFont();
		// A fresh context with no transform, anti-aliasing on and fractional metrics on.
		FontRenderContext frc = new FontRenderContext(null, true, true);
		
		// A no-break space adds a plain space and a soft hyphen adds a hyphen, so the glyphs for
		// those two characters are recorded as well.
		if(str.contains("\u00A0"))
			str += " ";
		if(str.contains("\u00AD"))
			str += "-";
		
		// Lays out right-to-left with the font's shaping. Glyph codes of 0xFFFE and above get no
		// entry of their own; their characters are carried over and stored with the next real
		// glyph, reversed. For example, characters a then b, where a yields 0xFFFF and b yields
		// glyph 57, store 57 as "ba".
		if(alreadyMapped) {
			GlyphVector gv = awtFont.layoutGlyphVector(frc, str.toCharArray(), 0, str.length(), Font.LAYOUT_RIGHT_TO_LEFT);
			StringBuilder curGlyph = new StringBuilder();
			for(int i=0; i<gv.getNumGlyphs(); i++) {
				int mappedGlyph = gv.getGlyphCode(i);
				char c = str.charAt(gv.getGlyphCharIndex(i));
				if(mappedGlyph >= 0xFFFE) {
					curGlyph.append(c);
				}
				else {
					curGlyph.append(c);
					map.putEntry(mappedGlyph, curGlyph.reverse().toString());
					curGlyph.setLength(0);
				}
			}
			// Characters still pending after the last real glyph get no entry.
			if(curGlyph.length() > 0)
				LicenseValidator.rethrowIfDev(new RuntimeException("Unhandled glyph vector characters in AddFontText. This shouldn't occur ever. progammer error"));
		}
		else {			 
			// Ordinary path: each glyph is stored against the one character it came from, so a
			// character that yields several glyphs gives each of them its own entry.
			GlyphVector gv = awtFont.createGlyphVector(frc, str);
			for(int i = 0; i < gv.getNumGlyphs(); i++)
		        map.putEntry(gv.getGlyphCode(i), Character.toString(str.charAt(gv.getGlyphCharIndex(i))));
		}
		
	}

	//Not used
	public void visitSegment(Segment2 segment) {}

	public void visitFontRunItem(CheckboxElement item) {}

	public void visitParagraph(Paragraph2 paragraph2) {}

	public void visitTableRow(TableRow2 row) {}

	public void visitLine(Line line) {}

	public void visitBorderedElement(BorderedElement borderedElement) {}

	public void visitTranslatedBlock(TranslatedBlock translatedBlock) {}

	public void visitDocument(RowBox document) {}

	public void visitLayoutElement(LayoutElement2 layoutElement) {}

	public void visitFontRun(LayoutElement fontRunBox) {}

	public void visitSection(Column section) {}

	public void visitSection2(Section2 section2) {}

	public void visitInlineBox(AlignedBox inlineBox) {}

	public void visitSpacer(Spacer spacer) {}

	public void visitClipRun(TextItem item) {}

	public void visitTextLine(TextLine line) {}

	public void visitPage(Page page) {}

	public void visitLayoutSettings(LayoutSettings layoutSettings) {}

	/**
	 * Does not descend into the columns; ColumnLayout.accept has already visited them before
	 * calling this.
	 */
	public void visitColumnLayout(ColumnLayout columnLayout) {}

	public void visitTextBlock(PageNumberField textBlock) {}

	public void visitImageRun(AttachmentBox imageAttachmentBox) {}

	public void visitGraphicRun(TextLineBox graphicLine) {}

	public void visitShapeRun(IntegerBox box) {}

	public void visitAnnotationRun(WrappedIntegerBox textAttachmentBox) {}

	public void visitLinkRun(StackBox box) {}

	public void visitPathRun(TabLeader tabLeaderBox) {}

	public void visitParagraph(com.solvalio.ib.layout4.Paragraph2 p) {}
	
	public void visitBlankElement(BlankElement blank) {}
	
	public void visitMarkerFlow(MarkerFlow markerFlow) {}
}
