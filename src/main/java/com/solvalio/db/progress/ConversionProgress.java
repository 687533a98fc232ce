/*
 * Reports percentage progress across analysis and conversion passes. Each structure event reports
 * the offset and then adds 15, and each page event adds up to 20 on top of the offset.
 * onPhaseChange switches the analyzing flag, which picks the message wording, and resets the page
 * counter.
 */
package com.solvalio.db.progress;

import com.solvalio.db.PreflightListener;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.ChangeEvent2;
import com.solvalio.tb.event.DocumentEvent2;
import com.solvalio.tb.event.PageEvent;
import com.solvalio.tb.event.SaveEvent;

public class ConversionProgress implements ConversionListener {

	private PreflightListener progressSink;
	private int offset = 0;
	
	private final int pageCount;
	private int pageIndex = 0;
	
	private boolean analyzing = false;
	
	public ConversionProgress(PreflightListener progressSink, Context2 context) {
		this.progressSink = progressSink;
		this.pageCount = context.getDocument().pages.size();
	}

	@Override
	public void onDocumentStructure(DocumentEvent2 e) {
		progressSink.reportProgress(0, offset, analyzing ? "Analyzing Document Structure" : "Converting Document Structure");
		// 0.15 * 100 is narrowed to int by the compound assignment, adding 15.
		offset += 0.15 * 100;
	}

	@Override
	public void onFileStructure(PageEvent e) {
		progressSink.reportProgress(0, offset, analyzing ? "Analyzing File Structure" : "Converting File Structure");
		offset += 0.15 * 100;
	}

	@Override
	public void onPage(SaveEvent e) {
		++pageIndex;
		progressSink.reportProgress(pageIndex, (int)(offset + (20.0F * ((float)pageIndex / pageCount))), (analyzing ? "Analyzing" : "Converting") + " Page " + pageIndex + " out of " + pageCount + " pages.");
	}

	@Override
	public void onPhaseChange(ChangeEvent2 e) {
		// offset grows only when leaving analysis: with offset 60 after an analysis pass's two
		// structure events, switching back to converting makes it 80.
		analyzing = !analyzing;

		if (!analyzing)
			offset += 0.2 * 100;
		
		pageIndex = 0;
	}
}
