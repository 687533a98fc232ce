package com.solvalio.n.undo;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.XfaConverter;
import com.solvalio.pdf.io.StringUtil;

import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.Vector;

public class AddAnnotationCommand extends AnnotationCommand {
	private DeleteAnnotationsEdit moveCommand = null;
	private AddAnnotationsCommand addCommand = null;

	public AddAnnotationCommand(Annotation a, String redoName, String undoName, Rectangle2D p1) {
		super(a, redoName, undoName, p1);
		
	}
	
	/**
	 * We don't really need to change the bounds
	 */
	@Override
	protected void applyBounds(Rectangle2D newBounds) {
	}
	
	/**
	 * An empty redo state means the edit deleted the annotation: the contents are restored to the
	 * undo state, then the annotation is deleted.
	 */
	@Override
	public void execute() throws PDFException {
		//if the new state is empty, restore the previous contents and delete the annotation
		if (StringUtil.isEmpty((Object) XfaConverter.xfaToFlat(redoName))) {
			annotation.setContents(undoName);
			Vector v = new Vector();
			v.add(annotation);
			moveCommand = new DeleteAnnotationsEdit(v, viewer, pageIndex);
			moveCommand.execute();
			return;
		}
		
		//if we're going from nothing to viewable, create an AddAnnotationsCommand so the PDF gets updated
		if (StringUtil.isEmpty((Object) XfaConverter.xfaToFlat(undoName))) {
			Vector v = new Vector();
			v.add(annotation);
			addCommand = new AddAnnotationsCommand(v, viewer, pageIndex, true);
			
			//if the annotation has no dictionary or its dictionary has a page entry, put the add on the undo stack
			if (annotation.getDictionary() == null || annotation.getDictionary().getValue("P") != null) {
				addCommand.setName(MessageFormat.format(NoteLabels.translator.getString("AddAnnotation"), annotation.defaultSubject()));
				viewer.getUndoManager().addEdit(addCommand);
			} else {
				addCommand.execute();
			}
		}
		
		//do the regular add/remove operation
		super.execute();
	}
	
	@Override
	public void undo() throws PDFException {
		// Undo mirrors redo: a new annotation is just removed; a delete is reverted before the
		// state is restored. addCommand is only set after redo has run.
		if (addCommand != null && StringUtil.isEmpty((Object) XfaConverter.xfaToFlat(undoName))) {
			addCommand.undo();
			return;
		}
		
		if (StringUtil.isEmpty((Object) XfaConverter.xfaToFlat(redoName))) {
			moveCommand.undo();
		}
		
		super.undo();

	}
}
