/*
 * Walks a list of content operators and turns each paint, text, shading and form operator into a
 * render object, which it appends to one shared vector. processOther keeps a stack of the
 * marked-content operators that are currently open. While that stack is non-empty, each operator
 * becomes a clip-aware variant that gets its own copy of the stack instead of the plain class.
 * buildNodes must run first, because it sets contentList and nodes, which the callbacks write
 * into. Every object created gets the same operator list and node vector, plus the context and
 * parent listener given at construction.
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
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ClipAwareFormBuilder extends ContentStreamProcessor {

	/**
	 * Begin operators are pushed here and the matching end operators pop them, so the last entry
	 * is the innermost open marked-content section.
	 */
	private List<MarkedContentOperator> clipStack = new ArrayList<>();
	/**
	 * Replaced on each buildNodes call; every object created receives this same vector, so each
	 * one sees its siblings.
	 */
	Vector<AbstractRenderObject> nodes;
	List<ContentOperator> contentList;
	private RenderContext context;
	private ChangeListener2 parent;

	public ClipAwareFormBuilder(PdfPage page, ChangeListener2 parent) {
		super(page.getCropBox());

		// Only this constructor gets its render context from ImagePlacer.getAnnotationSet for the
		// page; the other two take the context as given.
		this.context = ImagePlacer.getAnnotationSet(page);
		this.parent = parent;
	}
	
	public ClipAwareFormBuilder(PdfPage page, RenderContext context, ChangeListener2 parent) {
		super(page.getCropBox());

		this.context = context;
		this.parent = parent;
	}
	
	/**
	 * Starts from an existing graphics state instead of the page crop box.
	 */
	public ClipAwareFormBuilder(GraphicsState gs, RenderContext context, ChangeListener2 parent) {
		super(gs);
		
		this.context = context;
		this.parent = parent;
	}

	public Vector<AbstractRenderObject> buildNodes(List<ContentOperator> content) throws PDFException {
		
		contentList = content;
		nodes = new Vector<>();

		// The context is prepared before any operator is turned into a node that refers to it.
		context.prepare();
		// The inherited processor is fed the operators, and the overridden callbacks below fill
		// nodes during this pass.
		processOperators(contentList);
		return nodes;
	}

	@Override
	protected void processOther(ContentOperator operator) {
		if (operator instanceof MarkedContentOperator) {
			clipStack.add((MarkedContentOperator)operator);
		} else if (operator instanceof EndMarkedContentOperator) {
			// An end operator with no open section is ignored rather than causing an error.
			if (!clipStack.isEmpty()) {
				clipStack.remove(clipStack.size()-1);
			}
		}
	}

	@Override
	protected void processPaint(ConditionalOperator operator) {
		if (operator instanceof PathPaintOperator) {
			if (clipStack.isEmpty()) {
				nodes.add(new PathElement((PathPaintOperator) operator, graphicsState, context, contentList, nodes, parent));
			} else {
				// Each clipped variant receives a new ArrayList of the stack, so later pushes and
				// pops do not alter the sections it captured.
				nodes.add(new BlockItem((PathPaintOperator) operator, graphicsState, context, contentList, nodes, parent, new ArrayList<>(clipStack)));
			}
		} else if (operator instanceof XObjectOperator2) {
			if (clipStack.isEmpty()) {
				nodes.add(new ImageElement((XObjectOperator2)operator, graphicsState, context, contentList, nodes, parent));
			} else {
				ShadingGroup clippedXObjectItem = new ShadingGroup((XObjectOperator2)operator, graphicsState, context, contentList, nodes, parent, new ArrayList<>(clipStack));
				nodes.add(clippedXObjectItem);
			}
		} else if (operator instanceof TextShowOperator) {
			if (clipStack.isEmpty()) {
				nodes.add(new ShapeItem((TextShowOperator)operator, graphicsState, context, contentList, nodes, parent));
			} else {
				nodes.add(new ListItem((TextShowOperator)operator, graphicsState, context, contentList, nodes, parent, new ArrayList<>(clipStack)));
			}
		} else if (operator instanceof TextArrayOperator) {
			TextArrayOperator arrayOp = (TextArrayOperator) operator;
			// A text array becomes a node only when hasNoSpecialItems returns false; otherwise no
			// node is added for it.
			if (!hasNoSpecialItems(arrayOp)) {
				if (clipStack.isEmpty()) {
					nodes.add(new ParagraphItem(arrayOp, graphicsState, context, contentList, nodes, parent));
				} else {
					nodes.add(new ListedImageElement2(arrayOp, graphicsState, context, contentList, nodes, parent, new ArrayList<>(clipStack)));
				}
			}
		} else if (operator instanceof ShadingOperator) {
			// The condition here is the reverse of the other branches, but the mapping is the
			// same: a non-empty stack gives ListedImageElement and an empty one gives
			// ShadingObject.
			if (!clipStack.isEmpty()) {
				ListedImageElement liElem = new ListedImageElement((ShadingOperator)operator, graphicsState, context, contentList, nodes, parent, new ArrayList<>(clipStack));
				nodes.add(liElem);
			} else {
				nodes.add(new ShadingObject((ShadingOperator)operator, graphicsState, context, contentList, nodes, parent));
			}
		}
	}
	
	@Override
	protected void processShading(XObjectOperator formOp) throws PDFException {
		// Form operators arrive here; they also get the context's document, and FormItem is the
		// clipped variant.
		if (clipStack.isEmpty()) {
			nodes.add(new FormXObject(formOp, graphicsState, context, contentList, nodes, context.getDocument(), parent));
		} else {
			FormItem formItem = new FormItem(formOp, graphicsState, context, contentList, nodes, context.getDocument(), parent, new ArrayList<>(clipStack));
			nodes.add(formItem);
		}
	}

}
