package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Discards the top operand; on an empty java.util.Stack, pop throws EmptyStackException.
 */
public class Pop extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.pop();
	}
}
