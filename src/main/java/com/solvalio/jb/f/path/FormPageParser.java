/*
 * Turns a list of content operators into one result list, in stream order, of render objects mixed
 * with begin and end marked-content operators. Each render object is added both to nodes, which is
 * shared with every created object, and to results. Marked-content operators go to results only.
 * No stack is kept and no clipped variants are made, so grouping is left to whoever reads the
 * results. buildContent resets both collections and prepares the context before processing.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.EndMarkedContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.pdf.content.operator.TextArrayOperator;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;

import java.util.List;
import java.util.Vector;

/**
 * Breaks down page content into render objects; marked content and end clip operators are kept
 * in the results as they are.
 */
public class FormPageParser extends ContentStreamProcessor {
	
	/**
	 * Holds both AbstractRenderObject and ContentOperator entries, which is why the element type
	 * is Object.
	 */
	private List<Object> results;
	/**
	 * Holds only render objects and is handed to each one as its sibling list.
	 */
	private Vector<AbstractRenderObject> nodes;
	private List<ContentOperator> pageContent;
	private RenderContext context;
	private ChangeListener2 parent;
	
	public FormPageParser(PdfPage page, ChangeListener2 parent) {
		super(page.getCropBox());

		this.context = ImagePlacer.getAnnotationSet(page);
		this.parent = parent;
	}
		
	public List<Object> buildContent(List<ContentOperator> content) throws PDFException {
		pageContent = content;
		// Fresh collections on each call, so a list returned earlier is not changed by a later
		// call.
		nodes = new Vector<AbstractRenderObject>();
		results = new Vector<Object>();

		context.prepare();
		
		processOperators(pageContent);
		
		return results;
	}

	@Override
	protected void processPaint(ConditionalOperator operator) {
		AbstractRenderObject renderObject = null;
		
		if (operator instanceof PathPaintOperator) {
			renderObject = new PathElement((PathPaintOperator) operator, graphicsState, context, pageContent, nodes, parent);
		} else if (operator instanceof XObjectOperator2) {
			renderObject = new ImageElement((XObjectOperator2)operator, graphicsState, context, pageContent, nodes, parent);
		} else if (operator instanceof TextShowOperator) {
			renderObject = new ShapeItem((TextShowOperator)operator, graphicsState, context, pageContent, nodes, parent);
		} else if (operator instanceof TextArrayOperator) {
			TextArrayOperator arrayOp = (TextArrayOperator) operator;
			// Skipped when hasNoSpecialItems is true, which leaves renderObject null so that
			// nothing is added.
			if (!hasNoSpecialItems(arrayOp)) {
				renderObject = new ParagraphItem(arrayOp, graphicsState, context, pageContent, nodes, parent);
			}
		} else if (operator instanceof ShadingOperator) {
			renderObject = new ShadingObject((ShadingOperator)operator, graphicsState, context, pageContent, nodes, parent);
		}
		
		// Stays null for operator types not listed above and for filtered text arrays.
		if (renderObject != null) {
			nodes.add(renderObject);
			results.add(renderObject);
		}
	}
	
	@Override
	protected void processShading(XObjectOperator formOp) throws PDFException {
		FormXObject formItem = new FormXObject(formOp, graphicsState, context, pageContent, nodes, context.getDocument(), parent);
		
		nodes.add(formItem);
		results.add(formItem);
	}

	@Override
	protected void processOther(ContentOperator operator) {
		// Begin and end operators are copied through as they are; nesting is not checked, so
		// unbalanced pairs also pass through.
		if (operator instanceof MarkedContentOperator) {
			results.add(operator);
		}  else if (operator instanceof EndMarkedContentOperator) {
			results.add(operator);
		}
	}

}
