/*
 * Evaluates an exponential function of one input: the input is clamped to the domain, each output
 * is c0 + x^N * (c1 - c0), and the results are clamped to the range when one is given. The
 * clamped-input array is kept between calls, so each instance holds per-call scratch state.
 */
package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;

public class ExponentialEvaluator implements FunctionEvaluator {

	private ExponentialFunction function;
	private int outputCount = 1;
	float[] clippedInput;

	ExponentialEvaluator(ExponentialFunction function) {
		this.function = function;
		// The output count comes from Range, then from C0, then from C1, and stays 1 when all
		// three are absent.
		if (this.function.range != null) {
			outputCount = this.function.range.length;
		} else if (this.function.c0 != null) {
			outputCount = this.function.c0.length;
		} else if (this.function.c1 != null) {
			outputCount = this.function.c1.length;
		}
	}

	public float[] evaluate(float[] input, float[] output) throws PDFException {
		if (clippedInput == null || clippedInput.length != input.length) {
			clippedInput = new float[input.length];
		}
		for (int ctr=0;ctr<input.length;ctr++) {
			clippedInput[ctr] = Math.min(Math.max(input[ctr], function.domain[ctr][0]), function.domain[ctr][1]);
		}
		
		//we only support a single input for functions of this type
		if (output == null || output.length != outputCount) output = new float[outputCount];
		
		for (int ctr=0;ctr<outputCount;ctr++) {
			double c0 = 0;
			if (function.c0 != null && function.c0.length > ctr) {
				c0 = function.c0[ctr];
			}
			
			double c1 = 1;
			if (function.c1 != null && function.c1.length > ctr) {
				c1 = function.c1[ctr];
			}
			
			// With C0 [0 0 0], C1 [1 0.5 0], N of 1 and input 0.5, the outputs are 0.5, 0.25 and
			// 0; a missing C0 or C1 entry counts as 0 or 1.
			output[ctr] = (float)(c0 + (Math.pow(clippedInput[0], function.exponent) * (c1 - c0)));
		}
		
		//clip the value to the range of the function
		if (function.range != null) {
			for (int ctr=0;ctr<function.range.length;ctr++) {
				output[ctr] = Math.min(Math.max(output[ctr], function.range[ctr][0]), function.range[ctr][1]);
			}
		}
		
		return output;
	}
}
