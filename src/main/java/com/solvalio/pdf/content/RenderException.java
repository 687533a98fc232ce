/*
 * A rendering error carrying a message and, optionally, a cause, both passed to PDFException.
 */
package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;

public class RenderException extends PDFException{
    
	public RenderException(String message) {
		super(message);
	}
	
	public RenderException(String msg, Throwable t){
		super(msg, t);
	}
}
