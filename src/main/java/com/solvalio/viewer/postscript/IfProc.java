package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pops a procedure and then a Boolean. It runs the procedure on the same stack only if the Boolean
 * is true.
 */
public class IfProc extends PostScriptOperator {

	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Procedure proc = (Procedure)stack.pop();
		
		boolean b1 = (Boolean)stack.pop();
		
		if (b1) {
			proc.execute(stack);
		}
	}

}
