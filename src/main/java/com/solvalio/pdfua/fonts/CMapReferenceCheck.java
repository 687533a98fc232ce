/*
 * Finds CMap references that cannot be resolved against the CMaps bundled on the classpath, for
 * fonts that are SimpleFont2 instances. check reads the font program's Encoding entry and only
 * goes further when it is a stream. checkCMapStream then tokenizes the decoded stream, keeping one
 * token of lookback so that each usecmap operator can be matched to the name given before it. A
 * single shared instance is reached through getInstance.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.objects.PdfNull2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.io2.ObjectReader;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.font3.SimpleFont2;

import java.io.InputStream;

public class CMapReferenceCheck extends FontCheck {
	private static final CMapReferenceCheck INSTANCE = new CMapReferenceCheck();
	
	public static CMapReferenceCheck getInstance() {
		return INSTANCE;
	}
	
	private CMapReferenceCheck() {
	}
	
	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-008";
	}
	
	@Override
	public void check(FormFieldAnnotation fg) throws ConformanceException, PDFException {
		if (!(fg.getField().getFont() instanceof SimpleFont2))
			return;
		// Encoding may also be a name or absent, and in those cases nothing is scanned.
		PdfObject encoding = fg.getFontProgram().getResolved("Encoding");
		
		if (encoding instanceof PdfStream) {
			InputStream is = ((PdfStream)encoding).getDecodedStream();
			checkCMapStream(is, fg);
		}
	}
	
	protected void checkCMapStream(InputStream is, FormFieldAnnotation fg) throws PDFException {
		PdfTokenReader r = new PdfTokenReader(is);
		// last holds the token read just before o, so it stays null until the second token is
		// read.
		PdfObject o = ObjectReader.readToken(r), last = null;
		while (!(o instanceof PdfNull2)) {
			if (o.isStringEqual("usecmap")) {
				// the token before usecmap names the referenced CMap
				if (last != null) {
					// The lookup path is "/cmaps/" followed by that token's text, and one report
					// is made for each usecmap whose resource is not found.
					if (getClass().getResourceAsStream("/cmaps/" + last.getText()) == null)
						report("A CMap references another CMap which is not listed in ISO 32000-1:2008, 9.7.5.2, Table 118.", fg);
				}
			} else if (o.isStringEqual("endcmap"))
				break;
			// Tokens after endcmap are never read, and the loop also stops once readToken returns
			// a PdfNull2.
			last = o;
			o = ObjectReader.readToken(r);
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A CMap references another CMap which is not listed in ISO 32000-1:2008, 9.7.5.2, Table 118.";
	}
}
