/*
 * Checks each stream's Filter entry against a fixed set of allowed names, compared without regard
 * to case, and adds a text entry "<type> uses <filter> compression" for the first failing filter.
 * visit(StreamNode) covers general streams. check(LinkAnnotation) covers the image XObject behind
 * an element whose operator has no name. Both share filterNames and the same reporting steps.
 * Crypt is handled differently in the two paths, as noted at each branch.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.g.visit.StreamNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ClipHandler;
import com.solvalio.tb.visitor.node.MarkHandler;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks that stream filters are all PDF/A-2 compliant.
 */
public class FiltersCheck extends Check implements MarkHandler, ClipHandler {	
	public static final FiltersCheck instance = new FiltersCheck();
	
	/**
	 * Names are stored lower-cased and looked up lower-cased, so "FLATEDECODE" and "fl" both
	 * match; any name not added below is reported.
	 */
	protected static class FilterNameSet {
		private Set<String> names = new HashSet<>();
		
		public void add(String name) {
			names.add(name.toLowerCase());
		}
		
		public boolean contains(String name) {
			return names.contains(name.toLowerCase());
		}
	}
	
	/**
	 * Names of allowable filter names
	 */
	protected static FilterNameSet filterNames = new FilterNameSet();
	
	static {
		// Most filters appear in both full and abbreviated form; JBIG2Decode, Crypt and JPXDecode
		// have one form only.
		filterNames.add("ASCII85Decode");
		filterNames.add("A85");
		filterNames.add("ASCIIHexDecode");
		filterNames.add("AHx");
		filterNames.add("ccittfaxdecode");
		filterNames.add("CCF");
		filterNames.add("DCTDecode");
		filterNames.add("DCT");
		filterNames.add("FlateDecode");
		filterNames.add("Fl");
		filterNames.add("JBIG2Decode");
		filterNames.add("RunLengthDecode");
		filterNames.add("RL");
		filterNames.add("Crypt");
		filterNames.add("JPXDecode");
	}
	
	@Override
	public String getCheckpointName() {
		return "PDFA-2 Filters";
	}

	@Override
	public String getTitle() {
		return "Filters";
	}
	
	@Override
	public void visit(StreamNode node) throws PDFException {
		PdfStream strm = node.getStream();
		PdfObject obj = strm.getResolved("Filter");
		// With no Filter entry the stream is not encoded, so there is nothing to check.
		if (obj == null) return;
		
		boolean found = false;
		String errorFilter = null;
		if (obj instanceof PdfArray) {
			PdfArray filterArray = (PdfArray) obj;
			for (int i = 0; i < filterArray.size(); i++) {
				// Each element is cast to PdfName, so a non-name element throws
				// ClassCastException.
				PdfName name = (PdfName) filterArray.get(i);
				String nm = name.getName();
				// The loop stops at the first unknown name, so later filters in the array are not
				// examined.
				if (!filterNames.contains(nm)) {
					found = true;
					errorFilter = nm;
					break;
				}
				
				// an unknown crypt filter is not compliant
				if (name.isNameEqual("Crypt")) {
					PdfObject p = strm.getResolved("DecodeParms");
					if (p == null) p = strm.getResolved("DP");
					if (p instanceof PdfArray) {
						p = ((PdfArray) p).get(i);
						if (p instanceof PdfDictionary) {
							PdfObject cryptName = ((PdfDictionary) p).getResolved("Name");
							if (cryptName instanceof PdfName && !cryptName.isNameEqual("Identity")) {
								found = true;
								errorFilter = "Crypt with " + cryptName.getText();
								break;
							}
						}
					}
				}
			
			}
		} else if (obj instanceof PdfName) {
			PdfName name = (PdfName) obj;
			String nm = name.getName();
			if (!filterNames.contains(nm)) {
				found = true;
				errorFilter = nm;
			}
			// In the single-name form, Crypt is always flagged, whatever its parameters.
			if (name.isNameEqual("Crypt")) {
				errorFilter = "Crypt";
				found = true;
			}
		} 
		
		if (found) {
			if (node.isDirty()) {
				strm.setData(strm.getRawData());
			}
			
			// The type is the Subtype entry's toString(), or "Object" when Subtype is absent.
			String type = "Object";
			PdfObject subtype = strm.getResolved("Subtype");
			if (subtype != null) type = subtype.toString();
			node.addText(this, type + " uses " + errorFilter + 
				" compression", true);
		}
	}
	
	@Override
	public void check(LinkAnnotation pia) throws ConformanceException, PDFException {
		// get image XObject operator
		ImageElement image = pia.getText();
		XObjectOperator2 xop = image.getImageObject();

		// Only operators without a name are examined; named operators are skipped entirely.
		if (xop.getName() == null) {
			PdfStream strm = xop.getXObject().getDictionary();
			PdfObject obj = strm.getResolved("Filter");
			if (obj == null) return;
			
			boolean found = false;
			String errorFilter = null;
			if (obj instanceof PdfArray) {
				PdfArray filterArray = (PdfArray) obj;
				for (int i = 0; i < filterArray.size(); i++) {
					PdfName name = (PdfName) filterArray.get(i);
					String nm = name.getName();
					if (!filterNames.contains(nm)) {
						found = true;
						errorFilter = nm;
						break;
					}
					
					// an unknown crypt filter is not compliant
					if (name.isNameEqual("Crypt")) {
						errorFilter = "Crypt";
						found = true;
					}
				
				}
			} else if (obj instanceof PdfName) {
				PdfName name = (PdfName) obj;
				String nm = name.getName();
				if (!filterNames.contains(nm)) {
					found = true;
					errorFilter = nm;
				}
				// Here the single-name path consults DecodeParms (or DP) as a dictionary. Because
				// Crypt is in filterNames, it is reported only when Name is a name other than
				// Identity.
				if (name.isNameEqual("Crypt")) {
					PdfObject p = strm.getResolved("DecodeParms");
					if (p == null) p = strm.getResolved("DP");
					
					if (p instanceof PdfDictionary) {
						PdfObject cryptName = ((PdfDictionary) p).getResolved("Name");
						if (cryptName instanceof PdfName && !cryptName.isNameEqual("Identity")) {
							found = true;
							errorFilter = "Crypt with " + cryptName.getText();
						}
					}
				}
			} 
			
			if (found) {
				// On a dirty element the image is recompressed before the finding is reported; the
				// report is still added.
				if (pia.isDirty()) image.recompress();
				String type = "Object";
				PdfObject subtype = strm.getResolved("Subtype");
				if (subtype != null) type = subtype.toString();
				pia.addText(this, type + " uses " + errorFilter + 
					" compression", true);
			}
			
			
		}
	}
	
	@Override
	public void check(Visitor visitor) {
		// Registered twice; each cast selects the matching visit overload so both handler roles
		// are used.
		visitor.visit((MarkHandler) this);
		visitor.visit((ClipHandler) this);
	}
}
