/*
 * Replaces the shape of a path paint operator with a caller-given shape, and puts back the
 * caller-given old shape on undo.
 */
package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.PathPaintOperator;

import java.awt.Shape;

public class SwapShapeCommand extends AbstractCommand {

	private PathPaintOperator target;
	private Shape oldShape;
	private Shape newShape;

	/**
	 * The operator's shape is not read here, so oldShape must be the current one for undo to
	 * restore it.
	 */
	public SwapShapeCommand(PathPaintOperator target, Shape oldShape, Shape newShape) {
		this.target = target;
		this.oldShape = oldShape;
		this.newShape = newShape;
	}

	@Override
	public void execute() throws PDFException {
		target.setShape(newShape);
	}

	@Override
	public void undo() throws PDFException {
		target.setShape(oldShape);
	}

}
