package com.solvalio.tb.parser;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ChangeListener2;
import com.solvalio.jb.f.path.ContentCollector;
import com.solvalio.jb.f.path.RenderContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.rb.command.Annotation;
import com.solvalio.font3.Type3Font;
import com.solvalio.tb.g.annotations2.WidgetGroup;

import java.awt.Shape;
import java.util.List;
import java.util.Vector;

/**
 * Represents the context of a page, the page itself, and the graphics resources.  Used to easily pass all the necessary information
 * for the parsing of the page's content stream.
 *
 */
public class AnnotationContext implements RenderContext, ChangeListener2 {
	private Type3Font page; // the page that we are parsing
	private List<ContentOperator> annotations; //the annotations
	private Vector<AbstractRenderObject> cachedAnnotations;
	private GraphicsState resources = null; // the graphics state on which this context was created
	private ProcessDocument document; // the document that contains the page
	private WidgetGroup viewer; // Field group

	/**
	 * Create a new page context object.
	 * 
	 * @param page 			the page containing the content stream being processed
	 * @param annotations 	the content operators to collect
	 * @param origState 	the graphics state on which this context was created
	 * @param document 		the document that contains the page
	 * @param viewer 		notified when the render objects change
	 */
	public AnnotationContext(Type3Font page, List<ContentOperator> annotations, GraphicsState origState, ProcessDocument document,
			WidgetGroup viewer) {
		this.page = page;
		this.annotations = annotations;

		//work on a copy of the graphics state used by the page 
		resources = origState.copy();

		this.document = document;
		this.viewer = viewer;
	}

	/**
	 * Notification that the list of paths has changed in the RenderObject
	 * 
	 * @param rendObject
	 *            RenderObject that caused the change
	 * @param bBoundsChanged
	 *            true if the bounds of the object changed as a result of the
	 *            items' list changing
	 */
	@Override
	public void onChange (AbstractRenderObject rendObject, boolean bBoundsChanged) {
		// Refreshes on every change, whether or not the bounds changed, so viewer must not be
		// null.
		viewer.markDirty();
	}

	/**
	 * Returns the current clip; this context has none.
	 */
	@Override
	public Shape getClip() {
		return null;
	}
	
	/**
	 * Returns the font dictionary of the page.
	 */
	@Override
	public PdfDictionary getPageState() {
		return page.getFontDict() == null ? null : (PdfDictionary) page.getFontDict().getObject();
	}

	/**
	 * Returns the resource name of the given reference.
	 */
	@Override
	public String resolveName (PdfReference sst) throws PDFException {
		return page.getResources().nameImage(sst);
	}

	/**
	 * Returns the resource name of the object that the font dictionary's store holds for the given stream.
	 */
	@Override
	public String resolveText (PdfStream stream) throws PDFException {
		// A missing dictionary or store is reported as a PDFException rather than failing later.
		PdfDictionary fontDict = page.getFontDict() == null ? null : (PdfDictionary) page.getFontDict().getObject();
		if(fontDict == null) {
			throw new PDFException("fontDictionary is null");
		}
		DocumentParser store = fontDict.getStore();

		if(store == null) {
			throw new PDFException("fontDictionary dict has no store");
		}
		// The store maps the stream to its reference, which the page resources then name.
		PdfReference reference = store.lookupReference(stream);
		return page.getResources().nameImage(reference);
	}

	public void addAnnotations (Vector<Annotation> annotations, XObjectOperator2 currentOperator, List<ContentOperator> newAnnotations) {	
	}

	@Override
	public void paintItems(Vector<AbstractRenderObject> items, Vector<Annotation> annotations) {
	}

	@Override
	public void prepare() {
	}

	/**
	 * Returns the document that contains the page.
	 */
	@Override
	public ProcessDocument getDocument () {
		return document;
	}

	public Vector<AbstractRenderObject> getAnnotations() throws PDFException {
		// Collected on the first call and cached, so later changes to the operator list are not
		// picked up. This object serves as both the render context and the change listener for the
		// collector.
		if (cachedAnnotations == null) {
			cachedAnnotations = new ContentCollector(resources, this, this).collect(annotations);
		}
		
		return cachedAnnotations;
	}
	
	/**
	 * Builds the glyphs of the page.
	 */
	@Override
	public void flush() throws PDFException{
		page.buildGlyphs();		
	}

	/**
	 * Adds the given name to the page's resources.
	 */
	@Override
	public void setLabel (String nextLabel) throws PDFException {
		page.getResources().removeXObject(nextLabel);
	}
}
