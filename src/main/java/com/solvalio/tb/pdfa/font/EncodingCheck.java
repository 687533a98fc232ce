package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SymbolicFontSettings;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;
import com.solvalio.util.LicenseValidator;

import java.util.HashSet;
import java.util.Set;

/**
 * This class contains the behavior for making sure that all fonts specify
 * an appropriate Encoding.
 *
 */
public class EncodingCheck extends Check implements OperatorVisitor {
	
	/**
	 * This Set holds all of the Font dictionaries that have been dealt with.  In 
	 * the case that a Type0 is referenced, as well as its descendant CIDFonts, this
	 * keeps us from issuing a separate change to the cmap table for each reference
	 */
	private Set<PdfDictionary> processedTables;
	
	/**
	 * Constructor
	 */
	public EncodingCheck() {
		processedTables = new HashSet<PdfDictionary>();
	}
	
	@Override
	public String getTitle() {
		return "Font encodings";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA Font encodings";
	}

	@Override
	public void visit(FormFieldAnnotation a) throws ConformanceException, PDFException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace"))
			System.out.println("Check:  " + getCheckpointName());
		
		FontBase2 f = a.getField().getFont();
		if (!(f instanceof SymbolicFontSettings)) {
			return;
		}
		
		SymbolicFontSettings ef = (SymbolicFontSettings) f;
		PdfDictionary fd = a.getFontProgram();
		if (fd == null) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Font dictionary is null, can not determine if encoding is valid."));
			return;
		}
			
		PdfObject encObj = fd.getResolved("encoding");
		// An explicit PDF null is treated the same as having no Encoding entry at all.
		encObj = encObj instanceof PdfNull ? null : encObj;
		// Symbolic fonts must not carry an Encoding entry and must have exactly one cmap subtable.
		// Non-symbolic fonts must use WinAnsi or MacRoman encoding.
		if (ef.isSymbolic()) {
			// For symbolic fonts, we make sure there is no encoding dictionary
			if (encObj != null) {
				// The fixer throws ConformanceException, so in dirty mode the addText call below
				// it is never reached.
				if (a.isDirty()) {
					fixSymbolicEncoding(ef);
				}
				a.addText(this, "Font is symbolic but specifies an Encoding entry.", false);
			} else {
				// If we don't have an encoding dictionary for symbolic fonts, then we need to look at the 
				// cmap table to see how many encodings are in it
				int mapCount = ef.getCharCount();
				// Both zero subtables and two or more are flagged. In dirty mode, extra subtables
				// are removed, keeping the one for the font's platform and encoding id.
				if (mapCount != 1) {
					if (a.isDirty()) {
						fixCmapTables(a, ef.getCmapPlatformId(), ef.getCmapEncodingId());
					}
					a.addText(this, "Font " + f.getFontName() + "'s cmap table contains " + mapCount + " encodings, but should only contain 1", true);
				}
			}
		} else {
			// For non-symbolic fonts, we make sure the encoding is one of the two supported Latin encodings.
			CharEncoding cenc = ef.getFontProgram();
			if (cenc == null || !(cenc.getName().equals("WinAnsiEncoding") || cenc.getName().equals("MacRomanEncoding"))) {
				// A Delta encoding (a base encoding with differences) passes only if its glyph
				// names resolve and the font's cmap has a Windows Unicode submap.
				if (cenc != null && (cenc.getName().equals("WinAnsiEncoding-Delta") || cenc.getName().equals("MacRomanEncoding-Delta"))) {
					// Even an encoding delta is okay, but we need to verify that we can resolve Glyphs
					// and have a windows encoding in the cmap if it's not symbolic
					
					/*
					 * Fonts with a delta encoding that specify glyph names outside the Adobe Glyph List
					 * are reported here.
					 */
					FontEncodingChecker fec = new FontEncodingChecker(a);
					if (!fec.hasResolvableGlyphs()) {
						if (a.isDirty()) {
							fixEncodingDelta(a);
						}
						a.addText(this, "Font " + f.getFontName() + " has encoding differences with Glyph Names outside the Adobe Glyph List", false);
					} else {
						EmbeddedCMapInfo ei = new EmbeddedCMapInfo(ef);
						if (!ei.hasUsableCMap()) {
							if (a.isDirty()) {
								fixEncodingDelta(a);
							}
							a.addText(this, "Font " + f.getFontName() + " has encoding differences but font's cmap table does not have a Windows Unicode submap", false);
						}
					}
				} else {
					if (a.isDirty()) {
						fixEncodingDelta(a);
					}
					a.addText(this, "Font " + f.getFontName() + " is not symbolic but Encoding is not WinAnsiEncoding or MacRomanEncoding", false);
				}
			}
		}
	}
	
	
	private void fixEncodingDelta(FormFieldAnnotation a) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace"))
			System.out.println("Fix1:  " + getCheckpointName());
		
		throw new ConformanceException("encoding should be WinAnsiEncoding or MacRomanEncoding");
	}

	private void fixCmapTables(FormFieldAnnotation a, int oldId, int idx) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace"))
			System.out.println("Fix2:  " + getCheckpointName());
		
		FontBase2 f = a.getField().getFont();
		try {
			FontEmbedder cf = ImagePlacer.contentsOf((PdfPage) a.getPageInfo().getPage());
			PdfFontResource fr = new PdfFontResource(f, a.getFontProgram());
			PdfDictionary dict = fr.getFontDictionary();
			if (dict != null) {
				// A Type0 font and its descendant can resolve to the same dictionary, so cmap
				// removal is applied only once per dictionary.
				if (processedTables.contains(dict)) {
					// We can get to here when a Type0 parent font has already gone through here.  Let's not add any
					// additional changes to the processedTables for these font references.
					return;
				} else {
					processedTables.add(dict);
				}
			}
			
			cf.fixCmapTables(fr, oldId, idx);
		} catch (Exception e) {
			// Any failure while rewriting the cmap is turned into ConformanceException with the
			// cause's message.
			throw new ConformanceException(String.format("Could not fix multiple 'cmap' tables in font: %s", e.getMessage()));
		}
	}
	
	private void fixSymbolicEncoding(SymbolicFontSettings ef) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace"))
			System.out.println("Fix3:  " + getCheckpointName());
		
		throw new ConformanceException("encoding shouldn't be present for symbolic true type font");
	}

	@Override
	public void check(Visitor v) {
		v.visit(this);
	}
}
