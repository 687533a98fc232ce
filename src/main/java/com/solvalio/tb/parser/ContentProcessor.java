package com.solvalio.tb.parser;

import com.solvalio.db.PreflightListener;
import com.solvalio.db.compliance.ProfileTag;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.DepthFirstIterator;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.event.ChangeEvent2;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.ModelEvent;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.SimpleDispatcher;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.k.d.c.transparency.rules.ListenerList;
import com.solvalio.tb.visitor.ContentDispatcher;
import com.solvalio.tb.visitor.ContentScanner;
import com.solvalio.tb.visitor.ElementCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs content processing over the elements of a document.
 */
public class ContentProcessor implements Subscriber{
	private ContentDispatcher contentTree;
	private Context2 document;
	PreflightListener skipCheck;
	private List<Notifiable> listeners = new ArrayList<Notifiable>();
	private List<ConversionStep> finalizers = new ArrayList<ConversionStep>();
	private ProcessorHook hookRegistry = new ProcessorHook();
	
	/**
	 * Listener list that receives the model events sent after the content has been visited.
	 */
	private static class ProcessorHook extends ListenerList implements Subscriber {
		/**
		 * This class only receives events of type ModelEvent.
		 */
		@Override
		public Class<? extends Event2> getEventType(){
			return ModelEvent.class;
		}
	}
	
	
	/**
	 * Depth-first walk whose hasNext also checks the listener, so cancelling stops the visit
	 * before the next element.
	 */
	private static class LimitedIterator extends DepthFirstIterator {
		private PreflightListener filter;

		/**
		 * Iterator that stops once the preflight listener reports a cancel.
		 * 
		 * @param g the elements to visit.
		 * @param c the listener that is asked whether processing was cancelled.
		 */
		public LimitedIterator(Iterable<Element2> g, PreflightListener c) {
			super(g);
			filter = c;
		}
		
