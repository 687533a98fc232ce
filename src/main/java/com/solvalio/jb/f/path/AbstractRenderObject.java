package com.solvalio.jb.f.path;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.content.operator.BeginMarkedContentOperator;
import com.solvalio.pdf.content.operator.ClipPathOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.EndMarkedContentOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.graphics.PdfPage;
import com.solvalio.r.undo.BoundsRestoreCommand;
import com.solvalio.r.undo.InsertRangeCommand;
import com.solvalio.r.undo.RemoveItemCommand;
import com.solvalio.rb.command.Annotation;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Base class for editable objects in a list of content operations, holding a copy of the graphics state 
 * in effect for the object.
 */
abstract public class AbstractRenderObject {

	/**
	 * The current graphics state
	 */
	protected GraphicsState state;

	/**
	 * The current rendering context
	 */
	protected RenderContext context;

	/**
	 * The associated content operations
	 */
	protected List<ContentOperator> operations;

	/**
	 * List of render operation children
	 */
	protected Vector<AbstractRenderObject> children;

	/**
	 * Bounds of the object's shape
	 */
	protected Rectangle2D bounds;

	/**
	 * Bounds intersected with the clip
	 */
	protected Rectangle2D transformedBounds;

	/**
	 * Clipping path
	 */
	protected ClipPathOperator clipPath;

	/**
	 * List of callback items for this render object, used to notify when a render object changes. 
	 */
	protected List<ChangeListener2> listeners = new ArrayList<ChangeListener2>();

	public AbstractRenderObject(GraphicsState state, RenderContext context, List<ContentOperator> operations, Vector<AbstractRenderObject> children,
			ChangeListener2 changeListener) {
		// The state is copied so that edits to this object do not change the caller's state.
		this.state = state.copy();
		this.context = context;
		this.operations = operations;
		this.children = children;

		if (changeListener != null)
			addListener(changeListener);

	}

	/**
	 * Shape of this object, in the space of getBounds.
	 */
	protected abstract Shape getShape();

	/**
	 * Translates this object by deltaX, deltaY, recording undo commands.
	 */
	public abstract void translateBy(double deltaX, double deltaY, Vector<Annotation> undoCommands);

	public abstract void apply(Vector<Annotation> undoCommands) throws PDFException;

	public abstract Object getObject();

	/**
	 * Returns the content operation of this object.
	 */
	public abstract ContentOperator getCurrentOperation();

	public abstract void setColor(Color color, PdfPage page) throws PDFException;

	protected boolean isInRenderList() {
		int currOp = operations.indexOf(getCurrentOperation());

		// The current operation must be in the list for any edit, because every insert position is
		// found from its index.
		if (currOp == -1) {
			LicenseValidator.report(new RuntimeException("paint pgo missing from rendering pgos list"));
			return false;
		}

		return true;
	}

	protected void refreshBounds() {
		bounds = getShapeBounds();
		transformedBounds = StringUtil.intersect(state.clip, bounds).getBounds2D();
	}

	protected void refreshClippedBounds() {
		bounds = getShapeBounds();

		if (clipPath != null)
			transformedBounds = StringUtil.intersect(state.transform.createTransformedShape(clipPath.getShape()), bounds).getBounds2D();
		else
			transformedBounds = bounds;
	}

	public Rectangle2D getClippedBounds() {
		if (clipPath != null)
			return StringUtil.intersect(state.transform.createTransformedShape(clipPath.getShape()), bounds).getBounds2D();
		return bounds;
	}

	//bounds of the shape
	protected Rectangle2D getShapeBounds() {
		return getShape().getBounds2D();
	}

