/*
 * Wraps a library standard font: getKey and getName give its base font name, used for matching,
 * while toString looks that name up in the standard name map for display and sorting.
 */
package com.solvalio.n.fonts;

public class StandardFont implements FontItem {
	private com.solvalio.font3.StandardFont standardFont;
	
	public StandardFont(com.solvalio.font3.StandardFont standardFont){
		this.standardFont = standardFont;
	}
	
	public com.solvalio.font3.StandardFont getFontInfo(){
		return standardFont;
	}
	
	public String toString(){
		return com.solvalio.font3.StandardFont.getStandardFontNames().get(standardFont.getBaseFontName());
	}

	public String getKey() {
		return standardFont.getBaseFontName();
	}

	public String getName() {
		return standardFont.getBaseFontName();
	}
}
