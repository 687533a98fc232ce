/*
 * Replaces the fonts in a text run with fonts derived from PDF font resources, looked up by the
 * run's internal font name in the map given to the constructor. Only visitTextRun does any work;
 * every other visit method leaves its element as it is. The text is copied into an
 * AttributedString and split into runs where both the AWT font and the internal font map stay the
 * same. Each run with a mapped encoding gets the derived font, plus oblique posture or bold weight
 * when the source font file had that style and the derived font lacks it. The copy then replaces
 * the run's iterator.
 */
package com.solvalio.layout2;

import com.solvalio.ib.layout.Paragraph2;
import com.solvalio.ib.layout2.CheckboxElement;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.AlignedBox;
import com.solvalio.document.layout.Spacer;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.ib.border.BorderedElement;
import com.solvalio.ib.border.TableRow2;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout.TextLine;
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
import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.PDFException;
import com.solvalio.office.OfficeException;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashSet;
import java.util.Map;

public class FontSubstituter implements ContentVisitor {
	private Map<String, CharMapping>fontMap;
	/**
	 * A run ends wherever either of these two attributes changes, so each run carries exactly one
	 * Font and one FontContext value.
	 */
	private HashSet<AttributedCharacterIterator.Attribute>substitutedAttributes;
	
	public FontSubstituter(Map<String, CharMapping>map) {
		fontMap = map;
		substitutedAttributes = new HashSet<AttributedCharacterIterator.Attribute>();
		substitutedAttributes.add(TextAttribute.FONT);
		substitutedAttributes.add(InternalFontMapAttribute.INTERNAL_FONT_MAP);		
	}
	
	@Override
	public void visitTextLine(TextLine l) { }

	@Override
	public void visitSegment(Segment2 s) { }

	@Override
	public void visitLine(Line l) { }

	@Override
	public void visitFontRun(LayoutElement fl) { }

	@Override
	public void visitTextRun(TextLayoutElement text) throws OfficeException {
		AttributedCharacterIterator aci = text.getIterator();
		// Attributes are added to this copy, and the element's own iterator is replaced only by
		// setIterator at the end.
		AttributedString as = new AttributedString(aci);
		AttributedCharacterIterator iterator =  as.getIterator();
		// sci holds the start of the next run and nci the start of the current one. For ten
		// characters with one font on 0 to 4 and another on 4 to 10, the first pass covers nci 0
		// to sci 4 and the second covers 4 to 10, after which sci equals the end index. Empty text
		// skips the loop, and a plain copy is set back.
		int sci = iterator.getBeginIndex();
		while (sci != iterator.getEndIndex()) {
			int nci = sci;
			iterator.setIndex(nci);
			// sci is moved past the run before any check, so each continue goes on to the next run
			// instead of repeating this one.
			sci = iterator.getRunLimit(substitutedAttributes);
			Font f = (Font)iterator.getAttribute(TextAttribute.FONT);
			if (f == null) {
				// If rethrowIfDev returns, the run is left unchanged.
				LicenseValidator.rethrowIfDev(new RuntimeException("Font info missing, should not occur."));
				continue;
			}
			FontContext fc = (FontContext) iterator.getAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP);
			if (fc == null) {
				LicenseValidator.rethrowIfDev(new RuntimeException("Font info missing, should not occur."));
				continue;
			}
			// The font file's style is read before substitution so that it can be compared with
			// the derived font further down.
			boolean oblique = fc.getFontFile().italic;
			boolean bold = fc.getFontFile().bold;
			CharMapping cm = fontMap.get(fc.getFontName());
			// Font names without a map entry keep their original font.
			if (cm == null)
				continue;
			PdfFontResource pf = cm.getEncoding();
			if (pf != null) {
				Font nf = null;
				// A PDFException leaves nf null after it has gone to rethrowIfDev, so the run
				// keeps its font.
				try {
					nf = pf.deriveAwtFont(f);
				} catch (PDFException x) {
					LicenseValidator.rethrowIfDev(new RuntimeException(x));
				}
				if (nf != null) {
					as.addAttribute(TextAttribute.FONT, nf, nci, sci);
					boolean foblique = nf.isItalic();
					boolean fbold = nf.isBold();
					// Style that the derived font lacks is added as attributes. An italic font
					// file with a non-italic derived font gets POSTURE_OBLIQUE over the range nci
					// to sci, and a bold one gets WEIGHT_BOLD in the same way.
					if (oblique && !foblique)
						as.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, nci, sci);
					if (bold && !fbold)
						as.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, nci, sci);
				}
			}
		}
		
		text.setIterator(as.getIterator());
	}

	@Override
	public void visitClipRun(TextItem ti) { }

	@Override
	public void visitGraphicRun(TextLineBox fb) { }

	@Override
	public void visitLayoutElement(LayoutElement2 b) { }

	@Override
	public void visitTranslatedBlock(TranslatedBlock bi) { }

	@Override
	public void visitInlineBox(AlignedBox ii) { }

	@Override
	public void visitSpacer(Spacer pi) { }

	@Override
	public void visitBlankElement(BlankElement b) { }

	@Override
	public void visitImageRun(AttachmentBox ab) { }

	@Override
	public void visitFontRunItem(CheckboxElement fb) { }

	@Override
	public void visitLinkRun(StackBox sb) { }

	@Override
	public void visitColumnLayout(ColumnLayout cl) { }

	@Override
	public void visitDocument(RowBox rb) { }

	@Override
	public void visitShapeRun(IntegerBox ib) { }

	@Override
	public void visitTextBlock(PageNumberField tb) { }

	@Override
	public void visitAnnotationRun(WrappedIntegerBox wrappedIntegerBox) { }

	@Override
	public void visitParagraph(com.solvalio.ib.layout4.Paragraph2 paragraphBlock) { }

	@Override
	public void visitSection2(Section2 section) { }

	@Override
	public void visitLayoutSettings(LayoutSettings layoutSettings) { }

	@Override
	public void visitParagraph(Paragraph2 paragraph) { }

	@Override
	public void visitMarkerFlow(MarkerFlow markerFlow) { }

	@Override
	public void visitPathRun(TabLeader tabLeader) { }

	@Override
	public void visitTableRow(TableRow2 tableRow) {	}

	@Override
	public void visitSection(Column column) { }

	@Override
	public void visitBorderedElement(BorderedElement bcs) { }

	@Override
	public void visitPage(Page page) { }

}
