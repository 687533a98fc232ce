/*
 * Exposes the author, title, subject and keywords of a Word document, taken from its summary
 * information. Each getter fetches the summary information again on every call. Each one returns
 * null when the document has no summary information, so no state beyond the document is kept.
 */
package com.solvalio.bb.word;

import com.solvalio.document.DocumentInfo2;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hwpf.HWPFDocument;

public class SummaryProperties implements DocumentInfo2 {
	private HWPFDocument document;
	
	public SummaryProperties (HWPFDocument document) {
		this.document = document;
	}
	
	@Override
	public String getAuthor () {
		SummaryInformation poiProperties = document.getSummaryInformation ();
		if (poiProperties != null)
			return poiProperties.getAuthor ();
		else
			return null;
	}

	@Override
	public String getTitle () {
		SummaryInformation poiProperties = document.getSummaryInformation ();
		if (poiProperties != null)
			return poiProperties.getTitle ();
		else
			return null;
	}
	
	@Override
	public String getSubject () {
		SummaryInformation poiProperties = document.getSummaryInformation ();
		if (poiProperties != null)
			return poiProperties.getSubject ();
		else
			return null;
		
	}

	@Override
	public String getKeywords() {
		SummaryInformation poiProperties = document.getSummaryInformation ();
		if (poiProperties != null) 
			return poiProperties.getKeywords();
		else 
			return null;
	}
}
