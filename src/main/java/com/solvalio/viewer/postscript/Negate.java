package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Negates the top number and always pushes a Double, so Integer 3 becomes -3.0.
 */
public class Negate extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(-((Number)stack.pop()).doubleValue());
	}
}
