package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.Messages;
import com.solvalio.graphics.PdfPage;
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
import java.util.List;
import java.util.Vector;

/**
 * A shading paint operator shown as a movable item. Its visible area is the clip, and every move
 * writes a concat operator in front of that clip.
 */
public class ShadingObject extends AbstractRenderObject {

	private ShadingOperator shading;
	public ShadingObject(ShadingOperator shading, GraphicsState state, RenderContext context, List<ContentOperator> operations,	Vector<AbstractRenderObject> children, ChangeListener2 listener) {
		super(state, context, operations, children, listener);
		this.shading = shading;
		refreshBounds();
	}
	
	@Override
	public ContentOperator getCurrentOperation() {		
		return shading;
	}

	@Override
	public void translateBy(double x, double y, Vector<Annotation> undoCommands) {
		if (!isInRenderList())
			return;
		context.paintItems(children, undoCommands);
		addShadingAt (x, y, undoCommands);
	}
	
	private void addShadingAt (double x, double y, Vector<Annotation> undoCommands) {
		//Transform the delta to user space. 
		//The user space transform may have a rotation component as well and so need to transform the deltas. If we just
		//draw along x-axis in user space and then rotate, the wrong direction will result in device space.
		Point2D delta;
		// A device-space move is mapped back through the inverse of the user-space transform, with
		// y negated first. For example, a transform scaling by 2 turns a move of (10, 4) into (5,
		// -2). A non-invertible transform drops the move.
		try {
			delta = state.transform.createInverse().deltaTransform(new Point2D.Double (x, -y), null);
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
			return;
		}
		AffineTransform shadingTransform = new AffineTransform();
		shadingTransform.translate(delta.getX(), delta.getY());
				
		//find the index of the shading operation.
		int shadingIndex = operations.indexOf (shading);
		
		// Moving needs the clip operator. A null clipPath, or one not found in operations, raises
		// IllegalStateException.
		if (clipPath != null){
			int clipIndex = operations.indexOf (clipPath);
			if (clipIndex == -1)
				throw new IllegalStateException ("the clip pgo is set but is not in the rendering pgos");
			// This must run before state.transform is concatenated, so the clip is remapped
			// through the unchanged transform.
			applyClipTransform(shadingTransform);
			state.transform.concatenate(shadingTransform);
			
			//a concat operation right before the clip is folded into the new one
			RemoveItemCommand removeCommand = null;
			if (clipIndex > 0){
				ContentOperator previous = operations.get(clipIndex - 1);
				if (previous instanceof ConcatMatrixOperator){
					removeCommand = new RemoveItemCommand (previous, operations);
					// preConcatenate combines the old matrix with the shift, so one concat
					// operator stands for both.
					shadingTransform.preConcatenate(((ConcatMatrixOperator) previous).getTransform());
				}
			}
			ConcatMatrixOperator concat = new ConcatMatrixOperator (shadingTransform);
			// Insert before removing: the new concat lands at clipIndex, and the old one is still
			// at clipIndex - 1, where it is removed. The undo commands follow the same order.
			operations.add(clipIndex, concat);
			undoCommands.add (new InsertRangeCommand (concat, operations, clipIndex));
			if (removeCommand != null){
				undoCommands.add (removeCommand);
				operations.remove (clipIndex - 1);
			}
			refreshClippedBounds();
			notifyListeners (true, undoCommands);
		} else {
			throw new IllegalStateException ("shadings must have a clip pgo, even if originally it was just from the page crop or a form XObject's BBox, clipping should have been redone by this point");
		}
	}
	
	/**
	 * Moves the device-space clip by a user-space transform: into user space, transformed, then
	 * back through state.transform.
	 */
	private void applyClipTransform(AffineTransform clipTranformObject) {

		//First convert the current clip in device space to user space.
		Shape userspaceClip = getInverseTransform().createTransformedShape (state.clip);
		
		//Now apply the transform of the new concat operation.
		userspaceClip = clipTranformObject.createTransformedShape(userspaceClip);
		
		//Now we can get new device space bounds based on the new transform
		userspaceClip = state.transform.createTransformedShape(userspaceClip);
		
		state.clip = clipTranformObject.createTransformedShape(state.clip);
		
		//And save it in the clip
		state.clip = userspaceClip;
		
	}
	
	/**
	 * The object always leaves the children list. The shading operator and its undo entry are
	 * removed only while the object is in the render list.
	 */
	@Override
	public void apply(Vector<Annotation> undoCommands) {
		if (!isInRenderList()) {
			children.remove(this);
			return;
		}
		children.remove(this);
		undoCommands.add (new RemoveItemCommand (shading, operations));
		operations.remove (shading);
		notifyListeners (true, undoCommands);

	}

	@Override
	public Object getObject() {
		return null;
	}

	protected Shape getTransformedBoundsInUserSpace() {
		Rectangle2D rect = getTransformedBounds();
		return getInverseTransformQuietly().createTransformedShape(rect);
	}

