package com.solvalio.w;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

/**
 * Converts between PDF documents and images: renders the pages of a document into images
 * (JPEG, PNG or in memory), and builds a PDF document from images, such as the pages of a TIFF
 * file, one image per page.
 */
public class PDFImages {

	/** Resolution assumed for images that do not state their own. */
	public static final double DEFAULT_IMAGE_DPI = 72.0;

	private final ProcessDocument document;

	/**
	 * An empty document, to which image pages are appended.
	 */
	public PDFImages() throws PDFException {
		document = new ProcessDocument();
	}

	/**
	 * Opens a PDF document.
	 */
	public PDFImages(String fileName, IPassword password) throws PDFException {
		document = new ProcessDocument(fileName, password);
	}

	public PDFImages(ProcessDocument document) {
		this.document = document;
	}

	public ProcessDocument getDocument() {
		return document;
	}

	public int getPageCount() {
		return document.getPageCount();
	}

	/**
	 * Renders the page (0-based) at the resolution.
	 */
	public BufferedImage getPageImage(int pageIndex, int dpi) throws PDFException {
		return document.getPage(pageIndex).getRenderedImage(dpi);
	}

	/**
	 * Saves the page (0-based) as a JPEG file, with the quality from 0 to 1.
	 */
	public void saveAsJPEG(int pageIndex, String fileName, int dpi, float quality) throws PDFException, IOException {
		// The stream is closed even when rendering fails; an existing file of that name is
		// overwritten.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
		try {
			document.getPage(pageIndex).writeJPEG(out, dpi, quality);
		} finally {
			out.close();
		}
	}

	/**
	 * Saves the page (0-based) as a PNG file.
	 */
	public void saveAsPNG(int pageIndex, String fileName, int dpi) throws PDFException, IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
		try {
			document.getPage(pageIndex).writePNG(out, dpi);
		} finally {
			out.close();
		}
	}

	/**
	 * Appends every image of the file (all pages of a multi-page TIFF) as a page of its own. The
	 * page has the image's physical size, taken from the resolution it states, or 72 DPI. Returns
	 * the number of pages appended.
	 */
	public int appendImageFileAsPages(String imageFile) throws PDFException, IOException {
		// ImageIO gives null when no input stream can be made for the file.
		ImageInputStream iis = ImageIO.createImageInputStream(new File(imageFile));
		if (iis == null) {
			throw new IOException("Cannot read " + imageFile);
		}
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext()) {
				throw new IOException("No image reader for " + imageFile);
			}
			// Only the first matching reader is tried.
			ImageReader reader = readers.next();
			try {
				// Seeking back must stay allowed: getNumImages(true) scans the whole stream, and
				// images and metadata are then read by index.
				reader.setInput(iis, false);
				int count = reader.getNumImages(true);
				for (int i = 0; i < count; i++) {
					BufferedImage image = reader.read(i);
					double dpiX = DEFAULT_IMAGE_DPI, dpiY = DEFAULT_IMAGE_DPI;
					// Metadata that fails in any way leaves 72 DPI in both directions for this
					// image.
					try {
						double[] dpi = readDpi(reader.getImageMetadata(i));
						dpiX = dpi[0];
						dpiY = dpi[1];
					} catch (Exception e) {
						// metadata that cannot be read leaves the default resolution
					}
					// Pages are appended as they are read, so a failure on a later image leaves
					// the earlier pages in the document.
					appendImageAsPage(image, dpiX, dpiY);
				}
				return count;
			} finally {
				reader.dispose();
			}
		} finally {
			iis.close();
		}
	}

	/**
	 * Appends the TIFF file's images as pages.
	 */
	public int appendTIFFAsPages(String tiffFile) throws PDFException, IOException {
		return appendImageFileAsPages(tiffFile);
	}

	/**
	 * Appends a page that the image fills, sized from the image's resolution.
	 */
	public PdfPage appendImageAsPage(BufferedImage image, double dpiX, double dpiY) throws PDFException {
		// Pixels to points: 2550 px at 300 DPI gives 2550 * 72 / 300 = 612 points. dpiX and dpiY
		// must be positive.
		int width = (int) Math.round(image.getWidth() * 72.0 / dpiX);
		int height = (int) Math.round(image.getHeight() * 72.0 / dpiY);
		PdfPage page = document.addBlankPage(width, height);
		// The image is stretched to fill the whole page.
		page.drawImage(image, 0, 0, width, height, null, null, null);
		return page;
	}

	/**
	 * The horizontal and vertical resolution stated in the standard image metadata, or 72.
	 */
	static double[] readDpi(IIOMetadata metadata) {
		double[] dpi = { DEFAULT_IMAGE_DPI, DEFAULT_IMAGE_DPI };
		if (metadata == null || !metadata.isStandardMetadataFormatSupported()) {
			return dpi;
		}
		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree("javax_imageio_1.0");
		String[] names = { "HorizontalPixelSize", "VerticalPixelSize" };
		for (int i = 0; i < 2; i++) {
			NodeList nodes = root.getElementsByTagName(names[i]);
			// An axis whose node is missing keeps 72 DPI.
			if (nodes.getLength() > 0) {
				String value = ((IIOMetadataNode) nodes.item(0)).getAttribute("value");
				try {
					// The size is in millimetres per pixel: 0.0847 mm gives 300 DPI.
					double mm = Double.parseDouble(value);
					// Zero or negative sizes are skipped, so the resolution stays positive.
					if (mm > 0) {
						dpi[i] = 25.4 / mm;
					}
				} catch (NumberFormatException e) {
					// keeps the default
				}
			}
		}
		return dpi;
	}

	/**
	 * Saves the document as a PDF file.
	 */
	public void saveDocument(String fileName) throws PDFException, IOException {
		document.saveDocument(fileName);
	}
}
