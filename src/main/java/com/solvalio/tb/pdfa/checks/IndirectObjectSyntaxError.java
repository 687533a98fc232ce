/*
 * Supplies factory methods for indirect-object syntax errors. It visits nothing itself, so callers
 * detect each condition and add the returned entry themselves. Every method goes through
 * createError.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.pdfua.RenderSettings;

public class IndirectObjectSyntaxError extends Check {

	public static final IndirectObjectSyntaxError instance = new IndirectObjectSyntaxError();

	@Override
	public String getTitle() {
		return "Syntax Error (Indirect Object)";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_1_8";
	}

	public PageInfo objectNumberWhitespace(Context2 context) {
		return createError(context, "More than 1 whitespace character found between an Object number and Generation number.");
	}

	/**
	 * On a dirty context RenderSettings.configure is called first; every entry uses page -1 and
	 * flag true, so it is not tied to a page.
	 */
	private PageInfo createError(Context2 context, String message) {
		if (context.isDirty()) {
			RenderSettings.configure(context);
		}
		return new PageEntry(getTitle(), message, -1, true);
	}

	public PageInfo generationWhitespace(Context2 context) {
		return createError(context, "More than 1 whitespace character found between Generation number and obj keyword.");
	}

	public PageInfo objectNumberNotAfterEol(Context2 context) {
		return createError(context, "Object number is not preceded by EOL marker");
	}

	public PageInfo missingEolBeforeEndobj(Context2 context) {
		return createError(context, "EOL not found before endobj token");
	}

	public PageInfo objKeywordNotFollowedByEol(Context2 context) {
		return createError(context, "obj keyword not followed by EOL marker");
	}

	public PageInfo missingEolAfterEndobj(Context2 context) {
		return createError(context, "EOL not found after endobj token");
	}

	public PageInfo endobjNotFound(Context2 context) {
		return createError(context, "endobj token not found");
	}

	public PageInfo objectLocationPastEof(Context2 context) {
		return createError(context, "Object location past EOF");
	}
}
