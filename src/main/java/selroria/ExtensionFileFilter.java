package selroria;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories, so the chooser can still navigate, and files whose lower-cased name ends
 * with one of the extensions. Extensions must therefore be lower case and include the dot, e.g.
 * ".docx".
 */
public class ExtensionFileFilter
	extends FileFilter {

	/**
	 * Extensions supported by the filter.
	 */
	private String[] extensions;

	/**
	 * @param astrExtensions
	 *            Extensions for which the filter is added.
	 */
	public ExtensionFileFilter(String[] astrExtensions) {
		this.extensions = astrExtensions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;

		if (file != null) {
			for (int i = 0; i < extensions.length; i++) {
				if (file.getName().toLowerCase().endsWith(extensions[i]))
					return true;
			}
		} else
			return false;

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	@Override
	public String getDescription() {
		String strDescr = ""; //$NON-NLS-1$
		for (int i = 0; i < extensions.length; i++) {
			// e.g. {".doc", ".docx"} gives "*.doc, *.docx"; the substring below removes the
			// trailing comma and space.
			strDescr += "*" + extensions[i] + ", "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return strDescr.substring(0, strDescr.length() - 2);
	}

	/**
	 * Method stripExtension to strip extension from the file name.
	 * 
	 * @param text
	 *            File name that contains extension
	 * @return File name without extension, or null if there is none
	 */
	public static String stripExtension(String text) {
		String returnString = null;
		int pos = text.lastIndexOf('.');
		// pos > 0 keeps names like ".profile" unchanged, and the upper bound rejects a trailing
		// dot, e.g. "a.b" gives "a" while "file." gives null.
		if (pos > 0 && pos < text.length() - 1) {
			returnString = text.substring(0, pos);
		}

		return returnString;
	}
}
