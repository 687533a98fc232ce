package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Replaces the top number with its double value, so Integer 3 becomes 3.0.
 */
public class ToReal extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(((Number)stack.pop()).doubleValue());
	}
}
