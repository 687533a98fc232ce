/*
 * Turns function objects into PDFFunction instances by dispatching on the function type number,
 * and maps the names Identity and Default to one shared identity function. Results for objects
 * reached through a reference are cached per reference and per index in the caller's function
 * array, so repeated lookups reuse the same instance. Stitching functions receive this factory, so
 * their sub functions go through the same cache.
 */
package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfValue;

import java.util.Hashtable;

public class FunctionFactory {

	/**
	 * The outer key is the object reference and the inner key is the index passed to getFunction,
	 * so one reference asked for with two different indexes is built twice.
	 */
	private Hashtable<PdfReference, Hashtable<Integer, PDFFunction>> cache = new Hashtable<PdfReference, Hashtable<Integer, PDFFunction>>();
	
	private static final String KEY_FUNCTION_TYPE = "FunctionType"; //$NON-NLS-1$
	private static final int TYPE_SAMPLED = 0;
	private static final int TYPE_EXPONENTIAL = 2;
	private static final int TYPE_STITCHING = 3;
	private static final int TYPE_POSTSCRIPT = 4;
	private static final String KEY_IDENTITY = "Identity"; //$NON-NLS-1$
	private static final String KEY_DEFAULT = "Default"; //$NON-NLS-1$
	private static final IdentityFunction IDENTITY = new IdentityFunction();

	/**
	 * Create a function object for the given object.
	 * 
	 * @param obj Object representing the function
	 * @param index Index of the function amongst the array of functions for this object
	 * @return Constructed function
	 * @throws PDFException If unrecognized type found.
	 */
	public PDFFunction getFunction(PdfObject obj, int index) throws PDFException {
		PdfReference ref = null;
		// Only references, or values that carry one, can be cached; a direct dictionary without a
		// reference is rebuilt on every call.
		if (obj instanceof PdfReference) {
			ref = (PdfReference)obj;
		} else if (obj instanceof PdfValue) {
			ref = ((PdfValue)obj).getReference();
		}
		
		if (ref != null) {
			Hashtable<Integer, PDFFunction> cached = cache.get(ref);
			if (cached != null && cached.get(index) != null) {
				return cached.get(index);
			}
		}
		
		PDFFunction function = buildFunction(obj.resolve());
		if (ref != null) {
			Hashtable<Integer, PDFFunction> cached = cache.get(ref);
			if (cached == null) {
				cached = new Hashtable<Integer, PDFFunction>();
				cache.put(ref, cached);
			}
			cached.put(index, function);
		}
		return function;
	}
	
	private PDFFunction buildFunction(PdfObject obj) throws PDFException {
		if (obj instanceof PdfDictionary) {
			return buildFromDictionary((PdfDictionary)obj);
		} else if (obj.isNameEqual(KEY_IDENTITY)) {
			return IDENTITY;
		} else if (obj.isNameEqual(KEY_DEFAULT)) {
			return IDENTITY;
		}
		throw new PDFException("Unable to create function: " + obj);
	}

	private PDFFunction buildFromDictionary(PdfDictionary dict) throws PDFException {
		int type = StringUtil.toInt(dict.getResolved(KEY_FUNCTION_TYPE));
		if (type == TYPE_SAMPLED) {
			// Sampled and PostScript functions keep their data in a stream body, so the dictionary
			// must be a PdfStream or the cast fails.
			return new SampledFunctionSpec((PdfStream)dict);
		} else if (type == TYPE_EXPONENTIAL) {
			return new ExponentialFunction(dict);
		} else if (type == TYPE_STITCHING) {
			return new StitchingFunction(dict, this);
		} else if (type == TYPE_POSTSCRIPT) {
			return new PostScriptFunction((PdfStream)dict);
		}
		throw new PDFException("Unable to handle functions of type " + type);
	}

}
