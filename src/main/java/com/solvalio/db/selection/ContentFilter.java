/*
 * Declares a filter that accepts or rejects a Context2 target and a ColorConverter source, with a
 * shared NONE sentinel.
 */
package com.solvalio.db.selection;

import com.solvalio.db.font.CacheMarker;
import com.solvalio.db.font.EntryMarker;
import com.solvalio.pdf.PDFException;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.tb.content.Context2;

public interface ContentFilter extends CacheMarker {

	Sentinel NONE = new Sentinel();
	class Sentinel implements EntryMarker {
		/**
		 * The private constructor means only code inside ContentFilter can create an instance, and
		 * here only NONE is created.
		 */
		private Sentinel() {}
	}

	boolean acceptsTarget(Context2 key) throws PDFException;
	boolean acceptsSource(ColorConverter other);

}
