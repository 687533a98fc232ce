/*
 * Reads the Registry and Ordering of a font's first descendant font and tells whether they name
 * one of the four Adobe CJK orderings.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;

public class CidSystemInfo {
	private String registry = "";
	private String ordering = "";
	
	/**
	 * Only DescendantFonts element 0 is read. Without a CIDSystemInfo dictionary both fields keep
	 * their initial values, and isAdobeCjk returns false.
	 */
	public CidSystemInfo(PdfDictionary fontDict) throws PDFException {
		PdfArray descendants = (PdfArray) fontDict.getResolved("DescendantFonts");
		PdfDictionary descendant = (PdfDictionary) descendants.get(0);
		PdfDictionary sysInfo = (PdfDictionary) descendant.getResolved("CIDSystemInfo");
		if (sysInfo != null) {
			registry = ((PdfString) sysInfo.getResolved("Registry")).getValue();
			ordering = ((PdfString) sysInfo.getResolved("Ordering")).getValue();
		}
	}
	
	public boolean isAdobeCjk() {
		if (registry.equals("Adobe") && 
			(ordering.equals("GB1") || 
			 ordering.equals("CNS1") || 
			 ordering.equals("Japan1") || 
			 ordering.equals("Korea1"))) {
			return true;
		}
		return false;
	}
}
