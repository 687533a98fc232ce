/*
 * Replaces the top number with Math.ceil of it as a Double: 1.2 gives 2.0.
 */
package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

public class Ceiling extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(Math.ceil(((Number)stack.pop()).doubleValue()));
	}
}
