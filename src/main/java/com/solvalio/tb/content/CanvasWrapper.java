/*
 * Base for Canvas decorators: every Canvas call is forwarded unchanged to the wrapped canvas, and
 * Context2 calls reach the same object through ContextWrapper.
 */
package com.solvalio.tb.content;

import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.tb.pdfua.Check;

public abstract class CanvasWrapper extends ContextWrapper implements Canvas {

	/**
	 * Kept separately because the superclass holds the delegate privately and only as Context2,
	 * which lacks the Canvas methods.
	 */
	private Canvas delegate;

	public CanvasWrapper(Canvas delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public void addText(Check kind, String name, boolean bln) {
		this.delegate.addText(kind, name, bln);
	}

	@Override
	public void addTextWithFlags(Check kind, String name, boolean bln1, boolean bln2) {
		this.delegate.addTextWithFlags(kind, name, bln1, bln2);
	}

	@Override
	public boolean isEditing() {
		return this.delegate.isEditing();
	}

	@Override
	public void commit() {
		this.delegate.commit();
	}

	@Override
	public void addItem(ColorModelBase kind) {
		this.delegate.addItem(kind);
	}

}
