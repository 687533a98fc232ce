package com.solvalio.pdfWeb;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.version.ProductVersionPrinter2;
import com.solvalio.pdfWeb.svg.AnnotationSvgWriter;
import com.solvalio.pdfWeb.svg.LinkRegistry;
import com.solvalio.pdfWeb.svg.SvgContentWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * PDFWeb converts PDF documents to SVG, page by page or as one SVG holding all pages, for
 * display in HTML5 pages.
 */
public class PDFWeb {
	private static final String PRODUCT_NAME = "jPDFWeb"; //$NON-NLS-1$

	private ProcessDocument document;
	/**
	 * Internal link targets of all pages; filled once, before the first page is written, because a
	 * link on one page may point at any other page.
	 */
	private LinkRegistry links;

	/**
	 * Opens a PDF file.
	 * 
	 * @param fileName the path of the PDF file
	 * @param password password provider for encrypted documents, may be null
	 * @throws PDFException if the document cannot be read
	 */
	public PDFWeb(String fileName, IPassword password) throws PDFException {
		document = new ProcessDocument(fileName, password);
	}

	/**
	 * Reads a PDF document from a stream.
	 */
	public PDFWeb(InputStream in, IPassword password) throws PDFException {
		document = new ProcessDocument(in, password);
	}

	/**
	 * Reads a PDF document from a URL.
	 */
	public PDFWeb(URL url, IPassword password) throws PDFException {
		document = new ProcessDocument(url, password);
	}

	public static String getVersion() {
		return ProductVersionPrinter2.FULL_VERSION;
	}

	public static String getProductName() {
		// Returns the product name, a space, then the full version.
		return PRODUCT_NAME + ' ' + ProductVersionPrinter2.FULL_VERSION;
	}

	public int getPageCount() {
		return document.getPageCount();
	}

	/**
	 * Writes all pages into one SVG file with default options.
	 */
	public void saveDocumentAsSVG(String fileName) throws PDFException, IOException {
		saveDocumentAsSVG(fileName, new SVGOptions());
	}

	public void saveDocumentAsSVG(String fileName, SVGOptions options) throws PDFException, IOException {
		// The writer is closed whether or not writing succeeds.
		try (Writer w = openFile(fileName)) {
			saveDocumentAsSVG(w, options);
		}
	}

	/**
	 * Writes all pages, one below the other, into a single SVG document.
	 */
	public void saveDocumentAsSVG(Writer out, SVGOptions options) throws PDFException, IOException {
		SvgContentWriter.writeDocument(document, options, getLinks(), out, null);
	}

	/**
	 * Writes one SVG document per page, plus the shared parts (fonts.css), to the given output.
	 */
	public void saveDocumentAsSVG(SvgOutput output, SVGOptions options) throws PDFException, IOException {
		SvgContentWriter.writeDocumentPages(document, options, getLinks(), output);
	}

	/**
	 * Writes one page as an SVG file with default options.
	 * 
	 * @param pageIndex 0-based page index
	 */
	public void savePageAsSVG(int pageIndex, String fileName) throws PDFException, IOException {
		// The page index is 0-based, as in the overload below.
		savePageAsSVG(pageIndex, new SVGOptions(), fileName);
	}

	public void savePageAsSVG(int pageIndex, SVGOptions options, String fileName) throws PDFException, IOException {
		try (Writer w = openFile(fileName)) {
			savePageAsSVG(pageIndex, options, w);
		}
	}

	public void savePageAsSVG(int pageIndex, Writer out) throws PDFException, IOException {
		savePageAsSVG(pageIndex, new SVGOptions(), out);
	}

	/**
	 * Writes one page as a complete SVG document.
	 * 
	 * @param pageIndex 0-based page index
	 */
	public void savePageAsSVG(int pageIndex, SVGOptions options, Writer out) throws PDFException, IOException {
		// The registry covers every page even when only one page is written, so links to other
		// pages can still resolve.
		IPDFPage page = document.getIPage(pageIndex);
		SvgContentWriter.writePage(page, options, getLinks(), out);
	}

	/**
	 * Built on first use and then kept for this object's lifetime. links is set only after all
	 * pages succeed, so a failure leaves it null and the next call starts over.
	 */
	private LinkRegistry getLinks() throws PDFException {
		if (links == null) {
			LinkRegistry registry = new LinkRegistry();
			// Visits every page, so the first save of even a single page passes over the whole
			// document.
			for (int i = 0; i < document.getPageCount(); i++) {
				AnnotationSvgWriter.recordLinkTargets(document.getIPage(i), registry);
			}
			links = registry;
		}
		return links;
	}

	private static Writer openFile(String fileName) throws IOException {
		// Always UTF-8, whatever the platform default encoding.
		return new OutputStreamWriter(new FileOutputStream(new File(fileName)), StandardCharsets.UTF_8);
	}
}
