/*
 * A resizable shape around an ImageElement. Its image content can be replaced from a file, and it
 * remembers that file so reload can read it again. Resize values go straight to the element's
 * applyTransform.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.rb.command.Annotation;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FileBackedAnnotation extends ResizableShape{
	private File file = null;
	
	public FileBackedAnnotation(ImageElement ia) {
		super(ia);		
	}

	
	@Override
	public void setValues(int handleDiff, double scaleX, double scaleY, Vector<Annotation> apvd, double rotation) {
		((ImageElement)getAnnotation()).applyTransform(handleDiff, scaleX, scaleY, apvd, rotation);
	}

	public void loadFile(File file) throws PDFException, IOException {
		((ImageElement)getAnnotation()).replaceWithFile(file);
		// The file is stored only after replaceWithFile returns. If that call throws, the
		// previously loaded file stays in place for reload.
		this.file = file;
	}

	public void reload() throws PDFException, IOException{
		// Does nothing until loadFile has succeeded at least once.
		if (file != null)
			loadFile(file);
	}
	
	public File getFile() {
		return file;
	}
}
