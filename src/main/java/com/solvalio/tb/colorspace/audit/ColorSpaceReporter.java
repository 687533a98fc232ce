/*
 * Turns each OutputIntentIssue event into a PageEntry result titled "Color Spaces". The result is
 * recorded on the options of the annotation that raised the event, with that annotation's page
 * number and bounds.
 */
package com.solvalio.tb.colorspace.audit;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations2.BaseAnnotation;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.colorspace.audit.issue.OutputIntentIssue;

public class ColorSpaceReporter implements Notifiable {
	


	@Override
	public void handle(Event2 event) throws PDFException {
	    
	    // Other event types are dropped without any call, unlike ColorSpaceCounter, which passes
	    // them to LicenseValidator.
	    if(!(event instanceof OutputIntentIssue)){
	        return; //ignore
	    }
	    
	    OutputIntentIssue ioi = (OutputIntentIssue)event;
	    BaseAnnotation c = ioi.getObject().getObject();
	    c.getOptions().addResult(new PageEntry("Color Spaces", ioi.getMessage(), c.getPageInfo().getPageNumber(), c.getBounds(), true));
	}


	@Override
	public Class<? extends Event2> getHandledEventType() {
		return OutputIntentIssue.class;
	}



}
