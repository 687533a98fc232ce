/*
 * Renders a Document2 into a PDF in two passes. When font embedding is on, the first pass walks
 * every page with a LayoutRenderer that feeds laid-out boxes into a GlyphCollector, which fills a
 * map of character mappings; WordConverter.resolveFonts then completes that map. The second pass
 * adds a blank PDF page sized to each slide and draws it with a ShapeDrawer that receives the map.
 * The map stays null when embedding is off. Pages come either from the cached getPages list or by
 * looking up each page name.
 */
package com.solvalio.render.shape;

import com.solvalio.SpreadsheetException;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.document.DocumentInfo2;
import com.solvalio.layout2.CharMapping;
import com.solvalio.layout2.GlyphCollector;
import com.solvalio.layout2.WordConverter;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.document.layout.Document2;
import com.solvalio.document.layout.Page;
import org.apache.xmlbeans.XmlException;

import java.awt.Dimension;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentRenderer {


	private Document2 document;

	public DocumentRenderer(Document2 model) {
		document = model;
	}

	/**********************************************************************************************
	 * @param processor
	 * 
	 * @throws PDFException
	 * @throws XmlException
	 * @throws SpreadsheetException
	 * @throws IOException
	 * @throws OfficeException
	 */	
	public void renderPagesByName(ProcessDocument processor) throws PDFException, XmlException, SpreadsheetException, IOException, OfficeException {

		FontEmbedder embedder = processor.getLayerContext().getPageSet();
		List<String> pgs = document.getPageNames();

		// convert unicodes to mapped glyphs

		Map<String, CharMapping> characters = null;

		// With embedding off, characters stays null, so resolveFonts is skipped and each
		// ShapeDrawer receives a null map.
		if (document.getPageModel().getConvertOptions().getEmbedFonts()) {
			characters = collectFontsByName(pgs, processor.getLayerContext().getPageSet());
		}

		// resolve glyphs or complex scripts which may have not mapped due to substitution

		if (characters != null)
			WordConverter.resolveFonts(characters, processor.getLayerContext().getPageSet(),document.getPageModel().getFontResolver(),	document.getPageModel().getConvertOptions());

		// Each name is looked up again here; DocumentNode.getPage wraps a new PageNode each time,
		// so the element lists built in the glyph pass are rebuilt for drawing.
		for (String pg:pgs) {

			Page page = document.getPage(pg);
			Dimension size = page.getSize();
			// The PDF page dimensions are taken straight from the slide size, so a 960x540 slide
			// gives a 960x540 blank page.
			PdfPage context = processor.addBlankPage(size.getWidth(), size.getHeight());
			renderPage(page, context, embedder, characters);
		}	
	}


	
	/**********************************************************************************************
	 * @param processor
	 * 
	 * @throws PDFException
	 * @throws XmlException
	 * @throws SpreadsheetException
	 * @throws IOException
	 * @throws OfficeException
	 */	
	public void renderPages(ProcessDocument processor) throws PDFException, XmlException, SpreadsheetException, IOException, OfficeException {

		FontEmbedder embedder = processor.getLayerContext().getPageSet();
		// getPages caches its pages, so the glyph pass and the drawing pass visit the same page
		// objects and the same element lists.
		List<Page> pgs = document.getPages();

		// convert unicodes to mapped glyphs

		Map<String, CharMapping> characters = null;

		if (document.getPageModel().getConvertOptions().getEmbedFonts()) {
			characters = collectFonts(pgs, processor.getLayerContext().getPageSet());
		}

		// resolve glyphs or complex scripts which may have not mapped due to substitution

		if (characters != null)
			WordConverter.resolveFonts(characters, processor.getLayerContext().getPageSet(),document.getPageModel().getFontResolver(),	document.getPageModel().getConvertOptions());

		for (Page page:pgs) {
			Dimension size = page.getSize();
			PdfPage context = processor.addBlankPage(size.getWidth(), size.getHeight());
			renderPage(page, context, embedder, characters);
		}
	}

	private Map<String, CharMapping> collectFontsByName(List<String> pgs, FontEmbedder embedder) throws PDFException, XmlException, IOException {


		// The GlyphCollector fills this map as LayoutRenderer passes boxes to it; the map is
		// returned after all pages have been visited.
		HashMap<String, CharMapping> mappings = new HashMap<String, CharMapping>();
		GlyphCollector glyphs = new GlyphCollector(mappings);

		LayoutRenderer renderer = new LayoutRenderer(glyphs, document.getPageModel());

		for (String pg:pgs) {
			Page page = document.getPage(pg);
			page.accept(renderer);
		}


		return mappings;

	}

	private Map<String, CharMapping> collectFonts(List<Page> pgs, FontEmbedder embedder) throws PDFException, XmlException, IOException {


		HashMap<String, CharMapping> mappings = new HashMap<String, CharMapping>();
		GlyphCollector glyphs = new GlyphCollector(mappings);

		LayoutRenderer renderer = new LayoutRenderer(glyphs, document.getPageModel());

		for (Page page:pgs) {
			page.accept(renderer);
		}


		return mappings;

	}

	private void renderPage(Page page,	PdfPage pdfPage, FontEmbedder embedder, Map<String, CharMapping> mappings) throws PDFException, SpreadsheetException, IOException, XmlException, OfficeException {


		// A new ShapeDrawer is built for each page so that it carries that page's PDF target.
		page.accept(new ShapeDrawer(pdfPage, page,document.getPageModel(), mappings));
	}

	/**
	 * Always returns null.
	 */
	public DocumentInfo2 getMetadata() {
	
		return null;
	}

   	
}
