/*
 * Turns conversion events into percentage progress reports for a PreflightListener. The document
 * and file structure events each report the current offset and then add 30. Each page event
 * reports the offset plus that page's share of 40.
 */
package com.solvalio.db.progress;

import com.solvalio.db.PreflightListener;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.ChangeEvent2;
import com.solvalio.tb.event.DocumentEvent2;
import com.solvalio.tb.event.PageEvent;
import com.solvalio.tb.event.SaveEvent;

public class AnalysisProgress implements ConversionListener {

	private PreflightListener progressSink;
	private int offset = 0;
	
	private final int pageCount;
	private int pageIndex = 0;
	
	public AnalysisProgress(PreflightListener progressSink, Context2 context) {
		this.progressSink = progressSink;
		this.pageCount = context.getDocument().pages.size();
	}

	@Override
	public void onDocumentStructure(DocumentEvent2 e) {
		progressSink.reportProgress(0, offset, "Analyzing Document Structure");
		// 0.3 * 100 is narrowed back to int by the compound assignment, so offset goes 0, 30, 60.
		offset += 0.3 * 100;
	}

	@Override
	public void onFileStructure(PageEvent e) {
		progressSink.reportProgress(0, offset, "Analyzing File Structure");
		offset += 0.3 * 100;
	}

	@Override
	public void onPage(SaveEvent e) {
		++pageIndex;
		// With offset 60 and 4 pages, page 1 reports 60 + 40 * 0.25 = 70, and page 4 reports 100.
		progressSink.reportProgress(pageIndex, 
				(int)(offset + (40.0F * ((float)pageIndex / pageCount))),
				"Analyzing Page " + pageIndex + " out of " + pageCount + " pages.");
	}

	@Override
	public void onPhaseChange(ChangeEvent2 e1) {
	}

}
