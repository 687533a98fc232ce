/*
 * Delegates execute and undo to the wrapped command and then asks every listed component to
 * repaint. The repaint runs only when the wrapped call returns without throwing.
 */
package com.solvalio.n.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.command.CommandDecorator;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * Wraps an undoable and repaints the given components after each undo or redo.
 */
public class RepaintCommand extends CommandDecorator {
	private List<JComponent> components;

	public RepaintCommand (com.solvalio.rb.command.Annotation undoable, List<JComponent> components) {
		super (undoable);

		this.components = components;
	}

	public RepaintCommand (com.solvalio.rb.command.Annotation undoable, JComponent component) {
		// A single component is wrapped in an immutable one-element list.
		this(undoable, Collections.singletonList(component));
	}

	@Override
	public void execute() throws PDFException {
		super.execute();
		repaintComponents();
	}

	@Override
	public void undo() throws PDFException {
		super.undo();
		repaintComponents();
	}

	/**
	 * Components are repainted in list order after the wrapped step has finished.
	 */
	protected void repaintComponents() {
		for (int i = 0; i < components.size(); i++) {
			components.get(i).repaint();
		}
	}
}
