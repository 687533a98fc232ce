/*
 * Adapts one ConversionListener to the Notifiable event interface. createListeners returns four
 * adapters, one per event type. Each adapter names its type through getHandledEventType, and its
 * handle method passes matching events to the shared target after a cast. The routing is
 * DocumentEvent2 to onDocumentStructure, PageEvent to onFileStructure, SaveEvent to onPage and
 * ChangeEvent2 to onPhaseChange.
 */
package com.solvalio.db.progress;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.event.ChangeEvent2;
import com.solvalio.tb.event.DocumentEvent2;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.PageEvent;
import com.solvalio.tb.event.SaveEvent;

import java.util.ArrayList;
import java.util.List;

public class ConversionDispatcher {

	/**
	 * Fixed at construction; the inner adapters reach it through their enclosing instance.
	 */
	private ConversionListener target;

	public ConversionDispatcher(ConversionListener listener) {
		this.target = listener;
	}

	/**
	 * Each call builds four new adapter instances, all forwarding to the same target.
	 */
	public List<Notifiable> createListeners() {
		List<Notifiable> list = new ArrayList<Notifiable>();
		
		list.add(new DocumentListener2());
		list.add(new FileListener());
		list.add(new PageListener());
		list.add(new PhaseListener());
		
		return list;
	}

	private class PhaseListener implements Notifiable {
		@Override
		public void handle(Event2 e) throws PDFException {
			// Events of other types are dropped here, so a misrouted event does nothing instead of
			// throwing ClassCastException at the cast.
			if (!(e instanceof ChangeEvent2))
				return;
			
			ChangeEvent2 evt = (ChangeEvent2)e;
			target.onPhaseChange(evt);
		}

		@Override
		public Class<? extends Event2> getHandledEventType() {
			return ChangeEvent2.class;
		}
	}

	private class DocumentListener2 implements Notifiable {
		@Override
		public void handle(Event2 e) throws PDFException {
			if (!(e instanceof DocumentEvent2))
				return;
			
			DocumentEvent2 evt = (DocumentEvent2)e;
			target.onDocumentStructure(evt);
		}

		@Override
		public Class<? extends Event2> getHandledEventType() {
			return DocumentEvent2.class;
		}
	}

	private class FileListener implements Notifiable {
		@Override
		public void handle(Event2 e) throws PDFException {
			if (!(e instanceof PageEvent))
				return;
			
			PageEvent evt = (PageEvent)e;
			target.onFileStructure(evt);
		}

		@Override
		public Class<? extends Event2> getHandledEventType() {
			return PageEvent.class;
		}
	}

	private class PageListener implements Notifiable {
		@Override
		public void handle(Event2 e) throws PDFException {
			if (!(e instanceof SaveEvent))
				return;
			
			SaveEvent evt = (SaveEvent)e;
			target.onPage(evt);
		}

		@Override
		public Class<? extends Event2> getHandledEventType() {
			return SaveEvent.class;
		}
	}

}
