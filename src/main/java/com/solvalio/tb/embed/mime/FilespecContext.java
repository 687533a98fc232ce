/*
 * Event for one Filespec dictionary that has an EF entry, giving the dictionary, the embedded file
 * built from it and the document context it was found in.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Event2;

public interface FilespecContext extends Event2 {

	public IEmbeddedFile getEmbeddedFile();

	public Context2 getDocument();

	public PdfDictionary getDictionary();

}
