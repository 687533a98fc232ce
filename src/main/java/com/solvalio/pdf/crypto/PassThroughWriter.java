package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.IOException;

/**
 * This is a special dictionary where the contents are written unencrypted
 *
 */
public class PassThroughWriter extends PdfDictionary
{
	
	public PassThroughWriter ()
	{
		super();
	}
	
	@Override
	public void writeEncrypted (ContentWriter os, StandardSecurityHandler handler, int nObjNum, int nGenNum) throws IOException, PDFException
	{
		// The handler is replaced with null so the dictionary contents are written without
		// encryption, as the class requires.
		super.writeEncrypted(os, null, nObjNum, nGenNum);
	}

}
