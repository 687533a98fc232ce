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
 * Checks xref table syntax for PDF/A-2: one EOL after "xref", a single space inside each
 * subsection header, numeric entries, and "trailer" after the last subsection.
 */
public class PdfA2XrefTableCheck extends Check {

	public final static PdfA2XrefTableCheck INSTANCE = new PdfA2XrefTableCheck();

	private PdfA2XrefTableCheck() {

	}

	@Override
	public String getTitle() {
		return "Invalid XRef Table"; //$NON-NLS-1$
	}

	@Override
	public String getCheckpointName() {
		return "PDF/A-2 Xref Table"; //$NON-NLS-1$
	}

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
		// maxObject starts from the node level and grows by start + count - 1, e.g. start 10 with
		// count 5 gives 14; it is not read again afterwards.
		int maxObject = context.getLevel();

		PdfObject token = null;
		try {
			// handle preceeding EOL (at least one)
			int c = bs.peek();

			// CR LF counts as one EOL; any other byte leads to an error before any subsection is
			// read.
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
				bs.read();
				// The first digit is consumed here and given to readNumber, which reads the rest
				// of the number.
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
				// The digit is left unread because readToken reads the whole count itself.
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

			maxObject = Math.max(maxObject, iStartObj + (iNumObj -1));

			for (int i = 0; i < iNumObj; i++) {
				// get the next three tokens (always; just check them)
				PdfObject obj = ObjectReader.readToken(bs);
				PdfObject gn = ObjectReader.readToken(bs);
				PdfObject flag = ObjectReader.readToken(bs);

				// error -- has to have an object number and a generation number
				if (!(obj instanceof PdfNumber2) || !(gn instanceof PdfNumber2)) {
					handler.addResult(reportError("Invalid token at cross-reference table: " + obj + " and " + gn, context)); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}

				// The flag token is only compared with "n"; entry zero is skipped, and the value
				// read is not stored.
				if (flag.isStringEqual("n") && iStartObj + i != 0) { //$NON-NLS-1$
					// the entry's offset is read but not checked
					obj.getIntValue();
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
