package com.solvalio.n.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.viewer.undo.Undoable;
import com.solvalio.viewer.undo.UndoableWrapper;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * Wraps an undoable and repaints the given components after each undo or redo.
 */
public class RepaintCommand extends UndoableWrapper {
	private List<JComponent> components;

	public RepaintCommand (Undoable undoable, List<JComponent> components) {
		super (undoable);

		this.components = components;
	}

	/**
	 * The single-component list cannot be modified.
	 */
	public RepaintCommand (Undoable undoable, JComponent component) {
		this(undoable, Collections.singletonList(component));
	}

	@Override
	public void redo() throws PDFException {
		super.redo();
		repaintComponents();
	}

	@Override
	public void undo() throws PDFException {
		super.undo();
		repaintComponents();
	}

	protected void repaintComponents() {
		for (int i = 0; i < components.size(); i++) {
			components.get(i).repaint();
		}
	}
}
