package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.ContentStreamWriter;

/**
 * A single content stream operator that can be rendered through a ContentProcessor and written
 * back as PDF syntax.
 */
public interface ContentOperator {
	/**
	 Applies this operator on the specified <code>ContentProcessor</code>.
	 @param contentProcessor A <code>ContentProcessor</code> to which this operator
	 is applied.
	 */
	void apply(ContentProcessor contentProcessor);

	/**
	 Generates corresponding data and appends it to a <code>ContentStreamWriter</code>.
	 @param contentStreamWriter The writer to append to.
	 */
	void writeTo(ContentStreamWriter contentStreamWriter);

	/**
	 * Copies are shallow in most implementations: arrays and shapes are shared with the original.
	 */
	ContentOperator copy();

	String getName();

}
