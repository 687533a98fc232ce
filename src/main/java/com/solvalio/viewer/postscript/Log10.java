package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pushes the base-10 logarithm computed as ln(x) / ln(10): 100 gives about 2.0.
 */
public class Log10 extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(Math.log(((Number)stack.pop()).doubleValue()) / Math.log(10));
	}

}
