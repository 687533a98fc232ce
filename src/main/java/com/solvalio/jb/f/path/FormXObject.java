/*
 * Represents one form XObject invocation as a single render object whose own content is parsed
 * into child render objects. It also acts as the render context and change listener for those
 * children. The constructor adds the form matrix to the inherited state transform, intersects the
 * clip with the transformed BBox, and then collects the children with this object as their
 * context. Changes to a child arrive through onChange, which can rebuild the BBox from the
 * children's bounds in form space. Reordering and z-order moves edit either the form's own
 * operators or the enclosing operator list, and record undo commands in performedStack.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.r.undo.InsertRangeCommand;
import com.solvalio.r.undo.RemoveItemCommand;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.command.Annotation;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FormXObject extends AbstractRenderObject implements ChangeListener2, RenderContext {

	private XObjectOperator formObject;
	private Vector<AbstractRenderObject> formChildren;
	private ProcessDocument document;

	public FormXObject(XObjectOperator formObject, GraphicsState gs, RenderContext context, List<ContentOperator> operators, Vector<AbstractRenderObject> children,
			ProcessDocument document, ChangeListener2 parent) throws PDFException {
		super(gs, context, operators, children, parent);

		this.formObject = formObject;
		this.formObject.flush();
		
		// Apply the matrix to the transform of this element
		state.transform.concatenate(this.formObject.getXObject().getMatrix());

		// Based on the transform, calculate the clipping shape
		Rectangle2D bbox = formObject.getXObject().getBBox();
		// The form BBox is mapped through the combined transform; for example, a BBox of
		// 0,0,100,50 under a scale of 2 becomes 0,0,200,100.
		Shape transformedShape = state.transform.createTransformedShape(bbox);

		state.clip = StringUtil.intersect(transformedShape, state.clip);

		this.document = document;

		// this is passed both as the children's render context and as their listener, so their
		// edits come back through onChange and paintItems.
		ContentCollector collector = new ContentCollector(state.copy(), this, this);

		formChildren = collector.collect(formObject.getXObject().getOperators());
		// Bounds are refreshed only after the children exist.
		refreshBounds();
	}

	public void setChildren(Vector<AbstractRenderObject> children) {
		this.formChildren = children;
	}

	/**
	 * Works recursively: a nested FormXObject is replaced by its own flattened children, and the
	 * nested form itself is left out. For example, [A, F(B, C)] gives [A, B, C].
	 */
	public Vector<AbstractRenderObject> flattenChildren() {
		Vector<AbstractRenderObject> flatChildren = new Vector<AbstractRenderObject>();

		for (int iChild = 0; iChild < formChildren.size(); ++iChild) {
			AbstractRenderObject childItem = formChildren.get(iChild);

			if (childItem instanceof FormXObject) {
				FormXObject formItem = (FormXObject) childItem;
				Vector<AbstractRenderObject> formChildren = formItem.flattenChildren();
				flatChildren.addAll(formChildren);
			} else {
				// Just add it
				flatChildren.add(childItem);
			}
		}
		
		return flatChildren;
	}

	/**
	 * Builds a new vector that holds the same child objects; the children themselves are not
	 * duplicated.
	 */
	public Vector<AbstractRenderObject> copyChildren() {
		Vector<AbstractRenderObject> childrenCopy = new Vector<AbstractRenderObject>();

		for (int iChild = 0; iChild < formChildren.size(); ++iChild) {
			AbstractRenderObject oldChild = formChildren.get(iChild);
			childrenCopy.add(oldChild);
		}
		return childrenCopy;
	}

	@Override
	public void onChange(AbstractRenderObject source, boolean bCascadeToContext) {
		// Any change to a child marks the form as expanded, even when no cascade is requested.
		formObject.setExpanded(true);
		if (bCascadeToContext) {
			try {
				// Recalculate the bbox of the form from the bounds of its children, in form space
				Rectangle2D r = new Rectangle2D.Double();
				for (int iChild = 0; iChild < formChildren.size(); ++ iChild) {
					AbstractRenderObject childItem = formChildren.get(iChild);
					// The inverse of this form's transform maps each child's page-space bounds
					// back into form space. If the transform cannot be inverted, the exception is
					// logged, the BBox is left unchanged, and listeners are still notified below.
					AffineTransform tinv = getState().transform.createInverse();
					Shape childBS = childItem.getTransformedBounds();
					childBS = tinv.createTransformedShape(childBS);
					Rectangle2D br = childBS.getBounds2D();
					// Empty child bounds are skipped. The first non-empty one is set rather than
					// added, because adding to the initial empty rectangle at 0,0 would pull the
					// origin in. For example, children at 10,10,5,5 and 30,10,5,5 give 10,10,25,5,
					// not 0,0,35,15.
					if (!br.isEmpty()) {
						if (r.isEmpty()) {
							r.setRect(br);
						} else {
							r.add(br);
						}
					}
				}
				formObject.getXObject().setBBox(r);
				refreshClippedBounds();
			} catch (NoninvertibleTransformException e) {
				LicenseValidator.logThrowable(e);
			}
		}
		
				
		notifyListeners(bCascadeToContext, null);
	}
	
	@Override
	public ContentOperator getCurrentOperation() {
		return formObject;
	}

	@Override
	public void translateBy(double deltaX, double deltaY, Vector<Annotation> performedStack) {
		// Moving a form does nothing; the call returns at once.
		return;
	}

	@Override
	public void apply(Vector<Annotation> performedStack) {
		// Remove the whole form
		children.remove(this);
		operations.remove(formObject);
		
		notifyListeners(false, performedStack);
		return;
	}

	@Override
	public void paintItems(Vector<AbstractRenderObject> newOrdering, Vector<Annotation> performedStack) {
		com.solvalio.rb.document.FormXObject form = formObject.getXObject();
		// The form's own operators are reordered only while the form is not dirty; after
		// markDirty, later calls only forward to the enclosing context.
		if (!form.isDirty()) {
			// The operator list is cast to a Vector for ItemOrdering.reorder.
			ItemOrdering.reorder((Vector<ContentOperator>) formObject.getXObject().getOperators(), formChildren, performedStack);

			formObject.setExpanded(true);

			notifyListeners(false, performedStack);
			
			form.markDirty();
		}
		// Pass the reordering on to the parent context
		context.paintItems(children, performedStack);
	}

	@Override
	public Object getObject() {
		// We don't need an object in this case
		return null;
	}

	@Override
	public Shape getClip() {
		// Returns a new rectangle copied from the current bounds.
		return new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	public Vector<AbstractRenderObject> getFormChildren() {
		return formChildren;
	}
	
	@Override
	public PdfDictionary getPageState() {
		return formObject.getXObject().getDictionary();
	}

	@Override
	public String resolveName(PdfReference obj) throws PDFException {
		return formObject.getXObject().getResourceName(obj);
	}

	@Override
	public ProcessDocument getDocument() {
		return document;
	}

	@Override
	public void flush() throws PDFException {
		formObject.expandForm();
	}

	@Override
	public void setLabel(String formName) throws PDFException {
		formObject.getXObject().getResources().removeXObject(formName);
	}

	@Override
	public String resolveText(PdfStream sampleArray) throws PDFException {
		com.solvalio.rb.document.FormXObject form = formObject.getXObject();
		if (form == null) {
			throw new PDFException("formXObject is null");
		}
		PdfDictionary dict = form.getDictionary();
		if (dict == null) {
			throw new PDFException("formDict is null");
		}
		DocumentParser store = dict.getStore();
		if (store == null) {
			throw new PDFException("FormXObject dict has no store");
		}
		PdfReference ref = store.lookupReference(sampleArray);
		
		return form.getResources().nameImage(ref);
	}

	public com.solvalio.rb.document.FormXObject getFormObject() {
		return formObject.getXObject();
	}

	/**
	 * Returns the raw BBox in form space; getShape maps it through the state transform.
	 */
	protected Shape getFormBounds() {
		return formObject.getXObject().getBBox();
	}

	@Override
	public boolean needsClip() {
		return false;
	}

	@Override
	protected Shape getShape() {
		return state.transform.createTransformedShape(getFormBounds());
	}

	@Override
	public void prepare() {
		formObject.flush();		
	}

	@Override
	public void setColor(Color color, PdfPage page) throws PDFException {	
		// Push this call down to all the children
		for (AbstractRenderObject childItem : getFormChildren()) {
			childItem.setColor(color, page);
		}
	}

    /** This helps to adjust the stacking order of the renderobjects. */
	@Override
	public void setStyle(int i, Vector<Annotation> performedStack) {
		// A negative target is logged and ignored, and a target equal to the current index changes
		// nothing.
		if (i < 0) {
			LicenseValidator.logThrowable(new IllegalArgumentException("toPosition < 0"));
			return;
		}
		
		int oldFormIdx = children.indexOf(this);
		
		if (i == oldFormIdx) {
			// No need to do anything, the z-index stays the same
			return;
		}
		
		// Remove the form xobject item from its place
		children.remove(this);
		// The remove command is recorded before the operator is taken out of the list.
		performedStack.add(new RemoveItemCommand(formObject, operations));
		operations.remove(formObject);
		
		List<ContentOperator> toAdd = new ArrayList<ContentOperator>();
		
		// The index counts positions after this element has been removed. For example, in [A,
		// this, B], a target of 2 equals the new size of 2 and so appends, while a target of 1
		// inserts before B.
		if (i < children.size()) {
			// We're inserting the form somewhere before the end
			AbstractRenderObject lower = children.get(i);
			if (lower instanceof TextElement) {
				TextElement textItem = (TextElement)lower;
				// A text element below the form has its text block ensured before its clip index
				// is read.
				textItem.ensureTextBlock(performedStack);
			}
			
			// The form's operators are inserted at the operator position that findClipIndex gives
			// for the item they now precede.
			int loidx = lower.findClipIndex();
			
			// Concat the matrix of the item we're inserting before
			AffineTransform m = concatInverse(lower.state.transform, state.transform);
			
			// Save graphics state
			toAdd.add(new SaveStateOperator());
			// Concat inverse matrix
			toAdd.add(new ConcatMatrixOperator(new AffineTransform(m)));
			// Form XObject after the save graphics state
			toAdd.add(formObject);
			// Restore graphics state
			toAdd.add(new RestoreStateOperator());
			
			// Add Form XObject to the rendered children
			children.add(i, this);
			// Insert the operators at that index
			performedStack.add(new InsertRangeCommand(toAdd, operations, loidx));
			operations.addAll(loidx, toAdd);
		} else {
			toAdd.add(new SaveStateOperator());
			// Combine the alignment matrixes from content objects
			if (context instanceof FormXObject) {
				FormXObject formx = (FormXObject) context;
				// Only invert matrix if we're in nested form XObject
				AffineTransform m = concatInverse(formx.state.transform, state.transform);
				
				toAdd.add(new ConcatMatrixOperator(m));
			} else {
				AffineTransform m2 = new AffineTransform(state.transform);
				toAdd.add(new ConcatMatrixOperator(m2));
			}
			toAdd.add(formObject);
			
			// Restore graphics state
			toAdd.add(new RestoreStateOperator());
			
			// Add Form XObject to the rendered children
			children.add(this);
			// Add Form XObject at the end
			performedStack.add(new InsertRangeCommand(toAdd, operations, operations.size()));
			operations.addAll(toAdd);
		}
		
		toggleClip(performedStack);
		// Listeners are notified with cascading enabled, after the clip has been toggled.
		notifyListeners(true, performedStack);
	}
	
	@Override
	public String toString() {
		StringBuilder idBuf = null;
		
		PdfDictionary d = ((XObjectOperator)getCurrentOperation()).getXObject().getDictionary();
		PdfReference r = d.getReference();
		// The label includes the object number only when the form dictionary has a reference.
		if (r != null) {
			idBuf = new StringBuilder();
			idBuf.append("Form XObject (Object Number: ").append(r.getObjectNumber()).append(")");
		} else {
			idBuf = new StringBuilder("Form XObject ");
		}
		
		return idBuf.toString();
	}

}
