/*
 * Passes its input through unchanged, sizing the output to the input; because it has no fields,
 * one instance serves as its own evaluator and can be shared.
 */
package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;

public class IdentityFunction extends PDFFunction implements FunctionEvaluator {

	public FunctionEvaluator createEvaluator() {
		return this;
	}

	public float[] evaluate(float[] input, float[] output) throws PDFException {
		if (output == null || output.length != input.length) output = new float[input.length];
		System.arraycopy(input, 0, output, 0, input.length);
		return output;
	}
}
