/*
 * Runs Tesseract OCR through native methods on a BufferedImage or a PDF page, returning hOCR
 * markup, plain text or an orientation and script detection result. Each recognize method first
 * checks TesseractLoader.isLoaded, so TesseractLoader.load must have succeeded earlier, and it
 * passes TesseractLoader's data path to the native call. Page input goes through renderPage, which
 * may deskew or flush the page, renders it and converts it to 8-bit grayscale. The backing byte
 * array is then handed over with width, height, dpi and, for hOCR and OSD, a page number.
 */
package com.solvalio.ocr;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.graphics.Deskew;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ResizePageOptions;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.io.PlatformUtils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.List;

public class TesseractEngine
{
	public TesseractEngine()
	{
		
	}
	
	/**
	 * Recognize and get hOCR (html ocr) output from an image
	 */
	public String recognizeHocr(String language, BufferedImage image, int dpi) throws OcrException
	{
		// Page number 0 is passed when the caller gives none; the page-based methods pass 1-based
		// indices instead.
		return recognizeHocr(language, image, dpi, 0);
	}
	
	/**
	 * Recognize and get hOCR (html ocr) output from an image
	 */
	public String recognizeHocr(String language, BufferedImage image, int dpi, int pageNum) throws OcrException
	{
		if (!TesseractLoader.isLoaded()) {
			throw new OcrException("Unable to load OCR Library: " + TesseractLoader.getLoadedLibraryPath());
		}
		
		
		int width = image.getWidth();
		int height = image.getHeight();
		
		// the native OCR call takes 8-bit grayscale pixel data
		BufferedImage image2 = image;
		// A grayscale input is used as is; any other type is redrawn into a new grayscale image of
		// the same size.
		if (image.getType() != BufferedImage.TYPE_BYTE_GRAY) {
			try {
				image2 = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
				Graphics2D g2d = image2.createGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
				g2d.drawImage(image, 0, 0, null);
			} catch (OutOfMemoryError e) {
				throw new OcrException("Error performing OCR", e);
			} catch (NegativeArraySizeException e) {
				throw new OcrException("Error performing OCR", e);
			}
		}

		// The DataBufferByte cast holds because image2 is always TYPE_BYTE_GRAY here, one byte per
		// pixel.
		return doOCRhOCR(TesseractLoader.getDataPath(), language, ((DataBufferByte) image2.getData().getDataBuffer()).getData(), width, height, dpi, pageNum);
	}
	
	/**
	 * Recognize and get hOCR (html ocr) output from a page
	 */
	public String recognizePageHocr(String language, PdfPage image, int dpi)
			throws PDFException, OcrException
	{
		// Default options, so the page is neither deskewed nor flushed before rendering.
		return recognizePageHocr(language, image, dpi, new OcrOptions());
	}
	
	/**
	 * Recognize and get hOCR (html ocr) output from a page
	 */
	public String recognizePageHocr(String language, PdfPage image, int dpi, OcrOptions options)
			throws PDFException, OcrException
	{
		if (!TesseractLoader.isLoaded())
			throw new OcrException("OCR Library is not loaded: " + TesseractLoader.getLoadedLibraryPath());
		
		// renderPage can change the passed page itself, by rotating or flushing it, before the OCR
		// runs.
		BufferedImage img = renderPage(image, dpi, options);
		
		byte[] data = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
		// getPageIndex is zero-based, so the first page reaches the native call as page 1.
		String result = doOCRhOCR(TesseractLoader.getDataPath(), language, data, img.getWidth(), img.getHeight(), dpi, image.getPageIndex() + 1);
		
		return result;
	}

	public String recognizePageText(String language, PdfPage image, int dpi, OcrOptions options)
		throws PDFException, OcrException
	{
		if (!TesseractLoader.isLoaded())
			throw new OcrException("OCR Library is not loaded: " + TesseractLoader.getLoadedLibraryPath());
		
		BufferedImage img = renderPage(image, dpi, options);
		
		byte[] data = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
		// The text call takes no page number, unlike the hOCR and OSD calls.
		String result = doOCRText(TesseractLoader.getDataPath(), language, data, img.getWidth(), img.getHeight(), dpi);
		
		return result;
	}
	
