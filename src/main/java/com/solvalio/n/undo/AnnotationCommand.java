package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.graphics.writer.AnnotationWriter;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Stores UI-bounds for Annotations prior to a user edit, and command to place annotation back into that state.
 */
public class AnnotationCommand extends AbstractCommand {
	
	/**
	 * Store annotation and all of it's uneditable data prior to editing. 
	 */
	protected String redoName, undoName;
	/**
	 * Bounds are in component (screen) pixels at the zoom stored in zoom.
	 */
	protected Rectangle2D redoBounds, undoBounds;
	protected Annotation annotation;
	protected int pageIndex;
	protected NotesViewer viewer;
	protected double zoom;

	/**
	 * Annotation to perform undo/redo on, with a state string for each state
	 * @param a - annotation to apply changes to
	 * @param redoString - the string that refers to the redone state
	 * @param undoString - the string that refers to the undone state
	 * @param undoBounds - the bounds of the undone state
	 */
	public AnnotationCommand (Annotation a, String redoString, String undoString, Rectangle2D undoBounds){
		// set refference to annotation
		annotation = a;
		
		// store undo info
		undoName = undoString;
		// The current bounds at construction become the redo state, so the command is built after
		// the edit, while undoBounds are passed in from before it.
		redoBounds = currentBounds();
		
		this.undoBounds = undoBounds;
		redoName = redoString;
		
		pageIndex = ((AnnotationComponent)a.getComponent()).getPageIndex();
		viewer = (NotesViewer)((AnnotationComponent)a.getComponent()).getViewer();
		// The zoom at capture time, used to rescale the stored bounds if the viewer zoom later
		// changes.
		zoom = viewer.getScale();
		
	}
	
	protected Rectangle2D currentBounds () {
		return annotation.getComponent().getBounds();
	}

	/**
	 * Processes annotation changes with the ProcessDocument associated with the original annotation
	 */
	@Override
	public void execute() throws PDFException {
		applyState(redoName, redoBounds);
	}
	
	@Override
	public void undo() throws PDFException {
		applyState(undoName, undoBounds);
	}
	
	/**
	 * Restore the state, then set the bounds, then refresh; the refresh makes the component accept
	 * the new bounds.
	 */
	protected void applyState (String stateName,  Rectangle2D newBounds) {
		// restore the annotation's saved state
		annotation.setTextAndRefresh(stateName, true);
		
		// set the new bounds for the annotation
		applyBounds(newBounds);
		
		// tell annotation it's changed so component accepts the new bounds
		((AnnotationComponent)annotation.getComponent()).refresh();

		try {
			ProcessDocument document = (ProcessDocument)((AnnotationComponent)annotation.getComponent()).getViewer().getDocument();
			// the appearance is drawn for the new text before the changed annotation is written to
			// its document, so a save right after the edit writes the text's appearance
			com.solvalio.graphics.DocumentUtils.refreshAppearance(document, annotation);
			AnnotationWriter.update(annotation.getDictionary().getReference(), annotation, document);
		} catch (PDFException e1) {
			// Write failures are swallowed; the on-screen state stays changed even if the document
			// was not updated.
			if( LicenseValidator.isDebugEnabled() )
				e1.printStackTrace();
		} 
	}
	
	protected void applyBounds (Rectangle2D nb) {
		// transform to any zoom change if it's happened since we initially recorded the bounds
		AffineTransform t = AffineTransform.getScaleInstance(viewer.getScale() / zoom, viewer.getScale() / zoom);
		Rectangle2D et = t.createTransformedShape(nb).getBounds2D();
		// keep both stored states at the zoom saved below
		redoBounds = t.createTransformedShape(redoBounds).getBounds2D();
		if (undoBounds != null)
			undoBounds = t.createTransformedShape(undoBounds).getBounds2D();
		
		// set the component's bounds
		((AbstractWidget)annotation.getComponent()).setBoundsAndTransform(new Rectangle(et.getBounds()));
		
		
		// save the new zoom level if it's changed
		zoom = viewer.getScale();
	}
}
