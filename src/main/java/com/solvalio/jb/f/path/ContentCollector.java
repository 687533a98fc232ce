/*
 * Runs a list of content operators through the inherited stream processor and turns each painting
 * operator into a render object appended to a result vector. collect stores the operator list and
 * a fresh result vector in fields, prepares the render context, then starts processing, which
 * calls back into processPaint and processShading. Those callbacks read the fields and the current
 * graphics state, so they only work during a collect call. Every created object also receives the
 * operator list and the growing result vector.
 */
package com.solvalio.jb.f.path;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.pdf.content.operator.TextArrayOperator;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;

import java.util.List;
import java.util.Vector;

/**
 * A graphics collector. Gathers the graphics items of a list of content operators.
 */
public class ContentCollector extends ContentStreamProcessor {
	
	/**
	 * Set by collect and passed to each created render object; null until collect runs.
	 */
	List<ContentOperator> items;
	Vector<AbstractRenderObject> result;
	
	private RenderContext context;
	private ChangeListener2 options;
	
	public ContentCollector(PdfPage page, ChangeListener2 options) {
		super(page.getCropBox());
		context = ImagePlacer.getAnnotationSet(page);
		this.options = options;
	}
	
	public ContentCollector(PdfPage page, RenderContext context, ChangeListener2 options) {
		super(page.getCropBox());
		this.context = context;
		this.options = options;
	}
	public ContentCollector(GraphicsState state, RenderContext context, ChangeListener2 options) {
		super(state);
		this.context = context;
		this.options = options;
	}
	
	public Vector<AbstractRenderObject> collect(List<ContentOperator> items) throws PDFException {
		this.items = items;
		this.result = new Vector<AbstractRenderObject>();
		
		// The context is prepared before any callback can hand it to a render object.
		context.prepare();
		
		processOperators(this.items);
		
		return result;
	}

	@Override
	protected void processPaint(ConditionalOperator op) {
		if(op instanceof PathPaintOperator) {
			result.add(new PathElement((PathPaintOperator) op, graphicsState, context, items, result, options));
		} else if(op instanceof XObjectOperator2) {
			result.add(new ImageElement((XObjectOperator2)op, graphicsState, context, items, result, options));
		} else if( op instanceof TextShowOperator) {
			result.add(new ShapeItem((TextShowOperator) op, graphicsState, context, items, result, options));
		} else if( op instanceof TextArrayOperator) {
			// Text-array operators are skipped when hasNoSpecialItems returns true for them; each
			// other matched operator kind yields one object, and an unmatched operator adds
			// nothing.
			if(!hasNoSpecialItems((TextArrayOperator) op)) {
				result.add(new ParagraphItem((TextArrayOperator) op, graphicsState, context, items, result, options));
			}
		} else if( op instanceof ShadingOperator) {
			result.add(new ShadingObject((ShadingOperator)op, graphicsState, context, items, result, options));
		}
	}

	@Override
	protected void processShading(XObjectOperator op) throws PDFException {

		// Shading callbacks produce a form object that also gets the document taken from the
		// context.
		result.add(new FormXObject(op, graphicsState, context, items, result, context.getDocument(), options));

	}
}
