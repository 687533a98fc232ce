package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * Dictionary (or stream) content, held as a deep copy of the source dictionary.
 */
public class DictionaryContent extends DictionaryReferences {
	public DictionaryContent(PdfDictionary dictionary) throws PDFException {
		super(dictionary);
	}
}
