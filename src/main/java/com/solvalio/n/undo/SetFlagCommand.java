/*
 * Sets one annotation flag as an undoable edit. The flag's value is read once in the constructor;
 * execute applies the new value, and undo runs the superclass undo before putting the original
 * value back.
 */
package com.solvalio.n.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AnnotationFlags;

public class SetFlagCommand extends SetFieldValueEdit {

	private AnnotationFlags target;
	private boolean originalValue;
	private boolean newFlagValue;

	public SetFlagCommand(AnnotationFlags target, boolean newValue) {
		super(target, false);

		this.target = target;
		// Read here rather than in execute, so undo restores the value the flag had when the
		// command was built.
		originalValue = target.isFlagSet();
		newFlagValue = newValue;
	}
	
	@Override
	public void execute() throws PDFException {
		target.applyState(newFlagValue);
	}

	@Override
	public void undo() throws PDFException {
		super.undo();
		target.applyState(originalValue);
	}

}
