/*
 * Checked exception that wraps a Check. Its message is the check's title, and getError returns the
 * check itself.
 */
package com.solvalio.tb.parser;

import com.solvalio.tb.pdfua.Check;

public class ConversionException extends Exception
{
	private Check error;
	
	public ConversionException(Check error)
	{
		super(error.getTitle());
		this.error = error; 
	}
	
	public Check getError()
	{
		return this.error;
	}
}
