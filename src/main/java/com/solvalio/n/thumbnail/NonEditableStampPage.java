/*
 * Grid page view for stamp pages that reports editing as not allowed. The page, viewer, two-page
 * flag and renderer pass unchanged to the base view.
 */
package com.solvalio.n.thumbnail;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.GridPageView;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.rendering.watermark.PageRenderer;

public class NonEditableStampPage extends GridPageView {
	public NonEditableStampPage(IPDFPage page, NotesViewer annotationViewer, boolean twoPageMode, PageRenderer thumbComponent) {
		super(page, annotationViewer, twoPageMode, thumbComponent);
	}

	@Override
	protected boolean allowsEditing() {
		return false;
	}

}
