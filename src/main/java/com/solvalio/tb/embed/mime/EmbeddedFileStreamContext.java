/*
 * Event published by FileStreamSubtypeCheck when a file spec's EF dictionary, its F stream or that
 * stream's Subtype name is missing; it carries the spec's file, document and dictionary.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Event2;

public interface EmbeddedFileStreamContext extends Event2 {

	public IEmbeddedFile getEmbeddedFile();

	public Context2 getDocument();

	public PdfDictionary getDictionary();

}
