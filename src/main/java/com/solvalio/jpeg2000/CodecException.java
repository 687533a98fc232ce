package com.solvalio.jpeg2000;

/**
 * Thrown when a JPEG 2000 codestream or file cannot be read or written.
 */
public class CodecException extends Exception
{
	/**
	 * A fixed serial version keeps serialized forms compatible.
	 */
	private static final long serialVersionUID = 1L;

	public CodecException(String message)
	{
		super(message);
	}

	public CodecException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
