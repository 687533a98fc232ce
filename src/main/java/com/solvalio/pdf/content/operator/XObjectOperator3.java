package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfStream;

/**
 * Holds the external object of a 'Do' operator.
 */
public class XObjectOperator3 implements ConditionalOperator
{
	/**
	 * The external object stream.
	 */
	private final PdfStream xObject;

	/**
	 * Only carries the XObject stream. apply and write do nothing, and copy returns null, so code
	 * copying operator lists must allow a null entry.
	 */
	public XObjectOperator3(PdfStream xObject)
	{
		this.xObject = xObject;
	}

	/**
	 * @return the xObject
	 */
	public PdfStream getXObject()
	{
		return xObject;
	}

	public void apply(ContentProcessor processor)
	{
	}

	public void write(ContentStreamWriter writer)
	{
	}

	public ContentOperator copy()
	{
		return null;
	}

	public String getOperatorName()
	{
		return "Do";
	}
}
