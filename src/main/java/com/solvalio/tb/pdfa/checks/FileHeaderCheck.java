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

/**
 * Singleton check that reads the raw bytes at the start of the file: byte 0 must be '%' and the
 * line after the header line must be '%' followed by four bytes of 0x80 or above.
 */
public class FileHeaderCheck extends Check implements AnnotationVisitor {

	public static final FileHeaderCheck INSTANCE = new FileHeaderCheck();

	private FileHeaderCheck() {
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getTitle() {
		return "Invalid File Header";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA-1_6_1_2"; //$NON-NLS-1$
	}

	private PageInfo makeError(String errorTitle, Context2 context) {
		// if we report an error in fix mode, flush the document
		if (context.isDirty())
			RenderSettings.configure(context);
		// Errors are always reported against page 1, since the header belongs to no later page.
		return new PageEntry(getTitle(), errorTitle, 1, true);
	}

	private PageInfo reportBadHeader(Context2 context) {
		return makeError("File header is not compliant with PDF/A-1", context); //$NON-NLS-1$
	}

	private PageInfo reportBadComment(Context2 context) {
		return makeError("Comment following header is not valid", context); //$NON-NLS-1$
	}

	/**
	 * A read failure is reported with the fixed flag false and does not flush, unlike the other
	 * reports.
	 */
	private PageInfo reportReadError(IOException ioe) {
		return new PageEntry(getTitle(), "IOException thrown while reading file header: " + ioe.getMessage(), 1, false); //$NON-NLS-1$
	}

	@Override
	public void visit(SimpleNode context) {
		PdfaDocument document = context.getDocument();
		ErrorHandler options = context.getOptions();

		RandomAccessSource source = document.pdfSource;

		if (source == null)
			return;

		try {
			// File header must begin with a %
			if (source.readByte(0L) != '%') 
				options.addResult(reportBadHeader(context));

			// Runs even when byte 0 is not '%', so a bad header and a bad comment line can both be
			// reported.
			StringBuffer line = readFirstLine(source);

			// Following header must be a comment whose first 4 characters after the % are binary (0x80 or above)

			if (line.length() < 5) {
				options.addResult(reportBadComment(context));
			} else {
				if (line.charAt(0) != '%') {
					options.addResult(reportBadComment(context));
				} else {
					for (int i = 1; i < 5; i++) {
						// The char was cast from a signed byte, so bytes 0x80 to 0xFF become
						// 0xFF80 to 0xFFFF here and still pass this test.
						if (line.charAt(i) < 0x80) {
							options.addResult(reportBadComment(context));
							break;
						}
					}
				}
			}
		} catch (IOException ioe) {
			options.addResult(reportReadError(ioe));
		}
	}

	/**
	 * Returns at most five characters of the second line; fewer if the source ends first.
	 */
	private StringBuffer readFirstLine(RandomAccessSource source) throws IOException {
		byte[] buffer = new byte[1024];
		// Starts at 1 because byte 0 was already tested as '%'.
		int offset = 1;

		StringBuffer line = new StringBuffer();

		int state = 0;

		// read until we have the '%' and the four characters after it
		while (line.length() < 5) {
			int read = source.read(offset, buffer, 0, buffer.length);

			// The loop stops only when read returns 0; a source that returned -1 at end of data
			// would not end it.
			if (read == 0)
				break;

			offset += read;

			for (int i = 0; i < read && line.length() < 5 ; i++) {
				switch(state) {
				case 0:
					// skip until the EOL ending the header line
					if (buffer[i] == '\r' || buffer[i] == '\n')
						state++;
					break;

				case 1:
					// skip over the second EOL
					state++;
					// we've only skipped over 1 EOL; we need to reevaluate this char, instead
					if (buffer[i] != '\r' && buffer[i] != '\n')
						i--;
					break;

				case 2:
					// collect the characters of the comment line
					line.append((char)buffer[i]);
					break;

				default:
					break;
				}
			}
		}
		return line;
	}
}
