package com.solvalio.rb.function;

public class SampledFunctionNLinear extends SampledFunction {

	private long[][] sampleRows;
	int[][] cornerIndices;
	float[] weights;
	/**
	 * spec is set before this initializer runs. n inputs give 2^n corners, for example 8 for 3
	 * inputs.
	 */
	private int cornerCount = (int)Math.pow(2, spec.domain.length);
	float[] fraction;
	
	SampledFunctionNLinear(SampledFunctionSpec spec) {
		super(spec);
		sampleRows = new long[cornerCount][];
		for (int ctr=0;ctr<cornerCount;ctr++) sampleRows[ctr] = new long[spec.range.length];
	}

	protected float[] computeOutput(float[] input) {
		//n input dimensions give 2^n corners used in the calculation.
		computeCorners(input);
		
		//Lookup the value at each corner.
		for (int ctr=0;ctr<cornerCount;ctr++) {
			readSamplesAt(cornerIndices[ctr], sampleRows[ctr]);
		}
		
		//weight each corner sample by the product of its per-dimension factors
		computeWeights(input);
		
		for (int ctr=0;ctr<spec.range.length;ctr++) {
			for (int ctr2=0;ctr2<cornerCount;ctr2++) {
				// Accumulates with +=, relying on evaluate to clear outputs before computeOutput.
				outputs[ctr] += (sampleRows[ctr2][ctr] * weights[ctr2]);
			}
		}
		
		return outputs;
	}

	void computeWeights(float[] input) {
		if (fraction == null || fraction.length != input.length) fraction = new float[input.length];
		for (int ctr=0;ctr<input.length;ctr++) {
			fraction[ctr] = (float)(input[ctr] - Math.floor(input[ctr]));
		}
		
		int weightCount = (int)Math.pow(2, input.length);
		if (weights == null || weights.length != weightCount) {
			weights = new float[weightCount];
		}
		// Bit ctr of weightIndex selects the upper value for input ctr, the same layout as
		// computeCorners, so weights[i] pairs with cornerIndices[i]. Example: fractions (0.25,
		// 0.5, 0) give corner 1 the weight 0.25*0.5*1 = 0.125.
		for (int weightIndex=0;weightIndex<weightCount;weightIndex++) {
			//the significance of each input progress, the lowest bit has significance [0]
			//if the bit is set this is the upperValues are used, otherwise the lower values
			//are used
			weights[weightIndex] = 1;
			for (int ctr=0;ctr<input.length;ctr++) {
				if ((weightIndex & (1 << ctr)) != 0) {
					weights[weightIndex] *= fraction[ctr];
				} else {
					weights[weightIndex] *= (1-fraction[ctr]);
				}
			}
		}
	}

	void computeCorners(float[] input) {
		int corners = (int)Math.pow(2, input.length);
		if (cornerIndices == null || cornerIndices.length != corners) {
			cornerIndices = new int[corners][];
		}
		for (int ctr=0;ctr<corners;ctr++) {
			//the significance of each bit decides whether we are in the lower
			//or upper range, if the bit is set use the upper range.
			
			if (cornerIndices[ctr] == null || cornerIndices[ctr].length != input.length) {
				cornerIndices[ctr] = new int[input.length];
			}
			
			for (int ctr2=0;ctr2<input.length;ctr2++) {
				// Corner 0 is all floors and the last corner all ceilings.
				if ((ctr & (1 << ctr2)) != 0) {
					cornerIndices[ctr][ctr2] = (int)Math.ceil(input[ctr2]);
				}
				else {
					cornerIndices[ctr][ctr2] = (int)Math.floor(input[ctr2]);
				}
			}
		}
	}

}
