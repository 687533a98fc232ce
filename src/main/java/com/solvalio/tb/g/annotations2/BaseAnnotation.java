/*
 * Shared base for the annotation nodes. It keeps the rectangle given at construction and turns
 * text passed in by a check into PageEntry results on the options' result list, each stamped with
 * the current page number and that rectangle. Subclasses supply accept and may replace the empty
 * child iterator.
 */
package com.solvalio.tb.g.annotations2;

import com.solvalio.tb.content.Element2;
import com.solvalio.tb.g.annotations.AnnotatedNodeBase;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.db.document.model.PageEntry;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public abstract class BaseAnnotation extends AnnotatedNodeBase implements Element2 {
	private Rectangle2D bounds;

	public BaseAnnotation(AnnotationContext root, Rectangle2D bounds) {
		super(root);
		this.bounds = bounds;
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * Leaf by default: Element2.EMPTY means visitors do not descend. FormFieldAnnotation and
	 * SignatureAnnotation override this to expose children.
	 */
	@Override
	public Iterator<Element2> iterator() {
		return Element2.EMPTY;
	}

	public boolean isEditable() {
		return false;
	}

	@Override
	public void addText(Check check, String text, boolean spellCheck) {
		getOptions().addResult(new PageEntry(check.getCheckpointName(), text, getPageInfo().getPageNumber(), bounds, spellCheck));
	}

	@Override
	public void addTextWithFlags(Check check, String text, boolean spellCheck, boolean writingMode) {
		getOptions().addResult(new PageEntry(check.getCheckpointName(), text, getPageInfo().getPageNumber(), bounds, spellCheck, writingMode));
	}

	/**
	 * Unlike addText, the caller's id becomes the entry name directly instead of a check's
	 * checkpoint name.
	 */
	public void addField(String id, String text, boolean unsoundedQuoteCheck) {
		getOptions().addResult(new PageEntry(id, text, getPageInfo().getPageNumber(), bounds, unsoundedQuoteCheck));
	}

}
