/*
 * Flags link annotations whose dictionary has no Contents entry. Each WidgetNode is visited, and
 * only those whose widget is a LinkAnnotation are tested. Failures go through
 * AnnotationFailureBase.reportFailure, and the class is used through its shared instance.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.parser.ConformanceException;

public class LinkAltTextCheck extends AnnotationFailureBase {
	private static LinkAltTextCheck INSTANCE = new LinkAltTextCheck();

	public static LinkAltTextCheck getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void visit(WidgetNode an) throws PDFException, ConformanceException {
		if (an.getWidget() instanceof LinkAnnotation){
			PdfObject contents = an.getWidget().getDictionary().getResolved("Contents");
			// Only a missing Contents value fails. A Contents entry that exists passes whatever
			// its text, even an empty string.
			if (contents == null)
				reportFailure("link annotation does not include an alternate description in the Contents Key.", an);
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A link annotation does not include an alternate description in the Contents Key.";
	}

	@Override
	public String getTitle() {
		return "Matterhorn Failure Condition 28-012";
	}

}
