/*
 * Declares only the title and checkpoint name of the content stream check and implements no
 * visitor handler.
 */
package com.solvalio.tb.pdfa.checks2;

import com.solvalio.tb.pdfua.Check;

/**
 * Describes the content stream check.
 */
public class ContentStreamCheck extends Check {

	@Override
	public String getTitle() {
		return "Content Streams";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_2_10";
	}
}
