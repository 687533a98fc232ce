/*
 * Extends the ConfiguredRegistry rule set with a UnicodeCheck over the given dictionaries. It is
 * registered both as a filter and through addSetting, so one instance fills both roles.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.pdfa.font.UnicodeCheck;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Set;

public class ColorSetPipeline extends ConfiguredRegistry {
	public ColorSetPipeline(Context2 options, ColorSpaceCounter colorSpaceFinder,  Set<PdfDictionary> patternList) {
		super(options, colorSpaceFinder);

		UnicodeCheck replacer = new UnicodeCheck(patternList);
		filters.add(replacer);
		addSetting(replacer);
	}
}
