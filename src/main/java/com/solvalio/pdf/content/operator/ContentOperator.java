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
	default void apply(ContentProcessor contentProcessor) {
		execute(contentProcessor);
	}

	/** Other name of apply; an operator implements one of the two. */
	default void execute(ContentProcessor contentProcessor) {
		apply(contentProcessor);
	}

	/**
	 Generates corresponding data and appends it to a <code>ContentStreamWriter</code>.
	 @param contentStreamWriter The writer to append to.
	 */
	default void writeTo(ContentStreamWriter contentStreamWriter) {
		write(contentStreamWriter);
	}

	/** Other name of writeTo; an operator implements one of the two. */
	default void write(ContentStreamWriter contentStreamWriter) {
		writeTo(contentStreamWriter);
	}

	/**
	 * Copies are shallow in most implementations: arrays and shapes are shared with the original.
	 */
	ContentOperator copy();

	/**
	 * The operator keyword, such as "Tc"; other name of getOperatorName.
	 */
	default String getName() {
		return getOperatorName();
	}

	/**
	 * The operator keyword; by default the last token the operator writes.
	 */
	default String getOperatorName() {
		ContentStreamWriter w = new ContentStreamWriter();
		writeTo(w);
		String text;
		try {
			text = new String(w.getRawBytes()).trim();
		} catch (com.solvalio.pdf.PDFException e) {
			return null;
		}
		int sp = Math.max(text.lastIndexOf(' '), text.lastIndexOf('\n'));
		return sp >= 0 ? text.substring(sp + 1) : text;
	}

}
