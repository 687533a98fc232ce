/*
 * Checked exception the OCR engine throws, with an optional underlying cause.
 */
package com.solvalio.ocr;

public class OcrException extends Exception
{
	public OcrException(String message, Throwable causedBy)
	{
		super(message, causedBy);
	}

	public OcrException(String message)
	{
		super(message);
	}
}
