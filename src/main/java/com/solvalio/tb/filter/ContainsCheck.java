/*
 * Answers a match by walking the context's node filter with a visitor whose span callback sets a
 * flag, and returning that flag.
 */
package com.solvalio.tb.filter;

/**
 * This filter checks whether the context's node filter contains
 * a span node.
 */
public class ContainsCheck implements Filter {
	public static ContainsCheck INSTANCE = new ContainsCheck();

	private ContainsCheck() {
	}

	@Override
	public boolean matches(FontContext context) {
		NodeFilter nodeFilter = context.getNodeFilter();

		// A new visitor on each call starts the flag at false, so one match result never carries
		// into the next.
		MatchFlagVisitor flagVisitor = new MatchFlagVisitor();
		nodeFilter.accept(flagVisitor);

		return flagVisitor.found;
	}

	private static class MatchFlagVisitor extends NoOpFilterVisitor {
		public boolean found = false;

		@Override
		public void visitSpan(SpanFilter spanFilter) {
			found = true;
		}
	}
}
