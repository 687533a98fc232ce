/*
 * Flags form-field widgets whose structure element has a standard type other than Form. Each
 * visited WidgetNode whose widget is a FieldWidget is tested. Failures go through
 * AnnotationFailureBase.reportFailure, and one shared instance is used.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;

public class WidgetNestingCheck extends AnnotationFailureBase{
	private static WidgetNestingCheck INSTANCE = new WidgetNestingCheck();

	public static WidgetNestingCheck getInstance(){
		return INSTANCE;
	}
	
	@Override
	public void visit(WidgetNode an) throws PDFException, ConformanceException {
		if (an.getWidget() instanceof FieldWidget){
			StructNode se = getStructElement(an);
			// Widgets with no structure element found are skipped, and role-mapped tags count when
			// their standard type is Form.
			if (se != null && !"Form".equals(se.getStandardType()))
				reportFailure("Widget annotation is not nested within a Form tag.", an);
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A widget annotation is not nested within a Form tag.";
	}

	@Override
	public String getTitle() {
		return "Matterhorn Failure Condition 28-010";
	}

}
