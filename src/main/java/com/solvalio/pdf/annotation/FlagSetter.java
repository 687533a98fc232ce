package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AnnotationFlags;
import com.solvalio.pdf.action.WidgetComponent;

/**
 * Sets and clears flags on widgets and annotations.
 */
public class FlagSetter
{
	/**
	 * Clearing is setFlag with false.
	 */
	public void clearFlag( WidgetComponent cw ) throws PDFException
	{
		setFlag( cw, false);
	}
	
	public void setFlag( WidgetComponent cw, boolean select) throws PDFException
	{
		cw.onDeactivate( select);
	}
	
	/**
	 * Same as the widget form, for annotation flags, without a checked exception.
	 */
	public void setFlag( AnnotationFlags af, boolean select)
	{
		af.applyState(select);
	}

	/**
	 * Stores the edited value of the widget in its form field, running the field's actions.
	 */
	public void commitField( WidgetComponent cw ) throws PDFException
	{
		cw.onDeactivate(true);
	}
}
