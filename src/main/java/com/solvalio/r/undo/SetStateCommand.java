/*
 * Sets the fill flag of a path paint operator as an undoable step; undo applies the negated value,
 * not one read beforehand.
 */
package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.PathPaintOperator;

/**
 * Undoable version of the fill state command for path operators.
 */
public class SetStateCommand extends AbstractCommand {

	private PathPaintOperator target;
	private boolean value;

	/**
	 * The current fill flag is never read, so undo only restores it when it was the opposite of
	 * value.
	 */
	public SetStateCommand(PathPaintOperator target, boolean value) {
		this.target = target;
		this.value = value;
	}

	@Override
	public void execute() throws PDFException {
		target.setFill(value);
	}

	@Override
	public void undo() throws PDFException {
		target.setFill(!value);
	}

}
