/*
 * Holds four font attributes as strings, including size, stored as given with no parsing or null
 * checks, and getters with no setters. Also defines a public LINE_SEPARATOR read from the system
 * property, falling back to "\n" when reading fails or yields null.
 */
package com.solvalio.pdf.textflow;

public class FontDescriptor {
	static public String LINE_SEPARATOR;
	static {
		try{
			LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
		}catch(Exception e){
			LINE_SEPARATOR = "\n"; //$NON-NLS-1$
		}
		if (LINE_SEPARATOR == null)
			LINE_SEPARATOR = "\n"; //$NON-NLS-1$
	}
	
	private String family;
	private String style;
	private String encoding;
	private String size;
	
	public FontDescriptor(String family, String style, String encoding, String size) {
		this.family = family;
		this.style = style;
		this.encoding = encoding;
		this.size = size;
	}

	public String getFamily() {
		return family;
	}
	
	public String getStyle() {
		return style;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getSize() {
		return size;
	}
}
