/*
 * Text document that keeps input on one line by filtering each insertion before XfaFontDocument's
 * own filtering, and that reports middle as its default vertical alignment.
 */
package com.solvalio.pdf.annotation;

import javax.swing.text.BadLocationException;

import com.solvalio.pdf.font3.FontRegistry;

/**
 * A version of XfaFontDocument that ensures that the input text is always only on one line.
 */
public class CenteredTextDocument extends XfaFontDocument {
	public CenteredTextDocument(FontRegistry reg){
		super(reg);
	}
	
	@Override
	String filterInput(int offset, String ret) throws BadLocationException{
		
		if (ret == null){
			return null;
		}
		
		char[] chars = ret.toCharArray();
		StringBuffer filteredString = new StringBuffer();
		// Every character below 32 is dropped, so a line feed between a and b yields ab, and only
		// the remaining characters reach the parent filter.
		for (int i = 0; i < chars.length; i++) {
			if(chars[i] >= 32) {
				filteredString.append(chars[i]);
			}else if(chars[i] != '\r' && chars[i] != '\n'){
				char c = chars[i];
			}
		}
		return super.filterInput(offset, filteredString.toString());
	}
	
	@Override
	public String getDefaultValign(){
		return "middle";
	}

}
