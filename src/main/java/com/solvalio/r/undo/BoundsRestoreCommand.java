/*
 * Undo puts back the form's bounding box captured at construction, and redo reapplies the box that
 * undo saved.
 */
package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.pdf.PDFException;

import java.awt.geom.Rectangle2D;

/**
 * Undoable change of the bounding box of a form XObject.
 */
public class BoundsRestoreCommand extends AbstractCommand {

	private FormXObject box;
	private Rectangle2D initialBounds;
	private Rectangle2D savedBounds;

	public BoundsRestoreCommand(FormXObject box) {
		this.box = box;
		this.initialBounds = box.getBBox();
	}

	@Override
	public void execute() throws PDFException {
		// Before any undo nothing is saved, so a first execute leaves the box unchanged.
		if (savedBounds != null) {
			box.setBBox(savedBounds);
		}
	}

	@Override
	public void undo() throws PDFException {
		savedBounds = box.getBBox();
		box.setBBox(initialBounds);
	}
}
