package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;

/**
 * Interface used to evaluate a shading function.
 */
public interface FunctionEvaluator {

	/**
	 * Pass the given input parameters to the function and return the output.
	 * 
	 * @param input Values for the input parameters to the function
	 * @param output Reuseable array to hold the result of the calculation.
	 * This array should be able to hold one entry for each output value
	 * used in the cumulative function. If it isn't an array of the correct
	 * size will be allocated.
	 * @return Output values for the function.
	 */
	public float[] evaluate(float[] input, float[] output) throws PDFException;
}
