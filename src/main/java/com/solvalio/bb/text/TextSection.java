/*
 * Entry returned by ParagraphStyle.getRuns; builds a FontContext from a ParagraphLayout, reports
 * first, last, break and continuous flags, and lists its TextRunSource items.
 */
package com.solvalio.bb.text;

import com.solvalio.ib.layout.FontContext;
import com.solvalio.ib.layout4.ParagraphLayout;

import java.util.List;

public interface TextSection {
	public FontContext getLayout(ParagraphLayout producerContext);
	public boolean isFirst();
	public boolean isLast();
	public boolean isBreak();
	public boolean isContinuous();
	public ParagraphStyle getParagraphStyle();

	public List<? extends TextRunSource> getParagraphs();
}
