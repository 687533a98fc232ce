package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;

import java.util.ArrayList;
import java.util.List;

public class InsertRangeCommand extends AbstractCommand {

	/**
	 * Collection of items that will be added by the insert action.
	 */
	private List<ContentOperator> items;

	/**
	 * Content stream being edited.
	 */
	private List<ContentOperator> destination;

	/**
	 * Index in the content stream to insert the selected item at.
	 */
	private int index;

	public InsertRangeCommand(List<ContentOperator> items, List<ContentOperator> destination, int index) {
		this.items = items;
		this.destination = destination;
		this.index = index;
	}

	public InsertRangeCommand(ContentOperator item, List<ContentOperator> destination, int index) {
		this.items = new ArrayList<ContentOperator>(1);
		this.items.add(item);
		this.destination = destination;
		this.index = index;
	}

	@Override
	public void execute() throws PDFException {
		// Items are inserted at the stored index, so the list must not change before undo runs.
		destination.addAll(index, items);
	}

	@Override
	public void undo() throws PDFException {
		synchronized (destination) {
			// This loop runs items.size() times, always removing at index as later elements shift
			// left into it.
			for (int i = index + items.size(); i-- > index;) {
				destination.remove(index);
			}
		}
	}

}