	//bounds intersected with the clip
	public Rectangle2D getTransformedBounds() {
		return transformedBounds;
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	public GraphicsState getState() {
		return state;
	}

	public void addListener(ChangeListener2 listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	//notify listeners of a change
	protected void notifyListeners(boolean boundsChanged, Vector<Annotation> undoCommands) {

		// inside a form XObject, also record an undo command for the form
		if (boundsChanged && undoCommands != null && (context instanceof FormXObject)) 
			undoCommands.add(new BoundsRestoreCommand(((FormXObject) context).getFormObject()));

		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i) != null)
				listeners.get(i).onChange(this, boundsChanged);
		}
	}

	//Inverse of the current transform, or the identity if it can't be inverted.
	protected AffineTransform getInverseTransform() {

		try {
			return state.transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.report(e);
			return new AffineTransform();
		}
	}

	//Removes the clip 
	protected void removeClip(Vector<Annotation> undoCommands) {

		if (clipPath != null) {
			undoCommands.add(new RemoveItemCommand(clipPath, operations));
			operations.remove(clipPath);
			clipPath = null;
			state.clip = getBounds();
		}
	}

	public boolean needsClip() {
		return !state.clip.contains(getBounds());
	}

	/**
	 * Inserts a clip for this object when its bounds are not fully inside the clip, otherwise clears the clip.
	 */
	public void toggleClip(List<Annotation> undoCommands) {

		if (!isInRenderList())
			return;

		if (needsClip()) {

			//Create a new clip from the current clip
			clipPath = createClip();

			synchronized (operations) {
				int currOp = operations.indexOf(getCurrentOperation());

				// When a restore already follows, the clip goes in just before the operation and
				// that restore ends its scope; otherwise the operation is wrapped as save, clip,
				// operation, restore.
				if (currOp + 1 < operations.size() && operations.get(currOp + 1) instanceof RestoreStateOperator) {
					//a restore already follows the current operation
					undoCommands.add(new InsertRangeCommand(clipPath, operations, currOp));
					operations.add(currOp, clipPath);
				} else {
					// The restore goes in first, at currOp + 1, so that the inserts at currOp
					// after it do not move its position.
					RestoreStateOperator ra = new RestoreStateOperator();
					undoCommands.add(new InsertRangeCommand(ra, operations, currOp + 1));
					operations.add(currOp + 1, ra);

					//Insert the clip operation
					undoCommands.add(new InsertRangeCommand(clipPath, operations, currOp));
					operations.add(currOp, clipPath);

					SaveStateOperator sa = new SaveStateOperator();
					undoCommands.add(new InsertRangeCommand(sa, operations, currOp));
					operations.add(currOp, sa);
				}

			}
		} else {
			clipPath = null;
			state.clip = getBounds();
		}
	}

	//Create a clip for this object
	public ClipPathOperator createClip() {
		AffineTransform inverse = getInverseTransform();
		// state.clip is in device space, and the clip operator is interpreted in user space, so
		// the inverse transform is applied.
		return new ClipPathOperator(inverse.createTransformedShape(state.clip));
	}

	//scaling transform about a corner of the bounds, chosen by the orientation and the rotation
	protected AffineTransform orientationTransform(int orientation, double scaleX, double scaleY, double direction) {

		AffineTransform origin = new AffineTransform();

		//Pick the corner that stays in place
		boolean useMaxX = false;
		boolean useMaxY = false;

		// The orientation codes 4 to 7 pick which corner stays fixed, and the rotation in degrees
		// changes which code means which corner. Other rotations keep the min corner.
		if (direction == 0.0) {
			if (orientation == 6 || orientation == 4)
				useMaxX = true;

			if (orientation == 5 || orientation == 4)
				useMaxY = true;
		} else if (direction == 90.0) {
			if (orientation == 7 || orientation == 6)
				useMaxX = true;

			if (orientation == 4 || orientation == 6)
				useMaxY = true;
		} else if (direction == 180.0) {
			if (orientation == 5 || orientation == 7)
				useMaxX = true;

			if (orientation == 6 || orientation == 7)
				useMaxY = true;
		} else if (direction == 270.0) {
			if (orientation == 4 || orientation == 5)
				useMaxX = true;

			if (orientation == 7 || orientation == 5)
				useMaxY = true;
		}

		double anchorX = useMaxX ? bounds.getMaxX() : bounds.getMinX();
		double anchorY = useMaxY ? bounds.getMaxY() : bounds.getMinY();
		Point2D pt = new Point2D.Double(anchorX, anchorY);

		AffineTransform inverse = null;
		try {
			inverse = state.transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.report(e);
			return new AffineTransform();
		}

		//Scale about the corner
		double xx = pt.getX();
		double yy = pt.getY();
		origin.translate(xx, yy);
		origin.scale(scaleX, scaleY);
		origin.translate(-xx, -yy);
		// Scales about the corner in device space, then maps the result back into user space, so
		// the result applies to user coordinates.
		origin.concatenate(state.transform);
		origin.preConcatenate(inverse);

		return origin;
	}

	//Apply a translate transform
	protected AffineTransform translationTransform(double dx, double dy) {

		AffineTransform tf = null;
		try {
			tf = state.transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.report(e);
			// Returns null, not the identity, when the transform cannot be inverted.
			return null;
		}

		// dy is negated because device y points the opposite way to the offset the caller passes,
		// then the offset is mapped into user space without translation.
		Point2D pt = new Point2D.Double(dx, -dy);
		pt = tf.deltaTransform(pt, null);
		tf = new AffineTransform();
		tf.translate(pt.getX(), pt.getY());

		return tf;
	}

	/**
	 * Optional method returns sub-items for enhanced content.
	 */
	public List<StrokeStyle.PropertyKey> getSubItems() {
		return new ArrayList<StrokeStyle.PropertyKey>();
	}

	/**
	 * Surrounds the current operation with a marked content sequence with the given tag and MCID.
	 */
	public void addMarkedContent(int curLine, String tagID) {
		int currOp = operations.indexOf(getCurrentOperation());

		EndMarkedContentOperator eo = new EndMarkedContentOperator();
		// The end operator goes in first at currOp + 1, so that inserting the begin operator at
		// currOp still brackets the operation.
		operations.add(currOp + 1, eo);

		PdfDictionary props = new PdfDictionary();

		PdfNumber2 value = new PdfNumber2(curLine);
		props.putEntry("MCID", value);

		BeginMarkedContentOperator bo = new BeginMarkedContentOperator(tagID, props);
		operations.add(currOp, bo);
	}

	public Vector<AbstractRenderObject> getChildren() {
		return children;
	}

	/**
	 * Returns list of render object listeners
	 */
	public Collection<? extends ChangeListener2> getListeners() {
		return listeners;
	}

	public abstract void setStyle(int style, Vector<Annotation> undoCommands);

	public Shape getOutline() {
		return getShape();
	}

	// Returns the inverse of at concatenated with toInverse
	protected static AffineTransform concatInverse(AffineTransform at, AffineTransform toInverse) {
		try {

			// With a transform that cannot be inverted, the identity is returned and the problem
			// is reported.
			AffineTransform inv2 = at.createInverse();
			inv2.concatenate(toInverse);

			return inv2;
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.report(new RuntimeException(e));
			return new AffineTransform();
		}
	}

	public RenderContext getContext() {
		return context;
	}

	//Index of the nearest preceding clip operation, or of the current operation when no clip is needed.
	public int findClipIndex() {
		int currOp = operations.indexOf(getCurrentOperation());

		if (!needsClip()) {
			return currOp;
		} else {
			//return first preceding clip operation
			for (int i = currOp - 1; i >= 0; i--) {
				ContentOperator op = operations.get(i);

				if (op instanceof ClipPathOperator) {
					return i;
				}
			}
			// -1 means no clip operation comes before the current one.
			return -1;
		}

	}

}
