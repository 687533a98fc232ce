package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * The exch operator: swaps the two topmost operands, so 1 2 exch gives 2 1.
 */
public class Exchange extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		// An empty or one-element stack throws EmptyStackException, as with pop.
		Object top = stack.pop();
		// A one-element stack throws here, after its only operand was already popped.
		Object below = stack.pop();
		stack.push(top);
		stack.push(below);
	}
}
