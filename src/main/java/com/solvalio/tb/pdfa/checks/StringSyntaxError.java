/*
 * Builds the error entry for a hex string with an odd number of characters; the class visits
 * nothing itself, so the length is judged by the caller.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.pdfua.RenderSettings;

/**
 * Corresponds to rule ID PDFA_6_1_6.
 */
public class StringSyntaxError extends Check {

	public static final StringSyntaxError instance = new StringSyntaxError();

	@Override
	public String getTitle() {
		return "Syntax Error (String object)";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_1_6";
	}

	/**
	 * On a dirty context RenderSettings.configure runs before the entry is built with page -1 and
	 * flag true.
	 */
	public PageInfo hexStringOddLength(Context2 context) {
		if (context.isDirty()) {
			RenderSettings.configure(context);
		}
		return new PageEntry(getTitle(), "hex strings must have even number of characters.", -1, true);
	}

}
