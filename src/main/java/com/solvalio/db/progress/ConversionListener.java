/*
 * Receives four kinds of conversion events. ConversionDispatcher forwards events here, and
 * AnalysisProgress and ConversionProgress implement it.
 */
package com.solvalio.db.progress;

import com.solvalio.tb.event.ChangeEvent2;
import com.solvalio.tb.event.DocumentEvent2;
import com.solvalio.tb.event.PageEvent;
import com.solvalio.tb.event.SaveEvent;

public interface ConversionListener {

	void onDocumentStructure(DocumentEvent2 e);
	
	void onFileStructure(PageEvent e);
	
	void onPage(SaveEvent e);
	
	void onPhaseChange(ChangeEvent2 e);

}
