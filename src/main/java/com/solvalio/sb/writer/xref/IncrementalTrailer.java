/*
 * Builds the trailer dictionary from the builder and from the planner's metadata dictionary, then
 * measures it in the constructor. Its length is therefore fixed before setPrevOffset supplies the
 * real Prev value.
 */
package com.solvalio.sb.writer.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.writer.ObjectLayoutPlanner;
import com.solvalio.sb.linear.hint.HintStreamBuilder;

import java.io.IOException;

/**
 * Trailer dictionary holding the Size, Root and Prev entries, plus the 
 * Encrypt, Info and ID entries when the document's dictionary has them. 
 *
 */
public class IncrementalTrailer extends TrailerBase {
	
	public IncrementalTrailer(HintStreamBuilder builder, ObjectLayoutPlanner settings) throws IOException, PDFException {
		super(countOf(builder));
		dictionary.putEntry("Root", builder.getFirstPageStream().getReference());
		// Long.MAX_VALUE is a placeholder with the most digits a long can have, so the measured
		// length covers any later Prev offset. TrailerBase pads shorter output with spaces.
		dictionary.putEntry("Prev", new PdfInteger(Long.MAX_VALUE));
		PdfDictionary otherDictionary=settings.getMetadata().getDictionary();
		copyEntry(otherDictionary, "Encrypt");
		copyEntry(otherDictionary, "Info");
		copyEntry(otherDictionary, "ID");
		
		measureTrailer();
	}
	
	/**
	 * Skips names absent from the source dictionary. Container values are stored as a copy, so the
	 * trailer does not share them with the metadata dictionary.
	 */
	private void copyEntry(PdfDictionary otherDictionary, String name) {
		PdfObject obj=otherDictionary.getRaw(name);
		if (obj!=null) {
			if (obj instanceof PdfContainer) {
				obj=((PdfContainer)obj).copy();
			}
			dictionary.putEntry(name, obj);
		}
	}

	public void setPrevOffset(long prevOffset) {
		dictionary.putEntry("Prev", new PdfInteger(prevOffset));
	}
	
	private static int countOf(HintStreamBuilder builder) {
		return builder.getTotalObjects();
	}
}
