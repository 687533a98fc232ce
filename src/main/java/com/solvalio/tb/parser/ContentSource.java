package com.solvalio.tb.parser;

import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.visitor.Visitable;

import java.util.Collection;
import java.util.List;

/**
 * Source of templates, layers, marks and conversion steps for content
 * processing.
 */
public interface ContentSource{
	/**
	 * @return the templates held by this source.
	 */
	public List<? extends Visitable> getTemplates();

	/**
	 * @return the layers to subscribe to the dispatcher.
	 */
	public List<? extends Subscriber> getLayers();

	/**
	 * @return the marks to hand to the dispatcher.
	 */
	public List<? extends Notifiable> getMarks();
	
	/**
	 * @return the conversion steps to run after the content has been processed.
	 */
	public Collection<? extends ConversionStep> getProcessors();
	
	/**
	 * Sets the marks of this source.
	 * 
	 * @param r the marks.
	 */
	public void setMarks(List<Notifiable> r);
}
