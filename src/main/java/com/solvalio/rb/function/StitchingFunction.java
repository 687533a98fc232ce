/*
 * Reads a stitching function: its sub functions, the bounds that split the domain between them,
 * and one Encode pair per sub function, all used by StitchingEvaluator.
 */
package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;

public class StitchingFunction extends PDFFunction {

	//sub functions
	PDFFunction[] functions;
	//bounds used to categorize inputs into functions
	double[] bounds;
	/**
	 * Holds two entries per sub function, giving the input range that the segment's span is mapped
	 * onto.
	 */
	double[] encode;
	
	private static final String KEY_FUNCTIONS = "Functions"; //$NON-NLS-1$
	private static final String KEY_BOUNDS = "Bounds"; //$NON-NLS-1$
	private static final String KEY_ENCODE = "Encode"; //$NON-NLS-1$
	
	public StitchingFunction(PdfDictionary dict, FunctionFactory functionFactory) throws PDFException {
		super(dict);
		
		PdfArray functionsArray = (PdfArray)dict.getResolved(KEY_FUNCTIONS);
		functions = new PDFFunction[functionsArray.size()];
		for (int ctr=0;ctr<functionsArray.size();ctr++) {
			// Sub functions are fetched unresolved so the factory can see their references and
			// reuse cached instances, keyed by their position in this array.
			functions[ctr] = functionFactory.getFunction(functionsArray.getUnresolved(ctr), ctr);
		}
		
		PdfArray boundsArray = (PdfArray)dict.getResolved(KEY_BOUNDS);
		bounds = new double[boundsArray.size()];
		for (int ctr=0;ctr<boundsArray.size();ctr++) bounds[ctr] = StringUtil.toDouble(boundsArray.get(ctr));
		
		PdfArray encodeArray = (PdfArray)dict.getResolved(KEY_ENCODE);
		encode = new double[encodeArray.size()];
		for (int ctr=0;ctr<encodeArray.size();ctr++) encode[ctr] = StringUtil.toDouble(encodeArray.get(ctr));
	}
	
	public FunctionEvaluator createEvaluator() {
		return new StitchingEvaluator(this);
	}

}
