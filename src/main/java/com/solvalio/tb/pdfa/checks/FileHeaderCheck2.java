/*
 * Reads up to the first 1024 bytes of the document source and reports two kinds of problem: a
 * first line that does not match the pattern %PDF-1.[0-7], and a second line that is not '%'
 * followed by four bytes each of value 128 or more. visit takes the document and error handler
 * from the node, and readHeaderLine cuts out the first line. findEolIndex gives the start of the
 * second line. Each failure becomes a PageEntry added to the error handler. A comment-line failure
 * ends the check early, and an IOException is reported as its own entry.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.g.nodes.SimpleNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.pdfua.RenderSettings;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.visit.draw.AnnotationVisitor;
import com.solvalio.tb.visitor.Visitor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Checks the file header and the comment line that follows it.
 */
public class FileHeaderCheck2 extends Check implements AnnotationVisitor {

	/**
	 * Single shared instance; the private constructor below stops other classes from creating
	 * more.
	 */
	public static final FileHeaderCheck2 instance = new FileHeaderCheck2();
	
	private FileHeaderCheck2() {
	}

	@Override
	public String getTitle() {
		return "Invalid File Header";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA-2 File Header";
	}
	
	/**
	 * Shared by both content errors: on a dirty context RenderSettings.configure runs before the
	 * entry is built with page 1 and flag true.
	 */
	private PageInfo createError(String message, Context2 context) {
		if (context.isDirty()) {
			RenderSettings.configure(context);
		}
		return new PageEntry(getTitle(), message, 1, true);
	}
	
	private PageInfo fileHeaderError(Context2 context) {
		return createError("File header is not compliant with PDF/A-2", context);
	}
	
	private PageInfo commentError(Context2 context) {
		return createError("Comment following header is not valid", context);
	}

	/**
	 * Does not consult any context and passes false as the last flag, unlike createError.
	 */
	private PageInfo ioError(IOException ioe) {
		String message = "IOException thrown while reading file header: " + ioe.getMessage();
		return new PageEntry(getTitle(), message, 1, false);
	}
	
	@Override
	public void visit(SimpleNode context) {
		
		PdfaDocument doc = context.getDocument();
		ErrorHandler errorHandler = context.getOptions();
		RandomAccessSource source = doc.pdfSource;
		if (source == null) return;

		try {
			byte[] start = new byte[1024];
			// n is the count actually read, and every later scan stays below it. If n is zero or
			// negative, the header is empty and findEolIndex returns -1, so both the header error
			// and the comment error are reported.
			int n = source.read(0L, start, 0, 1024);
			String header = readHeaderLine(start, n);
			
			// check PDF version header..
			if (!header.matches("%PDF-1.[0-7]")) {
				errorHandler.addResult(fileHeaderError(context));
			}

			int offset = findEolIndex(start, n);
			// Requiring offset < n-5 keeps start[offset] through start[offset+4] inside the read
			// bytes: with n=20, offset can be at most 14 and the last index checked is 18.
			if (offset == -1 || offset >= n-5) {
				errorHandler.addResult(commentError(context));
				return;
			}

			// jump to second line
			if (start[offset] != '%') {
				errorHandler.addResult(commentError(context));
				return;
			}
			
			// the four bytes after '%' must all have a value of 128 or more
			for (int i = 1; i < 5; i++) {
				// Java bytes are signed, so values 128 to 255 read as negative; a value >= 0 means
				// the byte is below 128.
				if (start[i + offset] >= 0) {
					errorHandler.addResult(commentError(context));
					return;
				}
			}
		
		} catch (IOException ioe) {
			errorHandler.addResult(ioError(ioe));
		}
	}

	/**
	 * Returns the index just past the first CR or LF, also stepping over one following CR or LF so
	 * CR LF counts as one marker. For "%PDF-1.7\r\n%" the CR is at 8, the LF at 9, and the result
	 * is 10. It returns -1 when no marker lies within n bytes.
	 */
	private int findEolIndex(byte[] start, int n) {
		int i = 0;
		while (i < n) {
			if (start[i] == '\r' || start[i] == '\n') break;
			i++;
		}
		if (i >= n)
			return -1;
		i++;
		if (i < n && (start[i] == '\r' || start[i] == '\n')) 
			i++;
		return i;
	}

	/**
	 * Uses the same scan as findEolIndex but keeps the bytes before the marker, decoded as
	 * US-ASCII; the whole buffer is used when no marker is found.
	 */
	private String readHeaderLine(byte[] start, int n) {
		int i = 0;
		while (i < n) {
			if (start[i] == '\r' || start[i] == '\n') break;
			i++;
		}
		
		try {
			return new String(start, 0, i, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

}
