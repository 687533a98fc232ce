/*
 * Sets the stroke flag of a path paint operator, and on undo sets its negation instead of any
 * earlier value.
 */
package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.PathPaintOperator;

public class SetFlagCommand extends AbstractCommand {

	private PathPaintOperator target;
	private boolean value;

	/**
	 * The operator's current flag is never read, so nothing from before execute is kept.
	 */
	public SetFlagCommand(PathPaintOperator target, boolean value) {
		this.target = target;
		this.value = value;
	}

	@Override
	public void execute() throws PDFException {
		target.setStroke(value);
	}

	@Override
	public void undo() throws PDFException {
		target.setStroke(!value);
	}

}
