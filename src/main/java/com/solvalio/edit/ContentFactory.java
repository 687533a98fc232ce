package com.solvalio.edit;

import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ChangeListener2;
import com.solvalio.pdf.PDFException;
import com.solvalio.rb.command.Annotation;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/** 
 * I provide an interface for a factory that can create objects on demand
 * instead of referencing existing objects.  This allows us to pass expired
 * objects to the clipboard or a target.
 */
public interface ContentFactory {
	
	/**
	 * I create a new AbstractRenderObject for the given page and add it to collection.
	 * @throws PDFException if an issue occurs trying to copy the annotation.
	 * 
	 */
	public AbstractRenderObject createContent(PdfPage target, Vector <AbstractRenderObject> repaint,
			Collection<? extends ChangeListener2> listeners,
			List<Annotation> annotationUndo) throws PDFException;
}
