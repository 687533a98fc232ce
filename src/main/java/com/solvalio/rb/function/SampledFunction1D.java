/*
 * Interpolates a sampled function of one input linearly between the two samples around the encoded
 * input, leaving raw values for the base class to decode.
 */
package com.solvalio.rb.function;

/**
 * Optimized rendering path for 1-D input functions.
 */
public class SampledFunction1D extends SampledFunction {

	long[] lowSamples = new long[spec.range.length];
	long[] highSamples = new long[spec.range.length];
	
	SampledFunction1D(SampledFunctionSpec spec) {
		super(spec);
	}

	protected float[] computeOutput(float[] input) {
		//we have to interpolate
		readSamples((int)Math.floor(input[0]), lowSamples);
		readSamples((int)Math.ceil(input[0]), highSamples);
		
		float fract = (float)(input[0] - Math.floor(input[0]));
		for (int ctr=0;ctr<spec.range.length;ctr++) {
			outputs[ctr] = lowSamples[ctr]+((highSamples[ctr] - lowSamples[ctr])*fract);
		}
		return outputs;
	}
}
