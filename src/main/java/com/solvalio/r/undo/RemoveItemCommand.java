/*
 * Removes one operator from a content list by position and reinserts it at that same position on
 * undo.
 */
package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;

import java.util.List;

public class RemoveItemCommand extends AbstractCommand {

	protected ContentOperator item;
	private List<ContentOperator> list;
	private int index;

	public RemoveItemCommand(ContentOperator item, List<ContentOperator> list) {
		this.item = item;
		this.list = list;
		// Uses the first matching position; if the item is not in the list this is -1.
		this.index = this.list.indexOf(this.item);
	}

	public RemoveItemCommand(ContentOperator item, List<ContentOperator> list, int index) {
		this.item = item;
		this.list = list;
		this.index = index;
	}

	@Override
	public void execute() throws PDFException {
		// Goes by the stored index, not the item, so earlier entries must not shift between
		// construction and this call.
		list.remove(index);
	}

	@Override
	public void undo() throws PDFException {
		list.add(index, item);
	}

}
