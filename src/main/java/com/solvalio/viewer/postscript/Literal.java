package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pushes the same fixed value object every time it runs, without copying it.
 */
public class Literal extends PostScriptOperator {
	private Object value;
	
	public Literal(Object value) {
		this.value = value;
	}
	
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(value);
	}

}
