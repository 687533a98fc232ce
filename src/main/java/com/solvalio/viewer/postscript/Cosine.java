package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pops an angle in degrees and pushes its cosine as a Double: 0 gives 1.0.
 */
public class Cosine extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(Math.cos(Math.toRadians(((Number) stack.pop()).doubleValue())));
	}

}
