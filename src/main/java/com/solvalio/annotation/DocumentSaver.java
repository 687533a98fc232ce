package com.solvalio.annotation;

import java.io.File;

/**
 * Hook that receives the viewer, a file name and a target file.
 */
public interface DocumentSaver {
	/**
	 * Receives the viewer, the file name and the target file, and returns a boolean result to the
	 * caller.
	 */
	public boolean accept(NotesViewer notesViewer, String strFilename, File fileTarget);
}
