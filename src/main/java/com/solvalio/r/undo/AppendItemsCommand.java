/*
 * Appends the source operators to the end of the target list as an undoable step, delegating to an
 * insert command.
 */
package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;

import java.util.List;

/**
 * Undoable version of the append action.
 */
public class AppendItemsCommand extends AbstractCommand {

	private List<ContentOperator> source;
	private List<ContentOperator> target;
	private InsertRangeCommand inner;

	public AppendItemsCommand(List<ContentOperator> source, List<ContentOperator> target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public void execute() throws PDFException {
		// Built only once, so a redo reuses the insert index taken from the target's size on the
		// first run.
		if (inner == null) {
			inner = new InsertRangeCommand(source, target, target.size());
		}
		inner.execute();
	}

	@Override
	public void undo() throws PDFException {
		inner.undo();
	}

}
