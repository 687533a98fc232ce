package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.io2.ObjectReader;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.g.nodes.ValueNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.pdfua.RenderSettings;
import com.solvalio.tb.parser.ErrorHandler;

import java.io.IOException;

/**
 * Same xref syntax check as the PDF/A-2 version, plus a report for an xref kept in an object
 * stream.
 */
public class PdfA1XrefTableCheck extends Check {

	public final static PdfA1XrefTableCheck INSTANCE = new PdfA1XrefTableCheck();

	private PdfA1XrefTableCheck() {

	}


	@Override
	public String getTitle() {
		return "Invalid XRef Table"; //$NON-NLS-1$
	}

	@Override
	public String getCheckpointName() {
		return "PDF/A-1 Xref Table"; //$NON-NLS-1$
	}

	public PageInfo reportObjectStreamXref(Context2 context) {
		return makeError(context, "XRef cannot be an object stream (not a PDF 1.4 compatible feature)"); //$NON-NLS-1$
	}

	/**
	 * In fix mode every reported error first flushes the document.
	 */
	private PageInfo makeError(Context2 context, String errorMsg) {
		if (context.isDirty()) {
			// if we found an error in fix mode, flush the document
			RenderSettings.configure(context);
		}

		return new PageEntry(this.getTitle(), errorMsg, -1, true);
	}

	private PageInfo reportBadSubsectionHeader(Context2 context) {
		return makeError(context, "Xfref subsection starting object number and range not separate by single space."); //$NON-NLS-1$
	}

	private PageInfo reportMissingEol(Context2 context) {
		return makeError(context, "Xref and subsection not separated by single EOL"); //$NON-NLS-1$
	}

	public PageInfo reportError(String errorMsg, Context2 context) {
		return makeError(context, errorMsg);
	}

	public void validate(ValueNode context) throws PDFException {
		ByteSource bs = context.getValue();
		ErrorHandler handler = context.getOptions();
		// maxObject is updated but never read after the loop.
		int maxObject = context.getLevel();

		PdfObject token = null;
		try {
			// handle preceeding EOL (at least one)
			int c = bs.peek();

			// CR, CR LF or LF each count as the single required EOL.
			if (c == '\r') {
				// skip the CR
				bs.read();
				// check for optional LF
				if (bs.peek() == '\n')
					bs.read();

			} else if (c == '\n'){
				// skip the linefeed
				bs.read();
			} else {
				// error -- EOL required
				handler.addResult(reportMissingEol(context));
				return;
			}

			c = bs.peek();
			if (c >= '0' && c <= '9') {
				// The first digit is read here and passed on to readNumber so the number is parsed
				// whole.
				bs.read();
				token = ObjectReader.readNumber(c, bs);
			} else {
				// error -- invalid data 
				handler.addResult(reportMissingEol(context));
				return;
			}
		} catch (IOException ex) {
			// I/O error!
			ex.printStackTrace();
			throw new PDFException("Error reading file"); //$NON-NLS-1$
		}

		while (true) {
			if (!(token instanceof PdfNumber2)) {
				break;
			}

			// initial object number
			int iStartObj = token.getIntValue();

			try {
				// handle separating whitespace
				int c = bs.peek();
				if (c == ' ') {
					bs.read();
				} else {
					// error -- invalid data will look like subsection header
					handler.addResult(reportBadSubsectionHeader(context));
					return;
				}			
				// handle subsection header					
				c = bs.peek();
				// The digit is left in place because readToken reads the whole count.
				if (c >= '0' && c <= '9') {
					// do not read the first character of an integer -- that will be taken care of by ObjectReader.readToken
				} else {
					// no more data after white space
					handler.addResult(reportMissingEol(context));
					return;
				}
			} catch (IOException ex) {
				// I/O error
				ex.printStackTrace();
				throw new PDFException("Error reading file"); //$NON-NLS-1$
			}

			// read the next token (should be the number of entries) 
			PdfObject countToken = ObjectReader.readToken(bs);

			if (!(countToken instanceof PdfNumber2)) {
				// error -- some information has not been included in this table
				handler.addResult(reportError("Invalid token at cross-reference table: " + token, context)); //$NON-NLS-1$
				return;
			}

			int iNumObj = countToken.getIntValue();

			// For start 0 and count 3, maxObject becomes at least 2.
			maxObject = Math.max(maxObject, iStartObj + (iNumObj -1));

			for (int i = 0; i < iNumObj; i++) {
				// get the next three tokens (always; just check the first two)
				PdfObject obj = ObjectReader.readToken(bs);
				PdfObject gn = ObjectReader.readToken(bs);
				// The third token, the n or f flag, is read only to advance and is not checked.
				ObjectReader.readToken(bs);

				// error -- has to have an object number and a generation number
				if (!(obj instanceof PdfNumber2) || !(gn instanceof PdfNumber2)) {
					handler.addResult(reportError("Invalid token at cross-reference table: " + obj + " and " + gn, context)); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
			}

			// read the next token (might be another subsection header)                
			token = ObjectReader.readToken(bs);  
		}

		// the token after the last subsection must be "trailer"
		if (token.isStringEqual("trailer")) { //$NON-NLS-1$
			return;
		}

		// error -- invalid token
		handler.addResult(reportError("Invalid token at cross-reference table: " + token, context)); //$NON-NLS-1$
	}
}
