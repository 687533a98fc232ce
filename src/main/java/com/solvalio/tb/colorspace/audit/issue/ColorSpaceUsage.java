/*
 * Event naming one painted object with a resolved colour model, plus a readable description of it.
 */
package com.solvalio.tb.colorspace.audit.issue;

import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ObjectColorSpace;
import com.solvalio.tb.event.Event2;

public interface ColorSpaceUsage extends Event2{

	ObjectColorSpace getObject();
	
	String getMessage();
}
