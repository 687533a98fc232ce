package com.solvalio.pdfWeb;

import java.io.IOException;
import java.io.Writer;

/**
 * Destination for split SVG output: one named part per page ("page_0.svg", ...) plus shared parts
 * such as "fonts.css". Each writer obtained from createWriter is handed back to close when the
 * part is complete.
 */
public interface SvgOutput {

	/**
	 * Opens a writer for the named part of the output.
	 */
	Writer createWriter(String name) throws IOException;

	/**
	 * Finishes a part opened with createWriter.
	 */
	void close(Writer writer) throws IOException;
}
