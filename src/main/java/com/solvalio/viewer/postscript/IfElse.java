package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Expects a Boolean with two procedures above it. It runs the lower procedure when the Boolean is
 * true, otherwise the upper one.
 */
public class IfElse extends PostScriptOperator {

	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Procedure proc2 = (Procedure)stack.pop();
		Procedure proc1 = (Procedure)stack.pop();
		
		boolean b1 = (Boolean)stack.pop();
		
		// The chosen procedure runs on the same stack, so its results stay there.
		if (b1) {
			proc1.execute(stack);
		} else {
			proc2.execute(stack);
		}
	}

}
