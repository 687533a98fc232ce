package com.solvalio.jb.graphics;

import java.io.File;
import java.util.Vector;

/**
 * Expands the file arguments of the command-line tools into PDF file paths: a file is taken as
 * it is, a directory gives the PDF files in it, and a name with '*' or '?' wildcards in its last
 * part gives the PDF files of its folder that match. Names that match nothing are dropped.
 */
public class PdfFileFinder {

	public static Vector<String> findFiles(Vector<String> names) {
		Vector<String> found = new Vector<String>();
		for (String name : names) {
			File file = new File(name);
			if (file.isFile()) {
				// An existing file is taken whatever its extension. Only directory and wildcard
				// results are limited to .pdf files.
				found.add(file.getPath());
			} else if (file.isDirectory()) {
				addPdfFiles(file, null, found);
			} else if (file.getName().indexOf('*') >= 0 || file.getName().indexOf('?') >= 0) {
				// The absolute form gives a bare pattern such as *.pdf a parent folder, the
				// working directory.
				File dir = file.getAbsoluteFile().getParentFile();
				addPdfFiles(dir, toRegex(file.getName()), found);
			}
		}
		return found;
	}

	/**
	 * Adds the PDF files of dir, sorted by name, whose names match the pattern (all when null).
	 */
	private static void addPdfFiles(File dir, String pattern, Vector<String> found) {
		// listFiles gives null for a folder that is missing or cannot be read, so such a folder
		// adds nothing.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		for (File f : files) {
			String fileName = f.getName();
			// The extension check ignores case but the pattern match does not: A*.pdf does not
			// match a1.pdf. The pattern must match the whole name.
			if (f.isFile() && fileName.toLowerCase().endsWith(".pdf")
					&& (pattern == null || fileName.matches(pattern))) {
				found.add(f.getPath());
			}
		}
	}

	private static String toRegex(String wildcard) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < wildcard.length(); i++) {
			char c = wildcard.charAt(i);
			if (c == '*') {
				sb.append(".*");
			} else if (c == '?') {
				sb.append('.');
			} else {
				// Every other character is quoted, so a '.' or '[' in the name matches only
				// itself.
				sb.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
		}
		return sb.toString();
	}
}
