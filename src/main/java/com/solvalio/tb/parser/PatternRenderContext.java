/*
 * Gives the content collector a render context over a pattern's Painter, resolving names through
 * the painter's resources and its stream's store. getAnnotations collects the painter's children
 * into render objects once and caches them, registering this object for change callbacks; onChange
 * marks it dirty, and flush writes every child back as the pattern stream's data.
 */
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
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.shading.Painter;

import java.awt.Shape;
import java.util.Vector;

public class PatternRenderContext implements RenderContext, ChangeListener2 {

	/**
	 * Source of the children, stream and resources that every method reads.
	 */
	private Painter context;
	/**
	 * Filled on the first getAnnotations call and reused afterwards.
	 */
	private Vector<AbstractRenderObject> annotations;
	/**
	 * Set by any change callback from a collected render object.
	 */
	private boolean dirty = false;
	private ProcessDocument host;

	public PatternRenderContext(Painter context, ProcessDocument host) {
		this.context = context;
		this.host = host;
	}

	public Vector<AbstractRenderObject> getAnnotations() throws PDFException {
		if (annotations == null) {
			GraphicsState gs = new GraphicsState();
			// This object acts as both the context and the change listener, so edits to collected
			// objects reach onChange.
			ContentCollector gatherer = new ContentCollector(gs, this, this);
			annotations = gatherer.collect(context.getChildren());
		}

		return annotations;
	}

	@Override
	public Shape getClip() {
		return null;
	}

	@Override
	public PdfDictionary getPageState() {
		return context.getStream();
	}

	@Override
	public String resolveName(PdfReference obj) throws PDFException {
		return context.getResources().nameImage(obj);
	}

	public void processXObject(Vector<Annotation> annotations,
			XObjectOperator2 processTransparencyGroup,
			Vector<ContentOperator> operations) {

	}

	@Override
	public ProcessDocument getDocument() {
		return host;
	}

	@Override
	public void onChange(AbstractRenderObject source, boolean statusChange) {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Writes the content operators back into the pattern stream.
	 */
	@Override
	public void flush() throws PDFException {
		ContentStreamWriter sw = new ContentStreamWriter();
		// Children are written in list order, and the result replaces the whole stream data rather
		// than being appended.
		for (int i = 0; i < context.getChildren().size(); ++i)
			context.getChildren().get(i).writeTo(sw);
		context.getStream().setData(sw.getRawBytes());
	}

	@Override
	public void setLabel(String string) throws PDFException {
		// Removes the resource XObject registered under the given name.
		context.getResources().removeXObject(string);
	}

	@Override
	public String resolveText(PdfStream ps) throws PDFException {
		PdfStream patternStream = context.getStream();
		if (patternStream == null)
			throw new PDFException("patternStream is null");
		
		// The stream's store turns the stream object into a reference, which the resources then
		// name.
		DocumentParser store = patternStream.getStore();
		if(store==null)
			throw new PDFException("FormXObject dict has no store");
		
		PdfReference ref = store.lookupReference(ps);
		return context.getResources().nameImage(ref);
	}

	@Override
	public void paintItems(Vector<AbstractRenderObject> objs,
			Vector<Annotation> annotations) {

	}

	@Override
	public void prepare() {

	}
}
