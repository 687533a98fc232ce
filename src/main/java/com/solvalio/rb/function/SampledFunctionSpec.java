package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;

public class SampledFunctionSpec extends PDFFunction {

	int[] sizes; //number of samples in each input dimension
	int bitsPerSample; //bits per sample in the sample data
	long maxSampleValue; //raw maximum value that could be in the samples data
	
	float[][] encode; //mapping from the input domain to sample table indices
	float[][] decode; //mapping from raw sample values to the output range
	
	byte[] samples;
	
	private static final String KEY_SIZE = "Size"; //$NON-NLS-1$
	private static final String KEY_BITS_PER_SAMPLE = "BitsPerSample"; //$NON-NLS-1$
	private static final String KEY_ENCODE = "Encode"; //$NON-NLS-1$
	private static final String KEY_DECODE = "Decode"; //$NON-NLS-1$
	
	public SampledFunctionSpec(PdfStream stream) throws PDFException {
		super(stream);
		
		samples = stream.getBytes();
		
		PdfArray sizeArray = (PdfArray)stream.getResolved(KEY_SIZE);
		sizes = new int[sizeArray.size()];
		for (int ctr=0;ctr<sizeArray.size();ctr++) {
			sizes[ctr] = StringUtil.toInt(sizeArray.get(ctr));
		}
		
		bitsPerSample = StringUtil.toInt(stream.getResolved(KEY_BITS_PER_SAMPLE));
		// Example: 8 bits give 255, 4 bits give 15.
		maxSampleValue = (long)(Math.pow(2, bitsPerSample)) - 1;
		
		encode = readPairs((PdfArray)stream.getResolved(KEY_ENCODE));
		// Without Encode, each input maps straight onto sample indices 0..size-1.
		if (encode == null) {
			encode = new float[sizes.length][2];
			for (int ctr=0;ctr<sizes.length;ctr++) {
				encode[ctr][0] = 0;
				encode[ctr][1] = sizes[ctr] - 1;
			}
		}
		
		decode = readPairs((PdfArray)stream.getResolved(KEY_DECODE));
		if (decode == null) {
			// Without Decode the Range pairs are used, so Range must be present for sampled
			// functions.
			decode = range;
		}
	}
	
	public FunctionEvaluator createEvaluator() {
		// The domain count picks the evaluator: dedicated paths for 1 and 2 inputs, N-linear
		// otherwise.
		if (domain.length == 1) return new SampledFunction1D(this);
		if (domain.length == 2) return new SampledFunction2D(this);
		return new SampledFunctionNLinear(this);
	}

}
