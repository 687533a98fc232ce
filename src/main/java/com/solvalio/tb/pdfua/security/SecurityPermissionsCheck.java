/*
 * Reports a PDF/UA failure when the document's standard security handler forbids extracting text
 * and graphics for accessibility. visit reads the handler and its permissions and passes any
 * finding through reportFailure, reportIssue and createIssue into the context's options as a
 * non-probable RectangleItem.
 */
package com.solvalio.tb.pdfua.security;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;

/**
 * Exposed as a single shared instance through getInstance; it holds no per-document state.
 */
public class SecurityPermissionsCheck extends Check implements PageHandler, ComplianceCheck {
	// Create a singleton instance
	private static final SecurityPermissionsCheck instance = new SecurityPermissionsCheck();

	public static SecurityPermissionsCheck getInstance() {
		return instance;
	}

	@Override
	public void visit(CanvasContext context) throws PDFException, ConformanceException {

		StandardSecurityHandler ss = context.getDocument().pdfDocument.getSecurityHandler();

		// When getSecurityHandler returns null, no issue is reported. Otherwise the check fails
		// only if the accessibility-extraction permission is denied, and at most one failure is
		// recorded per visit.
		if (ss != null && !ss.getPermissions().isExtractTextGraphicsForAccessibilityAllowed()) {
			reportFailure("The file's security settings do not allow content extraction of text and graphics in support of accessibility to users with disabilities or for other purposes.", context);
		}

	}

	protected void reportFailure(String s, CanvasContext context) {
		reportIssue(s, context, false);
	}

	protected void reportIssue(String s, CanvasContext context, boolean probable) {
		context.getOptions().addResult(createIssue(s, context, probable));
	}

	/**
	 * The issue carries the checkpoint name, the message and this check as its source.
	 */
	protected PageInfo createIssue(String s, CanvasContext context, boolean probable) {
		return new RectangleItem(getCheckpointName(), s, -1, null, probable, this);
	}
	
	@Override
	public String getCheckpointName() {
		return "PDF/UA Matterhorn Checkpoint 26: Security Permissions";
	}
	
	/**
	 * The title differs from the checkpoint name; getConformanceLevel returns the title.
	 */
	@Override
	public String getTitle() {
		return "PDF/UA Security Permissions";
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Returns whether the provider's model equals this check.
	 */
	@Override
	public boolean check(DocumentProvider documentProvider) {
		return equals(documentProvider.getModel());
	}

	@Override
	public String getConformanceLevel() {
		return getTitle();
	}

}
