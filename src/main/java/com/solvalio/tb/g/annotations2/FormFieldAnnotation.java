/*
 * Wraps a text element drawn in a form field so that font checks can query its font. The font
 * dictionary is found in the effective resources under the name held by the element state's font
 * operator, and glyph information is fetched once and cached. For a Type3 font the node exposes
 * the glyph procedures as a WidgetGroup followed by a flush node, so glyph content can be visited
 * and then rebuilt.
 */
package com.solvalio.tb.g.annotations2;

import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.g.annotations.FlushableNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.font3.Type3Font;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FormFieldAnnotation extends BaseAnnotation implements Element2 {
	private TextElement field;
	/**
	 * Filled lazily by getFontInfo and never cleared, so the first non-null lookup serves all
	 * later calls.
	 */
	private GlyphSource cachedFontInfo = null;

	public FormFieldAnnotation(AnnotationContext root, Rectangle2D bounds, TextElement field) {
		super(root, bounds);
		this.field = field;
	}

	public TextElement getField() {
		return field;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

	@Override
	public Iterator<Element2> iterator() {
		FontBase2 font = field.getFont();
		if (font instanceof Type3Font) {
			// the glyph group is visited first, then a node that commits its changes
			WidgetGroup group = new WidgetGroup((Type3Font) font, this);
			// Its flush rebuilds the Type3 glyphs only if markDirty was called on the group while
			// its glyphs were visited.
			FlushableNode flushNode = new FlushableNode() {
				@Override
				public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
					visitor.visit(this);
				}

				@Override
				public Iterator<Element2> iterator() {
					return Element2.EMPTY;
				}

				@Override
				public void flush() throws PDFException {
					group.rebuildGlyphsIfDirty();
				}
			};
			List list = new ArrayList();
			list.add(group);
			list.add(flushNode);
			return list.iterator();
		}
		// A font that is not Type3 has no glyph procedures to visit, so the field stays a leaf.
		return Element2.EMPTY;
	}

	public PdfDictionary getFontProgram() throws PDFException {
		// The font operator in the element's state carries the resource name the text selected;
		// here it is read from the clipState field.
		FontOperator fontOp = getField().getState().clipState;
		// findFont's result is passed through unchanged; getFontDescriptor treats a null from here
		// as having no descriptor.
		return getEffectiveResources().findFont(fontOp.getFontName());
	}

	public boolean isEmbedded() {
		// In renderer mode 3 this always reports not embedded and never asks for the glyph source.
		// True when the font program lacks a glyph the text shows (it falls back to .notdef).
		if (!field.isInvisibleRenderMode())
			return getFontInfo().isDone();
		return false;
	}

	public boolean hasFontDescriptor() throws PDFException {
		return getFontDescriptor() != null;
	}

	/**
	 * The FontDescriptor of the font resource, for a composite font that of its descendant font;
	 * null when there is none.
	 */
	private PdfDictionary getFontDescriptor() throws PDFException {
		PdfDictionary fontDict = getFontProgram();
		if (fontDict == null)
			return null;
		// A simple font carries the descriptor itself. If it is absent, the first entry of
		// DescendantFonts is tried, as for a composite font whose descendant holds it.
		PdfObject fd = fontDict.getResolved("FontDescriptor");
		if (fd == null) {
			PdfObject descendants = fontDict.getResolved("DescendantFonts");
			if (descendants instanceof PdfArray && ((PdfArray) descendants).size() > 0
					&& ((PdfArray) descendants).getResolved(0) instanceof PdfDictionary)
				fd = ((PdfDictionary) ((PdfArray) descendants).getResolved(0)).getResolved("FontDescriptor");
		}
		// An empty or missing DescendantFonts array, a non-dictionary first entry, or a descriptor
		// that is not a dictionary all end here as null.
		return fd instanceof PdfDictionary ? (PdfDictionary) fd : null;
	}

	private GlyphSource getFontInfo() {
		// A null result from getMetrics is not kept, so the call repeats on the next use.
		if (cachedFontInfo == null)
			cachedFontInfo = field.getElement().getMetrics(field.getState().imageParams);
		return cachedFontInfo;
	}

	public boolean isFixedWidth() {
		// True when every glyph's width in the font program matches the font dictionary's width.
		return getFontInfo().isRightToLeft();
	}

	public void addWidget(Check check, String text, boolean unsoundedQuoteCheck) {
		// Unlike BaseAnnotation.addText, this entry is built without the annotation bounds.
		getOptions().addResult(new PageEntry(check.getCheckpointName(), text, getPageInfo().getPageNumber(), unsoundedQuoteCheck));
	}

	public Set<String> getCharNames() throws PDFException {
		FontBase2 font = field.getFont();
		if (font instanceof EmbeddedFont) {
			return ((EmbeddedFont) font).getCharSet();
		}
		// Reached for every font that is not an EmbeddedFont. If rethrowIfDev returns normally,
		// the caller gets an empty set rather than an exception.
		LicenseValidator.rethrowIfDev(new RuntimeException("can't get char names set, font is not Type1"));
		return Collections.emptySet();
	}

	public Collection<? extends Integer> getGlyphCodes() throws PDFException {
		// Decodes the shown text under the state's imageParams. A null array yields an empty set.
		char chars[] = field.getElement().getPath(field.getState().imageParams).getDecoded(true);
		if (chars != null) {
			// The set collapses repeats: decoded chars 'a', 'a', 'b' give the codes {97, 98}.
			Set codes = new HashSet();
			for (char c : chars)
				codes.add((int) c);
			return codes;
		} else {
			return Collections.emptySet();
		}
	}

	public PdfFontResource createFontInfo() throws PDFException {
		// Pairs the parsed font object with its font dictionary from the resources, which is null
		// when getFontProgram finds no font of that name.
		return new PdfFontResource(getFontObject(), getFontProgram());
	}

	public FontBase2 getFontObject() {
		return field.getFont();
	}
}
