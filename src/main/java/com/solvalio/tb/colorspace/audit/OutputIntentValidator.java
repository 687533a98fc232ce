/*
 * Checks each ColorSpaceUsage event against the document's PDF/A output intent profile and
 * republishes a failing usage as an OutputIntentIssue. The check compares the object's colour
 * model type with the profile's ICC colour space type from java.awt.color. When there is no
 * profile, every usage fails. The new event keeps the same ObjectColorSpace and extends the
 * original message with the reason.
 */
package com.solvalio.tb.colorspace.audit;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.tb.colorspace.audit.issue.ColorSpaceUsage;
import com.solvalio.tb.colorspace.audit.issue.OutputIntentIssue;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ObjectColorSpace;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.k.d.c.transparency.rules.ListenerList;
import com.solvalio.tb.parser.ConformanceException;

import java.awt.color.ICC_Profile;

public class OutputIntentValidator implements Notifiable, Subscriber {
	private ListenerList issues = new ListenerList();

	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		// Other event types return without effect.
		if (!(event instanceof ColorSpaceUsage)) {
			return;
		}
		final ColorSpaceUsage usage = (ColorSpaceUsage) event;
		final ObjectColorSpace colorSpace = usage.getObject();
		final ICC_Profile outputProfile = colorSpace.getObject().getDocument().getOutputProfile();
		// Recomputed from the adapter rather than taken from the event, so it reflects the
		// resources at handling time.
		ColorModelBase deviceSpace = colorSpace.getColorSpace();

		// gray (type 6) device spaces are accepted whatever the output intent is
		if (outputProfile == null || (deviceSpace.componentCount() != outputProfile.getColorSpaceType() && deviceSpace.componentCount() != 6)) {
			// Example: a model of type 5 with a profile of type 9 gives the mismatch message. Type
			// 6 passes with any profile.
			addIssue(new OutputIntentIssue() {

				@Override
				public String getMessage() {
					// The reason is appended to the scanner's text, for example "Image object uses
					// ... based color space. No PDF/A Output Intent specified".
					return usage.getMessage() + (outputProfile == null ? " No PDF/A Output Intent specified" : " PDF/A Output Intent doesn't match device CS");
				}

				@Override
				public ObjectColorSpace getObject() {
					return colorSpace;
				}
			});
		}

	}

	private void addIssue(OutputIntentIssue issue) throws PDFException, ConformanceException {
		issues.dispatch(issue);
	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return ColorSpaceUsage.class;
	}

	@Override
	public void addListener(Notifiable listener) {
		issues.addListener(listener);
	}

	@Override
	public void removeListener(Notifiable listener) {
		issues.removeListener(listener);
	}

	@Override
	public Class<? extends Event2> getEventType() {
		return OutputIntentIssue.class;
	}

}
