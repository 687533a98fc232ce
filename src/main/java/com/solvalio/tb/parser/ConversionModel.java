/*
 * Holds three mutable lists (font entries, layers and marks) and serves them through the
 * ContentSource accessors, while reporting no processors. Callers get the live lists, so anything
 * added through a returned list or through setMarks is seen by every later reader.
 */
package com.solvalio.tb.parser;

import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.visitor.Visitable;
import com.solvalio.db.font.CacheMarker;
import com.solvalio.db.font.EntryMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ConversionModel implements ContentSource, CacheMarker {

	/**
	 * Shared, mutable static default options. The nested class's private constructor means only
	 * code inside ConversionModel can create instances.
	 */
	public static ConversionOptions defaults = new ConversionOptions();
	
	public final List<Visitable> fontEntries = new ArrayList<>();
	public final List<Subscriber> children = new ArrayList<>();
	public final List<Notifiable> listeners = new ArrayList<>();
	
	@Override
	public List<? extends Visitable> getTemplates() {
		return fontEntries ;
	}
	@Override
	public List<? extends Subscriber> getLayers() {
		return children;
	}
	@Override
	public List<? extends Notifiable> getMarks() {
		return listeners;
	}
	@Override
	public Collection<? extends ConversionStep> getProcessors() {
		return Collections.emptyList();
	}
	/**
	 * Appends to the existing marks instead of replacing them, so two calls keep both batches.
	 */
	@Override
	public void setMarks(List<Notifiable> results) {
		listeners.addAll(results);
	}
	
	public static class ConversionOptions implements EntryMarker{
		private ConversionOptions() {}
	}

}
