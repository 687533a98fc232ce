/*
 * Flags link annotations whose structure element has a standard type other than Link. Each visited
 * WidgetNode is tested when its widget is a LinkAnnotation, using getStructElement from the base
 * class. The single instance is shared through getInstance.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;

public class LinkNestingCheck extends AnnotationFailureBase{
	private static LinkNestingCheck INSTANCE = new LinkNestingCheck();

	public static LinkNestingCheck getInstance(){
		return INSTANCE;
	}
	
	@Override
	public void visit(WidgetNode an) throws PDFException, ConformanceException {
		if (an.getWidget() instanceof LinkAnnotation){
			StructNode se = getStructElement(an);
			// When no structure element is found nothing is reported. Comparing the standard type
			// rather than the raw tag lets role-mapped tags that resolve to Link pass.
			if (se != null && !"Link".equals(se.getStandardType()))
				reportFailure("Link annotation is not nested within a Link tag.", an);
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A link annotation is not nested within a Link tag.";
	}

	@Override
	public String getTitle() {
		return "Matterhorn Failure Condition 28-011";
	}
}
