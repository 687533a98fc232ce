package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

public class ArcTangent extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		// Pops the denominator first; the result is in degrees and can be negative, since atan2
		// returns a value in (-180, 180].
		Number den = (Number)stack.pop();
		Number num = (Number)stack.pop();
		
		stack.push(Math.toDegrees(Math.atan2(num.doubleValue(), den.doubleValue())));
	}
}
