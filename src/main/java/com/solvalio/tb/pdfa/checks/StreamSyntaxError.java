/*
 * Supplies factory methods for stream syntax errors and, as a MarkHandler, visits each stream
 * dictionary to report the F, FFilter and FDecodeParms keys. Token and length errors are built
 * through createError for callers that detect them. Key errors go through keyNotAllowedError,
 * which also removes the key from a dirty node.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.g.visit.StreamNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.pdfua.RenderSettings;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.MarkHandler;

/**
 * Corresponds to rule ID PDFA_6_1_7.
 */

public class StreamSyntaxError extends Check implements MarkHandler {

	public static final StreamSyntaxError instance = new StreamSyntaxError();

	@Override
	public String getTitle() {
		return "Syntax Error (Stream object)";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_1_7";
	}

	public PageInfo streamTokenError(Context2 context) {
		return createError(context, "stream token not immediately followed by CR LF or LF.");
	}

	/**
	 * On a dirty context RenderSettings.configure runs first; every entry uses page -1 and flag
	 * true.
	 */
	private PageInfo createError(Context2 context, String message) {
		if (context.isDirty()) {
			RenderSettings.configure(context);
		}
		return new PageEntry(getTitle(), message, -1, true);
	}

	public PageInfo endstreamTokenError(Context2 context) {
		return createError(context, "endstream token not immediately preceded by LF.");
	}

	public PageInfo lengthMismatchError(Context2 context) {
		return createError(context, "Length field of stream dictionary does not match actual stream length");
	}

	/**
	 * The key is removed with removeIgnoreCase, so passing "F" also removes an entry spelled "f".
	 * The message uses the key exactly as passed.
	 */
	public PageInfo keyNotAllowedError(String key, PdfStream stream, StreamNode context) {
		String message = key + " key not allowed in stream dictionaries.";
		if (context.isDirty()) {
			stream.removeIgnoreCase(key);
		}
		return new PageEntry(getTitle(), message, -1, true);
	}

	@Override
	public void visit(StreamNode context) throws PDFException {
		PdfStream strm_dict = context.getStream();
		
		ErrorHandler errors = context.getOptions();
		// The three keys are checked independently, so one stream can yield up to three entries.
		// Lookups use lower-case names, while messages and removal use the standard spelling.
		if (strm_dict.getResolved("f") != null) {
			errors.addResult(keyNotAllowedError("F", strm_dict, context));
		}
		if (strm_dict.getResolved("ffilter") != null) {
			errors.addResult(keyNotAllowedError("FFilter", strm_dict, context));
		}
		
		if (strm_dict.getResolved("fdecodeparms") != null) {
			errors.addResult(keyNotAllowedError("FDecodeParms", strm_dict, context));
		}	
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

}
