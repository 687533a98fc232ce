/*
 * Reads an exponential function from its dictionary: the exponent N and the optional C0 and C1
 * coefficient arrays, on top of the domain and range read by the base class. Evaluation is left to
 * ExponentialEvaluator, which substitutes 0 and 1 where C0 or C1 are absent or too short.
 */
package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;

public class ExponentialFunction extends PDFFunction {

	double[] c0;
	double[] c1;
	double exponent;
	
	private static final String KEY_C0 = "C0"; //$NON-NLS-1$
	private static final String KEY_C1 = "C1"; //$NON-NLS-1$
	private static final String KEY_N = "N"; //$NON-NLS-1$
	
	
	public ExponentialFunction(PdfDictionary dict) throws PDFException {
		super(dict);
		
		exponent = StringUtil.toDouble(dict.getResolved(KEY_N));
		PdfArray c0Array = (PdfArray)dict.getResolved(KEY_C0);
		if (c0Array != null) {
			c0 = new double[c0Array.size()];
			for (int ctr=0;ctr<c0Array.size();ctr++) {
				c0[ctr] = StringUtil.toDouble(c0Array.get(ctr));
			}
		}
		PdfArray c1Array = (PdfArray)dict.getResolved(KEY_C1);
		if (c1Array != null) {
			c1 = new double[c1Array.size()];
			for (int ctr=0;ctr<c1Array.size();ctr++) {
				c1[ctr] = StringUtil.toDouble(c1Array.get(ctr));
			}
		}
	}
	
	public FunctionEvaluator createEvaluator() {
		return new ExponentialEvaluator(this);
	}

}
