package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pops the exponent, then the base, and pushes Math.pow as a Double: 2 3 exp gives 8.0.
 */
public class Power extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Number exp = (Number)stack.pop();
		Number base = (Number)stack.pop();
		
		stack.push(Math.pow(base.doubleValue(), exp.doubleValue()));
	}
}
