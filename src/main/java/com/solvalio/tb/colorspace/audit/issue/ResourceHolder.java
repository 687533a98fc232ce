/*
 * Event that also hands listeners a Context2 document.
 */
package com.solvalio.tb.colorspace.audit.issue;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Event2;

public interface ResourceHolder extends Event2 {

	Context2 getDocument();

}
