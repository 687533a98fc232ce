package com.solvalio.jb.f.path;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.TextArrayOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.textflow.TextRunNode;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A support class for managing the Tree of elements within a page's contents
 */
public class ContentTreeBuilder extends ContentStreamProcessor {
	//hold algorithm results
	private Vector<TextRunNode> results;
	//source contents
	private List<ContentOperator> contents;
	//tree nodes as we recurse
	private Vector<AbstractRenderObject> nodes;
	//context for creating nodes and reacting to semantic changes
	private RenderContext context = null;
	
	private ChangeListener2 listener;
	
	//forms whose contents are currently being collected, from the outermost down to this builder
	private Set<Object> openForms = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/**
	 * Constructor
	 * @param page page whose context is used for creating nodes
	 * @param resources bounds handed to the content processor
	 * @param listener listener that will be notified as descendents are changed or added to
	 */
	public ContentTreeBuilder(PdfPage page, Rectangle2D resources, ChangeListener2 listener){
		
		super(resources);
		this.context = ImagePlacer.getAnnotationSet(page);
		this.listener = listener;
	}
	
	/**
	 * Constructor
	 * @param context context for creating nodes
	 * @param gstate state of the form that contained the contents within the tree
	 * @param listener listener that will be notified as descendents are changed or added to
	 */
	public ContentTreeBuilder(RenderContext context, GraphicsState gstate, ChangeListener2 listener) {
		super(gstate);
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Method to parse content and perform collection
	 * @param contents the list of operators to be processed
	 * @return a Vector of TextRunNodes, each wrapping the node it belongs to
	 * @throws PDFException
	 */
	public Vector<TextRunNode> collectElements(List<ContentOperator> contents) throws PDFException {
		this.contents = contents;
		// Each call starts fresh, discarding nodes and results from any earlier call.
		nodes = new Vector<AbstractRenderObject>();
		context.prepare();
		
		results = new Vector<TextRunNode>();
		processOperators(contents);
		return results;
	}

	/**
	 * For each text operator we encounter, make a AbstractRenderObject item and record it
	 * together with the current graphics state
	 * @param operator the operator to process in combination with the given items of this instance
	 */
	@Override
	protected void processPaint(ConditionalOperator operator) {
		
		//normal text operators
		if (operator instanceof TextShowOperator) {
			ShapeItem item = new ShapeItem((TextShowOperator) operator, graphicsState, context, contents, nodes, listener);
			nodes.add(item);
			// Set before the result is built so it carries the clip in effect when the text is
			// shown.
			graphicsState.imageParams.font = graphicsState.clipState.getFont();
			results.add(new FormContentItem(item, (TextContent) operator, graphicsState.imageParams, graphicsState.transform));
		//paragraph text arrays are any that aren't just a spacing array
		} else if (operator instanceof TextArrayOperator && !hasNoSpecialItems((TextArrayOperator) operator)) {
			ParagraphItem item = new ParagraphItem((TextArrayOperator) operator, graphicsState, context, contents, nodes, listener);
			nodes.add(item);
			graphicsState.imageParams.font = graphicsState.clipState.getFont();
			results.add(new FormContentItem(item, (TextContent) operator, graphicsState.imageParams, graphicsState.transform));
		}
	}

	/**
	 * for each XObjectOperator, make a FormXObject item and collect the elements of its
	 * contents as the descendent nodes of this item
	 * @param xobj the operator to process in combination with the given items of this instance
	 * @throws PDFException
	 */
	@Override
	protected void processShading(XObjectOperator xobj)	throws PDFException {
		
		//a form that is already being collected further up would repeat itself endlessly
		Object form = xobj.getXObject();
		// Forms are compared by identity, so only the very same form object counts as open; a
		// skipped form adds no node and no results.
		if (openForms.contains(form)) {
			return;
		}
		
		//apply the form's matrix to the copied state used for the contained contents
		GraphicsState newstate = graphicsState.copy();
		// The copy keeps the form matrix out of this builder's own state, so operators after the
		// form are unaffected.
		newstate.transform.concatenate(xobj.getXObject().getMatrix());
		
		// The item itself gets the outer state; only the contained contents see the concatenated
		// matrix.
		FormXObject item = new FormXObject(xobj, graphicsState, context, contents, nodes, context.getDocument(), listener);
		nodes.add(item);
		// The form item serves as both context and listener, so nested nodes are created through
		// it and report their changes to it.
		ContentTreeBuilder builder = new ContentTreeBuilder(item, 
						newstate,
						item);
		// The child gets its own set of the ancestors plus this form, so the same form used twice
		// side by side is still collected both times.
		builder.openForms.addAll(openForms);
		builder.openForms.add(form);
		Vector <TextRunNode> res =
				builder.collectElements(xobj.getXObject().getOperators());
		
		// Nested results are flattened into this builder's results in processing order.
		results.addAll(res);
		Vector <AbstractRenderObject> descends = new Vector <AbstractRenderObject> ();
		// The cast holds because collectElements only ever adds FormContentItem. Nested form items
		// never appear in results, so the children are every text item at any depth below this
		// form.
		for (TextRunNode result : res) {
			descends.add(((FormContentItem)result).getOwner());
		}
		item.setChildren(descends);
	}
}
