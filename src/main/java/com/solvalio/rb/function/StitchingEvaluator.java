/*
 * Evaluates a stitching function. It finds the sub domain that holds the first input, maps the
 * input linearly through that segment's Encode pair, and passes the result to the segment's sub
 * function.
 */
package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;

public class StitchingEvaluator implements FunctionEvaluator {
	private StitchingFunction spec;
	private FunctionEvaluator[] subFunctions;
	private float[] output;
	
	StitchingEvaluator(StitchingFunction spec) {
		this.spec = spec;
		subFunctions = new FunctionEvaluator[spec.functions.length];
	}

	public float[] evaluate(float[] input, float[] output) throws PDFException {
		int boundsIndex = 0;
		double lower = spec.domain[0][0];
		double upper = spec.domain[0][1];
		// With domain [0 1], Bounds [0.5] and Encode [0 1 0 1], input 0.75 passes the only bound,
		// so segment 1 spans 0.5 to 1 and the encoded value is 0.5.
		for (;boundsIndex<spec.bounds.length;boundsIndex++) {
			if (input[0] < spec.bounds[boundsIndex]) {
				upper = spec.bounds[boundsIndex];
				
				break;
			}
			lower = spec.bounds[boundsIndex];
		}
		
		//calculate the parameters to the function
		double progress = (input[0] - lower) / (upper - lower);
		double value = spec.encode[boundsIndex*2] + (progress*(spec.encode[boundsIndex*2 + 1] - spec.encode[boundsIndex*2])); 
		
		if (this.output == null) {
			this.output = new float[] {(float)value};
		}
		else {
			this.output[0] = (float)value;
		}
		
		//and let the sub function handle the rest.
		
		if (subFunctions[boundsIndex] == null) {
			// Sub function evaluators are created on first use and kept, one per segment.
			subFunctions[boundsIndex] = spec.functions[boundsIndex].createEvaluator();
		}
		return subFunctions[boundsIndex].evaluate(this.output, output);
	}

}
