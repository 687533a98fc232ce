/*
 * Filters a Swing file chooser by file-name suffix and always lets directories through so the user
 * can still navigate. The constructors store the suffix list and a description, which is either
 * supplied by the caller or built by joining each suffix as "*suffix" with commas.
 */
package examples;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileExtensionFilter extends FileFilter {

	private String [] extensions;
	private String description;
	
	public FileExtensionFilter(String description) {
		this.extensions = new String [] {description};
		this.description = "*" + description;
	}

	public FileExtensionFilter (String[] extensions) {
		super ();

		this.extensions = extensions;
		StringBuffer descriptionbuffer = new StringBuffer ();

		// For the suffixes {".pdf", ".tif"} the description becomes "*.pdf,*.tif".
		for (int i = 0; i < extensions.length; i++) {
			if (i > 0) {
				descriptionbuffer.append (",");
			}
			descriptionbuffer.append ("*").append (extensions[i]);
		}

		description = descriptionbuffer.toString ();
	}
	
	public FileExtensionFilter (String[] extensions, String description) {
		super ();

		this.extensions = extensions;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		if (f != null) {
			for (int i = 0; i < extensions.length; i++) {
				// The name is lowercased but each suffix is compared as given, so a suffix
				// containing capitals never matches.
				if (f.getName().toLowerCase().endsWith(extensions[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	public String getDescription() {
		return description;
	}

}
