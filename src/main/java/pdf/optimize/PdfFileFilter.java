package pdf.optimize;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File Filter to only allow Pdf files to be selected.
 */
public class PdfFileFilter extends FileFilter {

    private static final String PDF_EXTENSION = "pdf"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File file) {

        // Directories are always accepted so the chooser can still browse into folders; this check
        // runs before the null check, so a null file throws here.
        if (file.isDirectory()) {
            return true;
        }

        if (file != null && PDF_EXTENSION.equalsIgnoreCase(getFileExtension(file))) {
            return true;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    public String getDescription() {
        return "*.pdf"; //$NON-NLS-1$
    }

    /**
     * Retrieve the file's extension.
     * 
     * @param file
     * 
     * @return A string containing the extension.
     */
    public static String getFileExtension(File file) {

        String ext = null;
        String fileName = file.getName();
        int pos = fileName.lastIndexOf('.');

        // A leading dot (pos 0) or a trailing dot yields no extension, so ".pdf" and "file." both
        // return null and are rejected.
        if (pos > 0 && pos < fileName.length() - 1) {
            ext = fileName.substring(pos + 1).toLowerCase();
        }

        return ext;
    }
}
