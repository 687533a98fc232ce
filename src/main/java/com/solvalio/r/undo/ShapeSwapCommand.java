/*
 * Replaces the shape of a clip path operator, with both shapes given by the caller so execute and
 * undo can be repeated in any order.
 */
package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ClipPathOperator;

import java.awt.Shape;

public class ShapeSwapCommand extends AbstractCommand {

	private ClipPathOperator target;
	private Shape oldShape;
	private Shape newShape;

	public ShapeSwapCommand(ClipPathOperator target, Shape oldShape, Shape newShape) {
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
		// Restores the caller-given old shape, not one read from the operator.
		target.setShape(oldShape);
	}

}
