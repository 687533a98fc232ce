package com.solvalio.notes.tools;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.command.Annotation;

import java.util.Stack;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Undo / redo history of a viewer. Commands are kept on an undo stack (most recent on top) and, once
 * undone, on a redo stack. Recording a new command clears the redo stack. Listeners are told of every
 * change to either stack.
 * 
 * execute and perform run the command and record it; addEdit, registerEdit, record, push and
 * addCommand record a command whose change has already been made.
 */
public class UndoManager {
	private final Stack<Annotation> undoStack = new Stack<Annotation>();
	private final Stack<Annotation> redoStack = new Stack<Annotation>();
	private final Vector<ChangeListener> listeners = new Vector<ChangeListener>();

	/**
	 * Runs the command and records it for undo.
	 */
	public void execute(Annotation command) throws PDFException {
		// The command is recorded only when execute returns; if it throws, the history stays as it
		// was.
		command.execute();
		record(command);
	}

	public void perform(Annotation command) throws PDFException {
		execute(command);
	}

	/**
	 * Records a command that has already been carried out.
	 */
	public void record(Annotation command) {
		// A null command is ignored: the redo stack stays and no listener is told.
		if (command == null) {
			return;
		}
		undoStack.push(command);
		// A new command starts a new branch, so what was undone before can no longer be redone.
		redoStack.clear();
		update();
	}

	public void addEdit(Annotation command) {
		record(command);
	}

	public void registerEdit(Annotation command) {
		record(command);
	}

	public void push(Annotation command) {
		record(command);
	}

	public void addCommand(Annotation command) {
		record(command);
	}

	/**
	 * Removes and returns the most recent command without undoing it, or null when there is none.
	 */
	public Annotation pop() {
		if (undoStack.isEmpty()) {
			return null;
		}
		// The command is dropped entirely; it does not go to the redo stack.
		Annotation command = undoStack.pop();
		update();
		return command;
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	/**
	 * The command that undo would revert, or null.
	 */
	public Annotation getUndoCommand() {
		return undoStack.isEmpty() ? null : undoStack.peek();
	}

	/**
	 * The command that redo would carry out again, or null.
	 */
	public Annotation getRedoCommand() {
		return redoStack.isEmpty() ? null : redoStack.peek();
	}

	/**
	 * Reverts the most recent command and moves it to the redo stack.
	 */
	public void undo() throws PDFException {
		if (undoStack.isEmpty()) {
			return;
		}
		// Popped before undo runs, so if undo throws the command is on neither stack; listeners
		// are told either way.
		Annotation command = undoStack.pop();
		try {
			command.undo();
			redoStack.push(command);
		} finally {
			update();
		}
	}

	/**
	 * Carries out the most recently undone command again and moves it back to the undo stack.
	 */
	public void redo() throws PDFException {
		if (redoStack.isEmpty()) {
			return;
		}
		Annotation command = redoStack.pop();
		try {
			command.execute();
			// Pushed directly rather than through record, so the remaining redo commands stay
			// available.
			undoStack.push(command);
		} finally {
			update();
		}
	}

	public void discardAllEdits() {
		undoStack.clear();
		redoStack.clear();
		update();
	}

	/**
	 * The live stacks; changes made through them bypass update, so listeners are not told.
	 */
	public Stack<Annotation> getUndoStack() {
		return undoStack;
	}

	public Stack<Annotation> getRedoStack() {
		return redoStack;
	}

	public void addChangeListener(ChangeListener listener) {
		// Each listener is added once; null and repeats are ignored.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners that the history changed.
	 */
	public void update() {
		ChangeEvent event = new ChangeEvent(this);
		// Iterates over a copy, so a listener may add or remove listeners from within
		// stateChanged.
		for (ChangeListener listener : new Vector<ChangeListener>(listeners)) {
			listener.stateChanged(event);
		}
	}
}
