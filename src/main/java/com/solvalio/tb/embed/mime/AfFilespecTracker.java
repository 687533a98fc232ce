/*
 * Tracks, for one document, the embedded file specs that still need an AF array entry. track
 * queues a spec unless a visit has already seen it listed. visit, run on traversed dictionaries,
 * moves specs found in a dictionary's AF array from pending to attached. handle, on the model
 * event, passes whatever is still pending to the handler and clears the document's TRACKER_KEY
 * slot, which AfTrackerRegistrar uses to find this tracker.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.db.font.CacheMarker;
import com.solvalio.db.font.EntryMarker;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.ModelEvent;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.DrawingHandler;

import java.util.HashSet;
import java.util.Set;

public class AfFilespecTracker implements DrawingHandler, Notifiable, CacheMarker {

	private static class TrackerKey implements EntryMarker {
	}

	public static EntryMarker TRACKER_KEY = new TrackerKey();

	private Set<PdfDictionary> pendingFiles = new HashSet<PdfDictionary>();
	private Set<PdfDictionary> attachedFiles = new HashSet<PdfDictionary>();
	private AfEntryHandler handler;

	public AfFilespecTracker(AfEntryHandler handler) {
		this.handler = handler;
	}

	public void track(FilespecContext ctx) {
		PdfDictionary file = ctx.getDictionary();
		// A spec already seen in an AF array is not queued again, so it never reaches the handler.
		if (!attachedFiles.contains(file)) {
			pendingFiles.add(file);
		}
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void visit(DictionaryNode dict) throws PDFException, ConformanceException {
		PdfObject af = dict.getDictionary().getResolved("AF");
		if (af instanceof PdfArray) {
			PdfArray array = (PdfArray) af;
			for (int i = 0; i < array.size(); i++) {
				PdfObject entry = array.get(i);
				if (pendingFiles.contains(entry)) {
					pendingFiles.remove(entry);
					attachedFiles.add((PdfDictionary) entry);
				}
			}
		}		
	}
	
	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		if (!(event instanceof ModelEvent)) {
			return;
		}
		Context2 model = ((ModelEvent) event).getModel();
		// When nothing is pending the handler is skipped, so there is neither a report nor a
		// catalog change.
		if (!pendingFiles.isEmpty()) {
			handler.bindAf(pendingFiles, model);
		}
		// Clearing the stored tracker means the next file spec event builds a fresh tracker rather
		// than reusing this one.
		model.store(TRACKER_KEY, null);
	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return ModelEvent.class;
	}

}
