/*
 * Answers whether a type name is in a fixed set of standard structure type names, built once when
 * the class loads; custom role-map names are not resolved here.
 */
package com.solvalio.tb.structure;

import java.util.HashSet;
import java.util.Set;

public class StandardTypes {
	/**
	 * Created by createTypes during static initialization and only read afterwards through
	 * isStandardType.
	 */
	private static Set<String> types = createTypes();
	
	/**
	 * The match is exact and case-sensitive, so H1 is standard but h1 is not; a null name yields
	 * false.
	 */
	public static boolean isStandardType(String type) {
		return types.contains(type);
	}
	
	private static Set<String> createTypes() {
		Set<String> ret = new HashSet<String>();
		
		//Grouping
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
		
		//Document
		ret.add("Document");
		ret.add("Part");
		
		//Paragraph
		ret.add("P");
		ret.add("H");
		ret.add("H1");
		ret.add("H2");
		ret.add("H3");
		ret.add("H4");
		ret.add("H5");
		ret.add("H6");
		
		//Lists
		ret.add("L");
		ret.add("LI");
		ret.add("P");
		ret.add("LBody");
		ret.add("Lbl");
		ret.add("LI");
		
		//Tables
		ret.add("Table");
		ret.add("TR");
		ret.add("TH");
		ret.add("TD");
		ret.add("THead");
		ret.add("TBody");
		ret.add("TFoot");
		
		//Inline
		ret.add("Span");
		ret.add("Quote");
		ret.add("Note");
		ret.add("Reference");
		ret.add("BibEntry");
		ret.add("Code");
		ret.add("Link");
		ret.add("Annot");
		
		//Ruby and Warichu
		ret.add("Ruby");
		ret.add("Warichu");
		ret.add("RB");
		ret.add("RT");
		ret.add("RP");
		ret.add("WT");
		ret.add("WP");
		
		//Illustrations
		ret.add("Figure");
		ret.add("Formula");
		ret.add("Form");
		
		return ret;
	}
}
