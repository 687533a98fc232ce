/*
 * Event for an object whose colour space failed the output intent check, with its description.
 */
package com.solvalio.tb.colorspace.audit.issue;

import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ObjectColorSpace;
import com.solvalio.tb.event.Event2;

public interface OutputIntentIssue extends Event2 {

	String getMessage();

	ObjectColorSpace getObject();

}
