package com.solvalio.n.undo;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.action.AbstractWidget;

import java.util.Vector;

/**
 * The inverse of grouping: redo and undo simply swap the parent's operations.
 */
public class UngroupAnnotationsCommand extends GroupAnnotationsCommand {
	/**
	 * Instantiates a new ungroup annotations command
	 * 
	 * @param widget
	 * @param annotations
	 * @param viewer
	 * @param listeners
	 */
	public UngroupAnnotationsCommand(AbstractWidget widget, Vector annotations, NotesViewer viewer, Vector listeners) {
		super(widget, annotations, viewer, listeners);
	}

	/**
	 * Ungroups the annotations of this command
	 */
	@Override
	public void execute() {
		super.undo();
	}

	/**
	 * Undo the ungrouping of the annotations of this command
	 */
	@Override
	public void undo() {
		super.execute();
	}

	@Override
	public String getName() {
		return NoteLabels.translator.getString("UngroupAnnotations"); //$NON-NLS-1$
	}
}