	/**
	 * A non-invertible transform falls back to identity, so the bounds come back unmapped instead
	 * of failing.
	 */
	private AffineTransform getInverseTransformQuietly() {
		AffineTransform inverse = null;
		try {
			inverse = state.transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			inverse =new AffineTransform(); 
		}
		return inverse;
	}

	/**
	 * The clip is the shape of this item, since the shading paints everything inside it.
	 */
	@Override
	protected Shape getShape() {
		return state.clip;
	}

	private void addShading (AffineTransform transform, Vector<Annotation> undoCommands){
		//find the index of the shading operation.
		int shadingIndex = operations.indexOf (shading);
		
		if (clipPath != null){
			int clipIndex = operations.indexOf (clipPath);
			if (clipIndex == -1)
				throw new IllegalStateException ("clip pgo set but not in rendering pgos, which probably means a problem related to redoClipping");
			applyClipTransform(transform);
			state.transform.concatenate(transform);
			
			//a concat operation right before the clip is folded into the new one
			RemoveItemCommand removeCommand = null;
			if (clipIndex > 0){
				ContentOperator previous = operations.get(clipIndex - 1);
				if (previous instanceof ConcatMatrixOperator){
					removeCommand = new RemoveItemCommand (previous, operations);
					transform.preConcatenate(((ConcatMatrixOperator) previous).getTransform());
				}
			}
			ConcatMatrixOperator concat = new ConcatMatrixOperator (transform);
			operations.add(clipIndex, concat);
			undoCommands.add (new InsertRangeCommand (concat, operations, clipIndex));
			if (removeCommand != null){
				undoCommands.add (removeCommand);
				operations.remove (clipIndex - 1);
			}
			refreshClippedBounds();
			notifyListeners (true, undoCommands);
		} else {
			throw new IllegalStateException ("clipping must be redone first which implies a clipPgo for this shading, shoudln't it?");
		}

	}
	
	/**
	 * Builds one transform from rotation, position and scale, then folds it in front of the clip
	 * the same way a plain move does.
	 */
	public void drawAt(int degreeRot, double x, double y, Vector<Annotation> undoCommands, double scaleFactor){
		
		//Ignore the move while this object is not in the rendering list.
		if (!isInRenderList())
			return;
		
		context.paintItems(children, undoCommands);
		AffineTransform shadingTransform = orientationTransform (degreeRot, x, y, scaleFactor);
		addShading(shadingTransform, undoCommands);

	}	

	@Override
	public boolean needsClip() {
		return true;
	}

	@Override
	public void setColor(Color newColor, PdfPage page) {
		shading.getShading().setBackground(newColor);
	}
	
	@Override
	public void setStyle (int to, Vector<Annotation> undoCommands){
		if (!isInRenderList())
			return;
		
		// A negative target is passed to rethrowIfDev and is otherwise ignored. Asking for the
		// current index does nothing.
		if (to < 0){
			LicenseValidator.rethrowIfDev(new IllegalArgumentException ("toPosition < 0"));
			return;
		}
		
		if (to == children.indexOf(this))
			return; 
		
		//Remove the shading from the rendering list.
		children.remove(this);

		//Remove operator invoking the shading pattern.
		undoCommands.add (new RemoveItemCommand (shading, operations));
		operations.remove (shading);
		
		// The operator is re-added between save and restore, so its concat matrix does not reach
		// the operators that follow.
		List<ContentOperator> ops = new ArrayList<ContentOperator>();
		
		// to is compared after this object has left children, so a value equal to the new size
		// means the end of the list.
		if (to < children.size()){
			//we need to bring it in front of the specified item
			AbstractRenderObject renderObject = children.get(to);
			
			if (renderObject instanceof TextElement) {
				//There is a chance that the text object has not yet been grouped into a text block
				//Ensure that it is.
				TextElement textElement = (TextElement) renderObject;
				textElement.ensureTextBlock (undoCommands);
			} 
			
			// Inserted at the target's clip index, with a matrix derived by concatInverse from the
			// target's transform and this one.
			int position = renderObject.findClipIndex();
			AffineTransform transform = concatInverse (renderObject.state.transform, state.transform);

			ops.add(new SaveStateOperator ());
			ops.add (new ConcatMatrixOperator (new AffineTransform (transform)));
			ops.add (shading);
			ops.add(new RestoreStateOperator ());
			
			children.add(to, this);
			
			undoCommands.add (new InsertRangeCommand (ops, operations, position));
			operations.addAll(position, ops);
		} else {
			ops.add (new SaveStateOperator ());
			if (context instanceof FormXObject){ //put in the AffineTransform so that the shading will be in the same position as before
				ops.add (new ConcatMatrixOperator (concatInverse (((FormXObject)context).state.transform, state.transform)));
			} else {
				ops.add (new ConcatMatrixOperator (new AffineTransform (state.transform))); 
			}			
			ops.add (shading);			
			ops.add (new RestoreStateOperator ());
			
			children.add(this);
			undoCommands.add (new InsertRangeCommand (ops, operations, operations.size()));
			operations.addAll (ops);
		}
		toggleClip(undoCommands);
		notifyListeners(true, undoCommands);		
	}


	@Override
	public String toString() {
		return Messages.Localizer.getString("Shade");
	}


}
