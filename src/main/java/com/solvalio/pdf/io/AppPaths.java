package com.solvalio.pdf.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File name helpers for the file dialogs: extensions and the filters offered when
 * opening and saving documents and images.
 */
public class AppPaths {

	private static final String[] IMAGE_EXTENSIONS = { "png", "jpg", "jpeg", "gif", "bmp", "tif", "tiff" };

	private AppPaths() {
	}

	/** The lower-case extension of a file name without the dot; "" when there is none. */
	public static String getExtension(String fileName) {
		return StringUtil.getExtension(fileName);
	}

	public static String getExtension(File f) {
		return f == null ? "" : getExtension(f.getName());
	}

	/** True when the file name does not end with the extension yet. */
	public static boolean needsExtension(String fileName, String extension) {
		// A null name gives false, so an extension is never appended to a missing name.
		return fileName != null && needsExtension(new File(fileName), extension);
	}

	/** True when the file's name does not end with the extension yet. */
	public static boolean needsExtension(File f, String extension) {
		if (f == null || extension == null || extension.length() == 0)
			return false;
		// The comparison ignores case, so "A.PDF" needs no "pdf" added; a null or empty extension
		// never asks for one.
		return !getExtension(f.getName()).equalsIgnoreCase(extension);
	}

	/**
	 * Filters for image files, one per extension; with all true an "all images" filter
	 * comes first.
	 */
	public static FileFilter[] getImageExtensions(boolean all) {
		// There is one slot per extension, plus one for the combined filter when all is true; n
		// fills the slots in order.
		FileFilter[] res = new FileFilter[IMAGE_EXTENSIONS.length + (all ? 1 : 0)];
		int n = 0;
		if (all)
			res[n++] = new ExtensionFileFilter(Messages.getString("ImageFiles"), IMAGE_EXTENSIONS);
		for (String ext : IMAGE_EXTENSIONS)
			res[n++] = new ExtensionFileFilter(ext);
		return res;
	}

	/** The filter for PDF documents. */
	public static FileFilter[] getPdfFilters() {
		return new FileFilter[] { new ExtensionFileFilter(Messages.getString("PDFFiles") + " (*.pdf)", new String[] { "pdf" }) };
	}

	public static FileFilter[] getFileFilters() {
		return getPdfFilters();
	}

	/** With images true, the filters for image files (all images first), else the PDF filter. */
	public static FileFilter[] getFileFilters(boolean images) {
		return images ? getImageExtensions(true) : getPdfFilters();
	}
}
