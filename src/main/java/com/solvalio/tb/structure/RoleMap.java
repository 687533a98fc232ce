/*
 * Resolves a structure type name by following name-valued entries of a role map dictionary from
 * key to key until the chain stops.
 */
package com.solvalio.tb.structure;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;

import java.util.HashSet;
import java.util.Set;

public class RoleMap {
	private PdfDictionary dict;
	
	public RoleMap(PdfDictionary dict) {
		if (dict == null) {
			throw new IllegalArgumentException();
		} else {
			this.dict = dict;
		}
	}
	
	public String resolve(String type) throws PDFException {
		return resolveChain(type, new HashSet<String>());
	}

	/**
	 * Stops at a key whose value is not a name, or just before revisiting a name: for A→B and B→A
	 * it records A, then B, sees A again and returns B.
	 */
	private String resolveChain(String type, Set<String> previous) throws PDFException {
		while (true) {
			previous.add(type);
			PdfObject obj = dict.getResolvedExact(type);
			
			if (!(obj instanceof PdfName)) {
				return type;
			}
			
			PdfName pdfName = ((PdfName)obj);
			if (previous.contains(pdfName.getName())) {
				return type;
			} else {
				type = pdfName.getName();
			}
		}
	}
}
