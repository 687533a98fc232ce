/*
 * Keyword strings of the CMap syntax. Each begin/end pair opens and closes one kind of mapping
 * section, such as bfchar, bfrange, cidchar, cidrange, codespacerange and notdefrange. The
 * remaining constants name the dictionary keys and operators read around those sections.
 */
package com.solvalio.pdf.objects;

public class CMapOperators {
	
	 public static final String BEGIN_BFCHAR = "beginbfchar";
	 public static final String END_BFCHAR = "endbfchar";
	 
	 public static final String BEGIN_BFRANGE = "beginbfrange";
	 public static final String END_BFRANGE = "endbfrange";
	
	 public static final String BEGIN_CODESPACE_RANGE = "begincodespacerange";
	 public static final String END_CODESPACE_RANGE = "endcodespacerange";
	
	 public static final String BEGIN_CID_RANGE = "begincidrange";
	 public static final String END_CID_RANGE = "endcidrange";
	 
	 public static final String BEGIN_CID_CHAR = "begincidchar";
	 public static final String END_CID_CHAR = "endcidchar";
	 
	 public static final String BEGIN_NOTDEF_RANGE = "beginnotdefrange";
	 public static final String END_NOTDEF_RANGE = "endnotdefrange";
	 
	 public static final String BEGIN_NOTDEF_CHAR = "beginnotdefchar";
	 public static final String END_NOTDEF_CHAR = "endnotdefchar";
	 
	 /**
	  * WMode gives the writing mode, where 0 means horizontal and 1 means vertical.
	  */
	 public static final String WMODE_KEY = "WMode";
	 
	 /**
	  * usecmap pulls in the mappings of another CMap, named just before the operator.
	  */
	 public static final String USE_CMAP = "usecmap";
	 
	 public static final String END_CMAP = "endcmap";
	 
	 public static final String CMAP_NAME_KEY = "CMapName";
}
