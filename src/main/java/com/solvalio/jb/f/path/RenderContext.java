package com.solvalio.jb.f.path;

import com.solvalio.rb.command.Annotation;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.Shape;
import java.util.Vector;

/**
 * Context used by ContentTreeBuilder for creating nodes and reacting to changes
 * of the contents of a page.
 */
public interface RenderContext {
	
	/** Let the context know that the tree is about to be rebuilt */
	void prepare();
	
	/** Paint the given items, collecting the results */
	void paintItems(Vector<AbstractRenderObject> items,	Vector<Annotation> results);
	
	/** Returns the clip shape */
	Shape getClip();
	
	/** Returns the page dictionary */
	PdfDictionary getPageState();

	/**resolve a reference to a name */
	String resolveName(PdfReference ref) throws PDFException;
	
	/**Returns the document of this context */
	ProcessDocument getDocument();

	/**blank the action state label */
	void flush() throws PDFException;
	
	/**set the action state label */
	void setLabel(String mess) throws PDFException;

	/**resolve a reference to a string */
	String resolveText(PdfStream ref) throws PDFException;
}
