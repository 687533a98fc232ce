package com.solvalio.rb.function;

/**
 * Base class for reading samples from a sampled function.
 */
public abstract class SampledFunction implements FunctionEvaluator {

	protected SampledFunctionSpec spec;
	float[] clippedInputs;
	float[] outputs;
	
	SampledFunction(SampledFunctionSpec spec) {
		this.spec = spec;
		clippedInputs = new float[this.spec.domain.length];
		outputs = new float[this.spec.range.length];
	}

	public float[] evaluate(float[] input, float[] output) {
		// Cleared on each call because the N-linear subclass accumulates into outputs.
		for (int ctr=0;ctr<outputs.length;ctr++) outputs[ctr] = 0;
		
		//adjust all the input values to fit into the signal expected at
		//each input index
		for (int ctr=0;ctr<spec.domain.length;ctr++) {
			// Example: domain [0,1], encode [0,255] and size 256 map input 0.5 to index 127.5. The
			// last clip keeps the index within [0, 255].
			clippedInputs[ctr] = Math.min(Math.max(input[ctr], spec.domain[ctr][0]), spec.domain[ctr][1]);
			clippedInputs[ctr] = interpolate(clippedInputs[ctr], spec.domain[ctr][0], spec.domain[ctr][1], spec.encode[ctr][0], spec.encode[ctr][1]);
			clippedInputs[ctr] = Math.min(Math.max(clippedInputs[ctr], 0), spec.sizes[ctr]-1);
		}
		
		computeOutput(clippedInputs);
		
		if (output == null || output.length != spec.range.length) {
			output = new float[spec.range.length];
		}
		
		for (int ctr=0;ctr<spec.range.length;ctr++) {
			// Raw samples span 0..maxSampleValue; with 8 bits a raw 255 maps to the upper decode
			// value.
			output[ctr] = interpolate(outputs[ctr], 0, spec.maxSampleValue, spec.decode[ctr][0], spec.decode[ctr][1]);
			output[ctr] = Math.min(Math.max(output[ctr], spec.range[ctr][0]), spec.range[ctr][1]);
		}
		
		return output;
	}

	/**
	 * Interpolate the given value from the range determined by in1 and in2 into
	 * the range determined by out1 and out2.
	 */
	protected float interpolate(float value, float in1, float in2, float out1, float out2) {
		return out1 + (value-in1) * (out2-out1) / (in2-in1);
	}
	
	/**
	 * Calculate the output of the function based on the given clipped input
	 * values. The output array should be filled with the raw values output
	 * by the sampled function.
	 */
	protected abstract float[] computeOutput(float[] clippedInputs);

	/**
	 * The first dimension varies fastest. Example: sizes [4,3] and coordinates (1,2) give index 1
	 * + 2*4 = 9.
	 */
	protected void readSamplesAt(int[] coordinates, long[] samples) {
		int readIndex = coordinates[0];
		int sizeFactor = 1;
		for (int ctr2=1;ctr2<spec.domain.length;ctr2++) {
			sizeFactor *= spec.sizes[ctr2-1];
			readIndex += (coordinates[ctr2]*sizeFactor);
		}
		
		readSamples(readIndex, samples);
	}
	
	
	protected void readSamples(int index, long[] samples) {
		// Each index holds one sample per output. Example: index 9, 3 outputs and 4 bits give bit
		// 108, byte 13, offset 4. A start outside the int byte range reads all zeros.
		long startBit = (long)index*spec.range.length*spec.bitsPerSample;
		if (startBit < 0 || startBit/8 > Integer.MAX_VALUE) {
			for (int ctr=0;ctr<spec.range.length;ctr++) {
				samples[ctr] = 0;
			}
			return;
		}
		int byteIndex = (int)(startBit/8);
		int offset = (int)(startBit%8);
		
		for (int ctr=0;ctr<spec.range.length;ctr++) {
			samples[ctr] = readSample(byteIndex, offset);
			
			offset += spec.bitsPerSample;
			byteIndex += offset/8;
			offset %= 8;
		}
	}

	protected long readSample(int index, int offset) {
		// Whole bytes need no bit walking; the mask removes sign extension.
		if (spec.bitsPerSample == 8) {
			return 0xff & sampleByte(index);
		}
		
		//need to read within a byte or across a byte boundary
		int bit = 0x80 >> offset;
		long ret = 0;
		for (int ctr2=0;ctr2<spec.bitsPerSample;ctr2++) {
			ret <<= 1;
			if ((sampleByte(index) & bit) > 0) {
				ret += 1;
			}
			bit >>= 1;
			if (bit == 0) {
				//need to read next first byte.
				bit = 0x80;
				index++;
			}
		}
		return ret;
	}

	private int sampleByte(int index) {
		byte[] data = spec.samples;
		// Missing or short sample data reads as zero bytes.
		if (data == null || index < 0 || index >= data.length) {
			return 0;
		}
		return data[index];
	}

	
}
