/*
 * Trailer whose dictionary holds only the Size entry that TrailerBase adds, set from the builder's
 * remaining item count. The constructor measures it at once, so getLength is fixed when
 * construction ends.
 */
package com.solvalio.sb.writer.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.sb.linear.hint.HintStreamBuilder;

import java.io.IOException;

/**
 * Trailer whose Size is the builder's remaining item count.
 *
 */
public class FullTrailer extends TrailerBase {

	public FullTrailer(HintStreamBuilder builder) throws IOException, PDFException {
		super(sizeOf(builder));
		measureTrailer();
	}
	
	private static int sizeOf(HintStreamBuilder builder) {
		return builder.countRemainingItems();
	}
}
