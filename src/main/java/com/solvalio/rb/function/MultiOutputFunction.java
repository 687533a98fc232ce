/*
 * Groups one function per output component; its evaluator takes the first output value of each sub
 * function, in order.
 */
package com.solvalio.rb.function;

public class MultiOutputFunction extends PDFFunction {

	PDFFunction[] subFunctions;
	
	public MultiOutputFunction(PDFFunction[] subFunctions) {
		this.subFunctions = subFunctions;
	}
	
	public FunctionEvaluator createEvaluator() {
		return new ComponentFunctions(subFunctions);
	}

}
