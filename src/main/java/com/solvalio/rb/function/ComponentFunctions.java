package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;

/**
 * Subfunctions are being used to provide the component functions for each
 * output component. Just pass all the info to each subfunction and let
 * it handle the output for all components.
 */
public class ComponentFunctions implements FunctionEvaluator {

	private FunctionEvaluator[] functions;
	
	/*
	  * Convenience constructor to process a set of component functions.
	  */
	 public ComponentFunctions(PDFFunction[] components) {
		 // One evaluator per component, built once here so that each call to evaluate reuses them.
		 functions = new FunctionEvaluator[components.length];
		 for (int ctr=0;ctr<components.length;ctr++) {
			 functions[ctr] = components[ctr].createEvaluator();
		 }
	 }

	public float[] evaluate(float[] input, float[] output) throws PDFException {
		if (output == null || output.length != functions.length) {
			output = new float[functions.length];
		}
		float[] temp = null;
		for (int ctr=0;ctr<functions.length;ctr++) {
			// Every component gets the same input. temp is shared across components and each
			// evaluator resizes it when needed; only the first value of each result is kept.
			temp = functions[ctr].evaluate(input, temp);
			output[ctr] = temp[0];
		}
		return output;
	}
}
