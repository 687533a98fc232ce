package com.solvalio.pdf.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts folders and files with one of the given
 * extensions (compared without regard to case).
 */
public class ExtensionFileFilter extends FileFilter {
	private final String[] extensions;
	private final String description;

	public ExtensionFileFilter(String... extensions) {
		this((String) null, extensions);
	}

	public ExtensionFileFilter(String description, String[] extensions) {
		this.extensions = extensions == null ? new String[0] : extensions;
		if (description == null) {
			// Without a description, one is built from the patterns, such as "*.png, *.jpg".
			StringBuilder sb = new StringBuilder();
			for (String e : this.extensions) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append("*.").append(e);
			}
			description = sb.toString();
		}
		this.description = description;
	}

	/** The file name without its extension. */
	public static String removeExtension(String fileName) {
		if (fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(java.io.File.separatorChar));
		// A dot inside a folder name is ignored, so "a.b/c" stays "a.b/c".
		return dot > sep ? fileName.substring(0, dot) : fileName;
	}

	/** The first extension, the one a saved file gets. */
	public String getExtension() {
		return extensions.length > 0 ? extensions[0] : null;
	}

	public String[] getExtensions() {
		return extensions;
	}

	@Override
	public boolean accept(File f) {
		// Folders always pass, so the user can move through them in the chooser.
		if (f.isDirectory())
			return true;
		String ext = AppPaths.getExtension(f.getName());
		for (String e : extensions) {
			if (e.equalsIgnoreCase(ext))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
