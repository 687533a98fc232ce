/*
 * ReducedPipeline with a UnicodeCheck over the given dictionaries. It is appended as the last
 * filter and, through addSetting, as the last step after the three default steps.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.pdfa.font.UnicodeCheck;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Set;

public class PaintSetPipeline extends ReducedPipeline {

	public PaintSetPipeline(Context2 context, ColorSpaceCounter colorSpaceFinder,
							Set<PdfDictionary> appearanceList) {
		super(context, colorSpaceFinder);

		UnicodeCheck replacer = new UnicodeCheck(appearanceList);
		filters.add(replacer);
		addSetting(replacer);
	}
}
