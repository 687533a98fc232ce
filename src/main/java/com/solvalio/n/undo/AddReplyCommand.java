/*
 * Replaces a polygon annotation with its polyline form on the same page. The conversion runs once
 * in the constructor. Execute optionally deletes the original through a DeleteAnnotationsEdit and
 * then adds the converted note through an AddAnnotationsCommand. Undo reverses those two
 * sub-commands in the opposite order.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.action.AbstractWidget;

import java.util.Vector;

public class AddReplyCommand extends AbstractCommand {
	private PolygonAnnotation annotation;
	private PolyLineAnnotation note;
	private boolean withReply;
	private NotesViewer viewer;
	private DeleteAnnotationsEdit moveCommand;
	private AddAnnotationsCommand addCommand;

	public AddReplyCommand(PolygonAnnotation a, boolean withReply, NotesViewer viewer) {
		annotation = a;
		// Converted here rather than in execute, so every redo adds the same polyline object.
		note = a.toPolyLineDimension();
		
		this.withReply = withReply;
		this.viewer = viewer;
	}
	
	@Override
	public void execute() throws PDFException {
		// Read from the original before it may be deleted, so the added note lands on the
		// original's page.
		int pageIndex = ((AbstractWidget)annotation.getComponent()).getPageIndex();
		
		if (withReply) {
			// delete the old annotation 
			Vector v = new Vector();
			v.add(annotation);
			moveCommand = new DeleteAnnotationsEdit(v, viewer, pageIndex);
			moveCommand.execute();
		}
		
		// add the converted annotation
		Vector v = new Vector();
		v.add(note);
		addCommand = new AddAnnotationsCommand(v, viewer, pageIndex, true);
		addCommand.execute();
	}
	
	@Override
	public void undo() throws PDFException {
		// The added note is removed first and the deleted original restored after; moveCommand is
		// created only when withReply is true, so it is touched only then.
		addCommand.undo();
		
		if (withReply)
			moveCommand.undo();
	}
}
