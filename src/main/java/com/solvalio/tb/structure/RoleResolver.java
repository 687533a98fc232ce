/*
 * Builds the set of names treated as standard structure types: a fixed built-in list, plus custom
 * role-map keys whose chain of name values reaches a built-in or already accepted name.
 * Construction with a dictionary resolves these chains at once, so isStandardType afterwards is a
 * plain set lookup.
 */
package com.solvalio.tb.structure;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RoleResolver {
	private Set<String> standardTypes;
	
	public RoleResolver(PdfDictionary dict) throws PDFException {
		standardTypes = createStandardTypes();
		loadRoles(dict);
	}
	public RoleResolver() {
		standardTypes = createStandardTypes();
	}

	/**
	 * Keeps only non-standard keys with name values, then resolves until the candidate map is
	 * empty; keySet is a live view of the map, so the removals inside resolveStandard shrink it
	 * and end the loop.
	 */
	private void loadRoles(PdfDictionary dictionary) throws PDFException {
		Map<String,String> potentialRoles = new HashMap<String,String>();
		
		Enumeration keys = dictionary.getKeys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			PdfObject obj = dictionary.getResolvedExact(key);
			
			if (! standardTypes.contains(key) && obj instanceof PdfName) {
				potentialRoles.put(key, ((PdfName)obj).getName());
			}
		}
		
		Set<String> keySet = potentialRoles.keySet();
		while (!keySet.isEmpty()) {
			String next = keySet.iterator().next();
			resolveStandard(next, potentialRoles);			
		}
	}

	public boolean isStandardType(String key) {
		return standardTypes.contains(key);
	}

	/**
	 * Removes each visited key from the map before recursing, which ends cycles: for X→Y and Y→X,
	 * X and Y are removed, the second lookup of X gives null and both fail. For Heading→MyH and
	 * MyH→H, the recursion reaches H and adds MyH, then Heading.
	 */
	private boolean resolveStandard(String key, Map<String,String> potentialRoles) {
		boolean ret = false;
		
		if (key == null) return false;
		
		if (standardTypes.contains(key)) {
			return true;
		}
		
		String next = potentialRoles.remove(key);
		
		if (next == null) {
			ret = false;
		} else if (resolveStandard(next, potentialRoles)) {
			ret = true;
			standardTypes.add(key);
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Adding a name that is already present, such as Document or LI, leaves the set unchanged.
	 */
	private static Set<String> createStandardTypes() {
		Set<String> ret = new HashSet<String>();
		
		ret.add("Document");
		ret.add("Art");
		ret.add("Part");
		ret.add("Sect");
		ret.add("Div");
		ret.add("BlockQuote");
		ret.add("Caption");
		ret.add("TOC");
		ret.add("TOCI");
		ret.add("Index");
		ret.add("NonStruct");
		ret.add("Private");
		
		ret.add("Document");
		ret.add("Part");
		
		ret.add("P");
		ret.add("H");
		ret.add("H1");
		ret.add("H2");
		ret.add("H3");
		ret.add("H4");
		ret.add("H5");
		ret.add("H6");
		
		ret.add("L");
		ret.add("LI");
		ret.add("P");
		ret.add("LBody");
		ret.add("Lbl");
		ret.add("LI");
		
		ret.add("Table");
		ret.add("TR");
		ret.add("TH");
		ret.add("TD");
		ret.add("THead");
		ret.add("TBody");
		ret.add("TFoot");
		
		ret.add("Span");
		ret.add("Quote");
		ret.add("Note");
		ret.add("Reference");
		ret.add("BibEntry");
		ret.add("Code");
		ret.add("Link");
		ret.add("Annot");
		
		ret.add("Ruby");
		ret.add("Warichu");
		ret.add("RB");
		ret.add("RT");
		ret.add("RP");
		ret.add("WT");
		ret.add("WP");
		
		ret.add("Figure");
		ret.add("Formula");
		ret.add("Form");
		
		return ret;
	}
}
