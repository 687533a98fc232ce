package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.font.embed.EncodedText;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Our conformance check for Unicode encoding.  For each font in the
 * document, we get a list of the glyph codes we saw and look up the
 * Unicode codes for these values.  We add this info to the ToUnicode
 * map for the font.
 *
 */
public class UnicodeCheck extends Check implements OperatorVisitor, ConversionStep {
	/**
	 * Holds all unicode mappings we come across.
	 */
	private Map<PdfDictionary, Map<FontEmbedder.ByteKey, String>> unicodeMaps;
	
	private FontEmbedder unicodeWriter;
	
	/**
	 * Constructor
	 * @param fs The font dictionaries to collect Unicode mappings for
	 */
	public UnicodeCheck(Set<PdfDictionary> fs) {
		unicodeMaps = new HashMap<PdfDictionary, Map<FontEmbedder.ByteKey,String>>();
		for (PdfDictionary pd : fs) {
			unicodeMaps.put(pd, new HashMap<FontEmbedder.ByteKey, String>());
		}
	}
	
	@Override
	public void check(Visitor v) {
		v.visit(this);
	}

	@Override
	public void visit(FormFieldAnnotation a) throws ConformanceException, PDFException {
		if (unicodeWriter == null) {
			PdfPage pge = (PdfPage) a.getPageInfo().getPage();
			unicodeWriter = ImagePlacer.contentsOf(pge);
		}
		
		PdfDictionary fd = a.getFontProgram();
		// Only fonts passed to the constructor are collected. Any other font program is skipped.
		if (!unicodeMaps.containsKey(fd))
			return;
		
		EncodedText t = a.getField().getElement().getPath(a.getField().getState().imageParams);
		List<byte[]> bl = t.toByteList();
		List<String> sl = t.toStringList();
		
		Map<FontEmbedder.ByteKey, String> map = unicodeMaps.get(fd);
		// The byte and string lists are paired by index. A byte sequence seen again overwrites the
		// earlier string with the later one.
		for (int i = 0; i < bl.size(); i++) {
			map.put(new FontEmbedder.ByteKey(bl.get(i)), sl.get(i));
		}
	}

	@Override
	public String getTitle() {
		return "Unicode";
	}

	@Override
	public String getCheckpointName() {
		return "Font Supports Unicode";
	}
	
	@Override
	public void execute() throws ConformanceException, PDFException {
		// A ToUnicode stream is written for every tracked font, even one that collected no
		// mappings.
		for (PdfDictionary fd : unicodeMaps.keySet()) {
			Map<FontEmbedder.ByteKey, String> map = unicodeMaps.get(fd);
			try {
				// Writes the collected mappings as the font's ToUnicode entry.
				fd.addIndirect("ToUnicode", FontEmbedder.buildToUnicodeCMap(map));
			} catch (IOException e) {
				throw new ConformanceException(e);
			}
		}
	}
}