	/**
	 * Loads the page content, applies the requested option steps, renders at dpi and returns a new
	 * TYPE_BYTE_GRAY copy of the render.
	 */
	private BufferedImage renderPage(PdfPage image, int dpi, OcrOptions options) throws PDFException {
		image.loadContent();

		// determine if the source file contains images
		boolean bContainsImages = containsImageContent(image.getContentOperators(true));
		
		if (options.getRotate())
		{
			// Skew is measured on an image of the page at the same dpi and negated before being
			// applied as rotation; a measured skew of exactly 0 leaves the page untouched.
			double skew = -Deskew.measureSkew(ImagePlacer.getPageImage(image, dpi));
			if (skew != 0) {
				ResizePageOptions rpo = new ResizePageOptions();
				rpo.setRotation(skew);
				image.resize(rpo);
			}
		}
		if (options.getFlatten())
			ImagePlacer.flushPage(image);
			
		BufferedImage img;

		try {
			// On a Mac running Java 6, getImage and getRenderedImage replace renderAtDpi and
			// renderAtDpiOpaque; in both branches pages with images take the first call and other
			// pages the second.
			if (PlatformUtils.isMac() && PlatformUtils.getJavaMajorVersion() == 6) {
				if (bContainsImages)
					img = image.getImage(dpi);
				else
					img = image.getRenderedImage(dpi);
			} else {
				if (bContainsImages)
					img = image.renderAtDpi(dpi);
				else
					img = image.renderAtDpiOpaque(dpi);
			}

			// the native OCR call takes 8-bit grayscale pixel data
			BufferedImage image2 = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			image2.createGraphics().drawImage(img, 0, 0, null);

			return image2;
		} catch (OutOfMemoryError e) {
			throw new PDFException("Error creating page image", e);
		} catch (NegativeArraySizeException e) {
			throw new PDFException("Error creating page image", e);
		}
	}

	/**
	 * Searches depth-first: an XObjectOperator2 counts at once, an XObjectOperator's own operator
	 * list is searched recursively, and an empty list gives false.
	 */
	private boolean containsImageContent(List<ContentOperator> contents) throws PDFException
	{
		for (int i = 0; i < contents.size(); ++i)
		{
			Object content = contents.get(i);

			if (content instanceof XObjectOperator2) {
				return true;
			}
			if (content instanceof XObjectOperator && containsImageContent(((XObjectOperator) content).getXObject().getOperators())) {
				return true;
			}
		}

		return false;
	}
	
	public OsdResult recognizePageOsd(String language, PdfPage image, int dpi, OcrOptions options)
			throws PDFException, OcrException
	{
		if (!TesseractLoader.isLoaded())
			throw new OcrException("OCR Library is not loaded: " + TesseractLoader.getLoadedLibraryPath());

		BufferedImage img = renderPage(image, dpi, options);

		byte[] data = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
		// The native call returns Object; a result that is not an OsdResult throws
		// ClassCastException here.
		OsdResult result = (OsdResult) doOCRandOSD(TesseractLoader.getDataPath(), language, data, img.getWidth(), img.getHeight(), dpi, image.getPageIndex() + 1);

		return result;
	}

	/**
	 * TesseractLoader calls this right after loading and treats an UnsatisfiedLinkError as an
	 * older library.
	 */
	public native String getTesseractVersion();

	private native String doOCRText(String dataPath, String language, byte[] data, int width, int height, int dpi) throws OcrException;

	private native String doOCRhOCR(String dataPath, String language, byte[] data, int width, int height, int dpi, int pageNum) throws OcrException;

	private native Object doOCRandOSD(String dataPath, String language, byte[] data, int width, int height, int dpi, int pageNum);
}
