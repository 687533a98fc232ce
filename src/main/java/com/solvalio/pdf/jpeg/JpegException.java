package com.solvalio.pdf.jpeg;

/**
 * Thrown when JPEG (DCT) data cannot be decoded or encoded.
 */
public class JpegException extends Exception
{
	/**
	 * Exceptions are serializable, and this fixes the version id of the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	public JpegException(String message)
	{
		super(message);
	}

	public JpegException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
