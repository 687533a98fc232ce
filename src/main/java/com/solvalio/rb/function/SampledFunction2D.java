/*
 * Interpolates a sampled function of two inputs bilinearly from the four samples around the
 * encoded point, leaving raw values for the base class to decode.
 */
package com.solvalio.rb.function;

public class SampledFunction2D extends SampledFunction {
	
	long[] corner00Values = new long[spec.range.length];
	long[] corner01Values = new long[spec.range.length];
	long[] corner10Values = new long[spec.range.length];
	long[] corner11Values = new long[spec.range.length];
	int[] coords00 = new int[2];
	int[] coords01 = new int[2];
	int[] coords10 = new int[2];
	int[] coords11 = new int[2];
	
	SampledFunction2D(SampledFunctionSpec spec) {
		super(spec);
	}

	protected float[] computeOutput(float[] input) {
		//read all the 4 corner samples
		coords00[0] = (int)Math.floor(input[0]);
		coords00[1] = (int)Math.floor(input[1]);
		coords01[0] = (int)Math.floor(input[0]);
		coords01[1] = (int)Math.ceil(input[1]);
		coords10[0] = (int)Math.ceil(input[0]);
		coords10[1] = (int)Math.floor(input[1]);
		coords11[0] = (int)Math.ceil(input[0]);
		coords11[1] = (int)Math.ceil(input[1]);
		// readSamplesAt turns each corner into the flat index x + y * sizes[0] before reading.
		readSamplesAt(coords00, corner00Values);
		readSamplesAt(coords01, corner01Values);
		readSamplesAt(coords10, corner10Values);
		readSamplesAt(coords11, corner11Values);
		
		/*
		 * Interpolate in both axis using the formula.
		 * 
		 * |   20     f(x', 1)    10
		 * |
		 * y'   f(x', y')
		 * |
		 * |    0     f(x', 0)   -30
		 * |----------x'---------|
		 */
		float xProgress = (float)(Math.ceil(input[0]) - input[0]);
		float yProgress = (float)(Math.ceil(input[1]) - input[1]);

		// The progress values are distances to the upper corner, so they weight the lower corner.
		// For x 1.25 and y 3.5, xProgress is 0.75 and yProgress is 0.5, which gives weights of
		// 0.375, 0.375, 0.125 and 0.125.
		float weight00 = xProgress*yProgress;
		float weight01 = xProgress*(1-yProgress);
		float weight10 = (1-xProgress)*yProgress;
		float weight11 = (1-xProgress)*(1-yProgress);
		
		for (int ctr2=0;ctr2<spec.range.length;ctr2++) {
			outputs[ctr2] = corner00Values[ctr2]*weight00 + corner01Values[ctr2]*weight01 + corner10Values[ctr2]*weight10 + corner11Values[ctr2]*weight11;
		}		
		return outputs;
	}
}
