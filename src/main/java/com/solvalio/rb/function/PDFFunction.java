/*
 * Base for all function kinds, holding the Domain and Range bounds as float pairs read from the
 * function dictionary. Subclasses read their own keys after calling the dictionary constructor and
 * supply an evaluator through createEvaluator. parseFunction turns a shading's function entry into
 * one function, or into a MultiOutputFunction holding one function per array element.
 */
package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PageResourceManager;

public abstract class PDFFunction {

	//used for all functions
	private static final String KEY_DOMAIN = "Domain";	 //$NON-NLS-1$
	private static final String KEY_RANGE = "Range";	 //$NON-NLS-1$

	//domains provide the allowed input signals for each component of the input 
	protected float[][] domain; 
	//ranges provide the allowed signals for each component of the output
	protected float[][] range; 
	
	/**
	 * Leaves domain and range null, so subclasses that use it must not rely on either.
	 */
	public PDFFunction() {
	}

	PDFFunction(PdfDictionary dict) throws PDFException {		
		PdfArray domainArray = (PdfArray) dict.getResolved(KEY_DOMAIN);
		// Domain is required here: a Domain of [0 1 0 2] gives two rows, {0,1} and {0,2}.
		domain = new float[domainArray.size()/2][2];
		for (int ctr=0;ctr<domainArray.size();ctr += 2) {
			domain[ctr/2][0] = StringUtil.toFloat(domainArray.get(ctr));
			domain[ctr/2][1] = StringUtil.toFloat(domainArray.get(ctr+1));
		}
		
		range = readPairs((PdfArray)dict.getResolved(KEY_RANGE));
	}
	
	public static PDFFunction parseFunction(PdfObject obj, PageResourceManager resources) throws PDFException {
		if (obj instanceof PdfDictionary) {
			return resources.loadFont(obj, 0);
		} else if (obj instanceof PdfArray) {
			PdfArray arr = (PdfArray)obj;
			PDFFunction[] funcs = new PDFFunction[arr.size()];
			for (int ctr=0;ctr<funcs.length;ctr++) {
				funcs[ctr] = resources.loadFont(arr.get(ctr), ctr);
			}
			return new MultiOutputFunction(funcs);
		}
		throw new PDFException("Invalid function entry in shading definition: " + obj);
	}
	
	/**
	 * Returns null for a missing array, which lets callers supply a default, as the sampled spec
	 * does for Encode and Decode.
	 */
	protected float[][] readPairs(PdfArray arr) throws PDFException {
		if (arr != null) {
			float[][] ret = new float[arr.size()/2][2];
			for (int ctr=0;ctr<arr.size();ctr+=2) {
				ret[ctr/2][0] = StringUtil.toFloat(arr.get(ctr));
				ret[ctr/2][1] = StringUtil.toFloat(arr.get(ctr+1));
			}
			return ret;
		}
		return null;
	}

	public abstract FunctionEvaluator createEvaluator();

	protected void clipTo(float[] fs, float[][] bounds) {
		for (int ctr=0;ctr<fs.length;ctr++) {
			fs[ctr] = Math.max(fs[ctr], bounds[ctr][0]);
			fs[ctr] = Math.min(fs[ctr], bounds[ctr][1]);
		}
	}

	public float[][] getRange() {
		return range;
	}
}
