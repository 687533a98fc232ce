/*
 * Pairs a display name with a font dictionary and descriptor; the name serves as raw name, name
 * and toString, so it drives both sorting and name lookup.
 */
package com.solvalio.n.fonts;

import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.objects.PdfDictionary;

public class DocumentFont implements FontItem {
	private String name;
	private PdfDictionary font;
	private FontBase2 descriptor;
	
	public DocumentFont(String name, PdfDictionary font, FontBase2 descriptor){
		this.name = name;
		this.font = font;
		this.descriptor = descriptor;
	}
	
	public String getRawName() {
		return name;
	}

	public PdfDictionary getFont(){
		return font;
	}
	
	public FontBase2 getDescriptor(){
		return descriptor;
	}
	
	public String toString(){
		return name;
	}

	public String getName() {
		return name;
	}
}
