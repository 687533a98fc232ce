/*
 * Shared base for the declared-language checks. It registers a subclass with the visitor as an
 * operator visitor, and it applies only when the provider's model equals the check. A failing text
 * item becomes a RectangleItem on the item's page, using the item's bounds, and is added to the
 * item's option results. Subclasses call reportFailure from visit.
 */
package com.solvalio.tb.k.matterhorn.naturallang;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

public abstract class NaturalLanguageCheckpointBase extends Check implements OperatorVisitor ,ComplianceCheck {

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
		}

	@Override
	public String getCheckpointName() {
		return "Matterhorn Checkpoint 11: Declared Natural Language";
		}
	protected void reportFailure(String msg, FormFieldAnnotation item) {
		addFailure(msg, item, false);
	}

	protected void addFailure(String msg, FormFieldAnnotation item, boolean hide) {
		item.getOptions().addResult(createFailure(msg, item, hide));
	}

	/**
	 * Unlike the annotation base, the item's bounds are used as given, with no coordinate flip.
	 */
	protected PageInfo createFailure(String msg, FormFieldAnnotation item, boolean hide) {
		return new RectangleItem(getCheckpointName(), msg, item.getPageInfo().getPageNumber(),
				item.getBounds(), hide, this);
	}

	@Override
	public boolean check(DocumentProvider provider) {
		return equals(provider.getModel());
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
