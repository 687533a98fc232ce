/*
 * Renders a workbook's sheets page by page into a ProcessDocument. The constructor wraps each
 * sheet whose isSelected is false in a WorksheetRenderer, keeping sheet order. paginate can first
 * run a font-collecting pass over every renderer. It then renders the chosen sheets and, when
 * bookmarks are requested, adds one outline entry for each sheet that produced pages.
 */
package com.solvalio.paging.tiling;

import com.solvalio.document.DocumentInfo2;
import com.solvalio.font2.FontResolver;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.layout2.CharMapping;
import com.solvalio.layout2.GlyphCollector;
import com.solvalio.layout2.WordConverter;
import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.sheet.Workbook;
import com.solvalio.sheet.Worksheet;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkbookLayout {
	private List<WorksheetRenderer> sections = new ArrayList<WorksheetRenderer>();
	private Workbook source;
	/**
	 * Total page count from the last font pass; the same value is passed to every renderPages
	 * call.
	 */
	private int pageNumber;

	public WorkbookLayout(Workbook book) throws OfficeException {
		this.source = book;
		Iterator<Worksheet> i = book.getSheets();
		while (i.hasNext()){
			Worksheet sheet = i.next();
			// Sheets reporting isSelected are skipped, so they never get a renderer.
			if (sheet.isSelected()) continue;
			sections.add(new WorksheetRenderer(sheet));
		}
	}

	/**
	 * render the given sections into a glyph collector, counting their pages, and resolve the collected fonts
	 * for embedding.
	 * @throws PDFException
	 */
	private Map<String, CharMapping> embedFonts(List<WorksheetRenderer> list, FontResolver sheetOptions, FontEmbedder pageSet) throws PDFException {
		try {
			ExcelConvertOptions options = source.getConvertOptions();
			Map<String, CharMapping> fontMap = new HashMap<String, CharMapping>();
			GlyphCollector collector = new GlyphCollector(fontMap);
			// Reset so that a repeated call does not add to an earlier total. Each renderInto
			// receives the running start and returns the pages it added: sheets with 3 and 2 pages
			// are rendered from 0 and then from 3, leaving 5.
			pageNumber = 0;
			for (WorksheetRenderer section : list) {
				pageNumber += section.renderInto(collector, options, pageNumber);
			}

			// Fonts are resolved once, after every section has added its glyphs to fontMap.
			WordConverter.resolveFonts(fontMap, pageSet, sheetOptions, options);
			return fontMap;
		} catch (OfficeException e) {
			// OfficeException is rewrapped so callers see only PDFException, keeping the message
			// and the cause.
			throw new PDFException(e.getMessage(), e);
		}
	}
	/**
	 * convert the workbook into the given document. The sections are paginated in order.
	 * @throws PDFException 
	 */
	public void paginate(ProcessDocument doc, ExcelConvertOptions options, List<String> sheetList) throws PDFException {
		//paginate styles and get a list of fonts
		Map<String, CharMapping> fontMap = null;
		// When fonts are not embedded, fontMap stays null and renderPages receives that null;
		// pageNumber then keeps 0 or the value from an earlier run.
		if (options.getEmbedFonts()) {
			fontMap = embedFonts(sections, source.getProperties(), doc.getLayerContext().getPageSet());
		}
		
		if (sheetList != null) {
			Map<String, WorksheetRenderer> sheetMap = new HashMap<String, WorksheetRenderer>();
			for (WorksheetRenderer sectionRenderer : sections) {
				// Sheets with equal names keep the later renderer.
				sheetMap.put(sectionRenderer.getSheetName(), sectionRenderer);
			}
			// Pages follow sheetList order; names with no renderer are skipped, and a repeated
			// name renders again.
			for (String name : sheetList) {
				WorksheetRenderer renderer = sheetMap.get(name);
				if (renderer != null) {
					// PDFException is rethrown unchanged and ends pagination; any other exception
					// is passed to LicenseValidator.rethrowIfDev.
					try {
						if (options.createBookmarks()) {
							// The page count before rendering is the index of the sheet's first
							// new page, which getIPage turns into the bookmark target.
							int lastPage = doc.getPageCount();	
							renderer.renderPages(doc, options, fontMap, pageNumber);
							if (lastPage < doc.getPageCount()) {
								Bookmark root = doc.getRootBookmark();
								// The outline root is created by the first sheet that adds pages.
								if (root == null) {
									root = doc.createOutlines();
								}
								Bookmark child = root.addChildBookmark(renderer.getSheetName());
								child.addAction(new GotoAction(doc.getIPage(lastPage)));
							}
						} else {
							renderer.renderPages(doc, options, fontMap, pageNumber);
						}
					} 
					catch (PDFException e)
						{ throw e; }
					catch (Exception e)
						{ LicenseValidator.rethrowIfDev(new RuntimeException(e)); }
				}
			}
		} else {
			// Without a sheet list, every renderer is rendered in workbook order with the same
			// bookmark handling.
			for (WorksheetRenderer renderer : sections) {
				try {
					if (options.createBookmarks()) {
						int lastPage = doc.getPageCount();	
						renderer.renderPages(doc, options, fontMap, pageNumber);
						if (lastPage < doc.getPageCount()) {
							
							Bookmark root = doc.getRootBookmark();
							if (root == null) {
								root = doc.createOutlines();
							}
							Bookmark child = root.addChildBookmark(renderer.getSheetName());
							child.addAction(new GotoAction(doc.getIPage(lastPage)));
						}
						
					} else {
						renderer.renderPages(doc, options, fontMap, pageNumber);
					}
				} 	
				catch (PDFException e)
					{ throw e; }
				catch (Exception e)
					{ LicenseValidator.rethrowIfDev(new RuntimeException(e)); }
			}
		}
	}

	/**
	 * Sets the same page size on every renderer.
	 */
	public void fitTo(Dimension p) {
		for (WorksheetRenderer renderer : sections) {
			renderer.setPageSize(p);
		}
	}

	public List<WorksheetRenderer> getSections() {
		return sections;
	}

	public FontResolver getSheetOptions() {
		return source.getProperties();
	}

	public DocumentInfo2 getContext() {
		return source.getStyles();
	}

}
