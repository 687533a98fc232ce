/*
 * Holds values taken from a font dictionary for font constructors; CidFont reads names, both
 * ToUnicodeCMap fields, charSet, metrics, fontDict and descriptorDict.
 */
package com.solvalio.font3;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

public class FontInfo {

	public String baseFont;

	public ToUnicodeCMap fontProgram;

	public ToUnicodeCMap altProgram;

	public FontDescriptor charSet;
	
	public FontDimensions metrics;

	public String fontName;

	public String encodingName;

	public FontResource descriptor;

	public String postScriptName;
	
	public boolean embedded;
	
	public PdfDictionary fontDict;
	
	public String subtype;
	

	public PdfReference descriptorDict;
}
