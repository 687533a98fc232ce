/*
 * Base for Context2 decorators. Every method forwards unchanged to the wrapped context, so
 * subclasses such as CanvasContext and CanvasWrapper share the document, cache, dirty flag and
 * counts with what they wrap. Subclasses override only what they add.
 */
package com.solvalio.tb.content;

import com.solvalio.db.compliance.Profile;
import com.solvalio.db.font.CacheMarker;
import com.solvalio.db.font.EntryMarker;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounts;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

public abstract class ContextWrapper implements Context2 {

	/**
	 * Private, so a subclass needing a wider delegate type keeps its own reference.
	 */
	private Context2 delegate;

	public ContextWrapper(Context2 delegate) {
		this.delegate = delegate;
	}

	@Override
	public Iterable<Element2> getElements() {
		return this.delegate.getElements();
	}

	@Override
	public PdfaDocument getDocument() {
		return this.delegate.getDocument();
	}

	@Override
	public Profile getDatabase() {
		return this.delegate.getDatabase();
	}

	@Override
	public ErrorHandler getOptions() {
		return this.delegate.getOptions();
	}

	@Override
	public boolean isDirty() {
		return this.delegate.isDirty();
	}

	@Override
	public void setDirty(boolean dirty) {
		this.delegate.setDirty(dirty);
	}

	@Override
	public CacheMarker lookup(EntryMarker key) {
		return this.delegate.lookup(key);
	}

	@Override
	public void store(EntryMarker key, CacheMarker value) {
		this.delegate.store(key, value);
	}

	@Override
	public ColorSpaceCounts getResources() {
		return this.delegate.getResources();
	}

}
