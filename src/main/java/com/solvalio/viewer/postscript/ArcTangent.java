package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

public class ArcTangent extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		// Pops the denominator first; the result is in degrees, with atan2's (-180, 180] range
		// mapped into [0, 360).
		Number den = (Number)stack.pop();
		Number num = (Number)stack.pop();
		
		double angle = Math.toDegrees(Math.atan2(num.doubleValue(), den.doubleValue()));
		if (angle < 0) angle += 360;
		stack.push(angle);
	}
}