		/**
		 * Returns true if there is more content to visit and processing was not cancelled.
		 */
		@Override
		public boolean hasNext() {
			// Checked before every element, so a cancel takes effect between elements, never
			// partway through one.
			if (filter.isCancelled())
				return false;
			else
				return super.hasNext();
		}
	}
	
	
	/**
	 * 
	 * @param document the document holding content.
	 * @param src the source of templates, layers, marks and conversion steps.
	 * @param stopper a listener that can cancel processing; may be null.
	 */
	public ContentProcessor(Context2 document, ContentSource src, PreflightListener stopper){
		// Collect the event handlers from the templates.
		ContentScanner codeList = new ContentScanner();
		// Handlers must be collected before subscribing, because the loop over
		// codeList.getHandlers below relies on them.
		new ElementCollector(codeList).visitAll(src.getTemplates());
		
		// Subscribe the event handlers and hand over the marks.
		SimpleDispatcher det = new SimpleDispatcher();
		// Subscription order is document, layers, this processor, hooks, then template handlers;
		// marks are dispatched only after all are subscribed so each subscriber can receive them.
		det.subscribe(document.getDocument());
		for(Subscriber v : src.getLayers())
			det.subscribe(v);
		det.subscribe(this);
		det.subscribe(hookRegistry);
		for(Subscriber t : codeList.getHandlers())
			det.subscribe(t);
		for(Notifiable a : src.getMarks())
			det.dispatch(a);
		
		// Fields are assigned after the marks are dispatched, so any callback fired during
		// dispatch still sees them unset.
		this.document = document;
		contentTree = codeList;
		skipCheck = stopper;
		// Copied into this processor's list, so later changes to the source's collection are not
		// seen.
		finalizers.addAll(src.getProcessors());
	}

	
	/**
	 * Visits all content of the document, then runs the conversion steps.
	 * 
	 * @throws PDFException if the PDF content cannot be read.
	 * @throws ConformanceException if processing the content fails.
	 */
	public void runProcessing() throws PDFException, ConformanceException {
		// For this profile type, a header version of 2 or higher is lowered to 1.7.
		if (document.getDatabase() instanceof ProfileTag) {
			// The header is cast unchecked; a header of another type throws ClassCastException
			// here. Example: version 2.0 becomes 1.7, while 1.4 is left as is.
			com.solvalio.pdf.io2.DocumentParser parser = document.getDocument().pdfDocument; 
			if (parser.getMajorVersion() >= 2) {
				parser.setMajorVersion(1);
				parser.setMinorVersion(7);
			}
			
			DocumentUtils.initialize(document.getDocument().sourceDocument);
		}
		
		// Notify the registered listeners that processing starts.
		for(Notifiable r : listeners)
			r.handle(new ChangeEvent2() { /* empty */});

		// Visit all elements of the document.
		DepthFirstIterator san = null;
		// A null stopper means processing cannot be cancelled, so the plain iterator is used.
		if (skipCheck != null)
			san = new LimitedIterator(document.getElements(), skipCheck);
		else
			san = new DepthFirstIterator(document.getElements());
		while(san.hasNext())
			san.next().accept(contentTree);
		
		// Tell the hooks that the content has been visited.
		hookRegistry.dispatch(new ModelEvent() { public Context2 getModel() { return document; }});

		
		/*
		 * Process again as long as the document holds a further conversion
		 * model.
		 */
		Object cm = document.lookup(ConversionModel.defaults);
		// A conversion step may store a new model during a pass; the loop ends only when the
		// lookup returns something that is not a ConversionModel, such as null.
		while(cm instanceof ConversionModel) {
			// Clear the stored model so that it runs only once.
			document.store(ConversionModel.defaults, null);
			
			// Now, rerun content using the new model.
			ContentSource src = ((ContentSource) cm); 
			
			// Collect the event handlers from the templates.
			ContentScanner codeList = new ContentScanner();
			new ElementCollector(codeList).visitAll(src.getTemplates());
			
			// Subscribe the event handlers and hand over the marks.
			SimpleDispatcher det = new SimpleDispatcher();

			// Outlines are recreated before the document is subscribed again for the new pass.
			document.getDocument().resetListeners();
			det.subscribe(document.getDocument());
			for(Subscriber v : src.getLayers())
				det.subscribe(v);
			det.subscribe(this);
			// Listeners from the previous pass are dropped so hooks do not receive the model event
			// twice.
			hookRegistry.clearListeners();
			det.subscribe(hookRegistry);
			for(Subscriber t : codeList.getHandlers())
				det.subscribe(t);
			for(Notifiable a : src.getMarks())
				det.dispatch(a);
			// Replaced only after marks are dispatched, so the visit below uses the new pass's
			// handlers.
			contentTree = codeList;
			
			// Visit the elements again with the new handlers.
			DepthFirstIterator piter;
			if (skipCheck != null)
				piter = new LimitedIterator(document.getElements(), skipCheck);
			else
				piter = new DepthFirstIterator(document.getElements());

			while(piter.hasNext())
				piter.next().accept(contentTree);
			
			
			// Sent once per extra pass, after that pass's visit, matching the event sent after the
			// first visit.
			hookRegistry.dispatch(new ModelEvent() { public Context2 getModel() { return document; }});
			
			// See whether another model was stored.
			cm = (document.lookup(ConversionModel.defaults)); 
		}
		
		
		// Run the conversion steps collected from the source.
		for(ConversionStep r : finalizers)
			r.execute();
	}
	
	/**
	 * Registers a listener that is notified when processing starts.
	 * 
	 * @param d the listener.
	 */
	@Override
	public void addListener(Notifiable d) {
		listeners.add(d);
	}

	/**
	 * Removes a listener.
	 * 
	 * @param d the listener.
	 */
	@Override
	public void removeListener(Notifiable d) {
		listeners.remove(d);
	}

	/*
	 * Listens for ChangeEvent2 events.
	 */
	@Override
	public Class<ChangeEvent2> getEventType() {
		return ChangeEvent2.class;
	}

	
}
