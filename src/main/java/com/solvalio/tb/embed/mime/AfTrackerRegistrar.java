/*
 * On each file spec event, looks up the document's AfFilespecTracker under TRACKER_KEY, creating
 * one on first use, and records the spec with it. A new tracker is stored in the document. It is
 * also added to the document's ConversionModel as both a font entry and a listener, and that model
 * is created and stored first if absent.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.db.font.CacheMarker;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ConversionModel;

public class AfTrackerRegistrar implements Notifiable {
	
	private AfEntryHandler handler;

	public AfTrackerRegistrar(AfEntryHandler handler) {
		this.handler = handler;
	}

	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		if (!(event instanceof FilespecContext)) {
			return;
		}
		FilespecContext ctx = (FilespecContext) event;
		CacheMarker mark = ctx.getDocument().lookup(AfFilespecTracker.TRACKER_KEY);
		AfFilespecTracker tracker = null;
		if (!(mark instanceof AfFilespecTracker)) {
			// first file spec of the document: create the tracker and register it for the end of processing
			tracker = new AfFilespecTracker(handler);
			ctx.getDocument().store(AfFilespecTracker.TRACKER_KEY, tracker);
			// A missing model, or a stored value of another type, is replaced by a fresh
			// ConversionModel.
			mark = ctx.getDocument().lookup(ConversionModel.defaults);
			ConversionModel model;
			if (!(mark instanceof ConversionModel)) {
				model = new ConversionModel();
				ctx.getDocument().store(ConversionModel.defaults, model);
			} else {
				model = (ConversionModel) mark;
			}
			model.fontEntries.add(tracker);
			model.listeners.add(tracker);
		} else {
			tracker = (AfFilespecTracker) mark;
		}
		// This runs for new and existing trackers alike, so the spec that created the tracker is
		// recorded too.
		tracker.track(ctx);
	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return FilespecContext.class;
	}
}
