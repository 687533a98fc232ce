package com.solvalio.notes.tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.AppPaths;
import com.solvalio.pdf.io.ExtensionFileFilter;
import com.solvalio.pdf.io.PlacedImage;
import com.solvalio.pdf.render.RenderSettings;

/**
 * Turns the files the viewer can take besides PDF (images) into PDF documents, and gives the
 * file filters for choosing such files.
 */
public class FileConverter {

	private static final String[] IMAGE_EXTENSIONS = { "png", "jpg", "jpeg", "gif", "bmp", "tif", "tiff" };

	/** Compression code of RenderSettings that stores images as JPEG. */
	private static final int JPEG_COMPRESSION = 1;

	private FileConverter() {
	}

	/**
	 * The filters for choosing a file: PDF files first, then all images, then all supported
	 * files (PDF and images), then one filter per image type.
	 */
	public static FileFilter[] getFileFilters() {
		FileFilter[] pdf = AppPaths.getPdfFilters();
		FileFilter[] images = AppPaths.getImageExtensions(true);

		String[] supported = new String[IMAGE_EXTENSIONS.length + 1];
		supported[0] = "pdf";
		System.arraycopy(IMAGE_EXTENSIONS, 0, supported, 1, IMAGE_EXTENSIONS.length);

		// One slot for each PDF and image filter plus the combined one. images[0] is used as the
		// all-images filter, so images must not be empty.
		FileFilter[] res = new FileFilter[pdf.length + images.length + 1];
		int n = 0;
		for (FileFilter f : pdf)
			res[n++] = f;
		// The all-images filter goes before the combined one; the per-type filters follow from
		// index 1.
		res[n++] = images[0];
		// The combined filter covers pdf and every image extension, with a null description.
		res[n++] = new ExtensionFileFilter(null, supported);
		for (int i = 1; i < images.length; i++)
			res[n++] = images[i];
		return res;
	}

	/** The lower-case extension of the file without the dot; "" when there is none. */
	public static String getFileExtension(File f) {
		return AppPaths.getExtension(f);
	}

	/**
	 * Converts an image file to a new one-page PDF document whose page has the size of the image
	 * (at 72 pixels per inch). The viewer's document is left as it is.
	 *
	 * @param f        the image file
	 * @param settings image compression (JPEG with its quality, or lossless for any other code);
	 *                 null stores the image losslessly
	 * @param viewer   the viewer the document is converted for
	 * @return the new document
	 * @throws PDFException when the file is not an image that can be read
	 */
	public static ProcessDocument convertFile(File f, RenderSettings settings, NotesViewer viewer) throws PDFException, IOException {
		// ImageIO.read returns null when no reader accepts the file; read errors reach the caller
		// as IOException.
		BufferedImage image = ImageIO.read(f);
		if (image == null) {
			throw new PDFException("Unsupported file format: " + f.getName()); //$NON-NLS-1$
		}

		// A quality of 0 means lossless storage; only the JPEG code passes its quality on.
		float quality = 0f;
		if (settings != null && settings.getCompression() == JPEG_COMPRESSION) {
			quality = settings.getQuality();
		}

		PlacedImage placed = new PlacedImage(image, PlacedImage.DEFAULT_DPI, PlacedImage.DEFAULT_DPI, 3, quality);

		ProcessDocument doc = new ProcessDocument();
		// Inches times 72 gives the page size in points.
		DocumentUtils.insertPage(doc, placed, placed.getWidthInches() * 72, placed.getHeightInches() * 72, -1);
		return doc;
	}
}
