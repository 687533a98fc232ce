package pdf.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** 
 * This is a simple FileFilter class that filters on the pdf file extension.  
 * This filter is used for displaying pdf files in a file chooser.
 * 
 */
public class PdfFileFilter extends FileFilter{

	private static final String PDF_EXTENSION = "pdf";
	
	@Override
	public boolean accept(File f) {
		// Directories are always accepted so the chooser can navigate into them.
		if( f.isDirectory() ) {
			return true;
		}
		else {
			if( (f != null) && (PDF_EXTENSION.equalsIgnoreCase(getFileExtension(f))) ) {
				return true;
			}
			return false;
		}
	}

	@Override
	public String getDescription() {
		return "*." + PDF_EXTENSION;
	}
	
	/**
	 * Returns the lower-cased text after the last dot, e.g. "a.PDF" gives "pdf". Returns null when
	 * there is no dot, the dot comes first, or the dot comes last.
	 */
	public static String getFileExtension(File file)
	{
		String ext = null;
		String s = file.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 &&  i < s.length() - 1) {
		  ext = s.substring(i+1).toLowerCase();	    
		}
		return ext;
	}	
}
