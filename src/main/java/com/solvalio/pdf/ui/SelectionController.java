/*
 * Passes page selection events to a SelectionHandler that is built on the first attachPage call,
 * using the viewer and renderer given at construction. Until then every other call does nothing
 * and isActive reports false. Highlight, select, drag and finish are passed on only while the
 * handler reports itself active.
 */
package com.solvalio.pdf.ui;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rendering.watermark.PageRenderer;

public class SelectionController {
	
	private final PdfViewerPanel viewer;
	private final PageRenderer settings;
	private SelectionHandler handler;

	public SelectionController(PdfViewerPanel viewer, PageRenderer settings) {
		this.viewer = viewer;
		this.settings = settings;
	}
	
	public void attachPage(PageView pv) {
		if (handler == null) {
			// Built once and then reused, so every attached page shares this one handler.
			handler = new SelectionHandler(viewer, settings);
		}
		handler.attachPage(pv);
	}
	
	public void detachPage(PageView pv) {
		if (handler != null) {
			handler.detachPage(pv);
		}
	}
	
	public void setActive(boolean active) {
		if (handler != null) {
			handler.setActive(active);
		}
	}
	
	public boolean isActive() {
		if (handler != null) {
			return handler.isActive();
		}
		return false;
	}
	
	public void reset() {
		if (handler != null) {
			handler.reset();
		}
	}
	
	public void highlightPage(PageView pv) {
		if (isActive()) {
			handler.highlightPage(pv);
		}
	}

	public void selectPage(PageView pv) {
		if (isActive()) {
			handler.selectPage(pv);
		}
	}
	
	public void dragPage(PageView pv) {
		if (isActive()) {
			handler.dragPage(pv);
		}
	}

	public void finish() {
		if (isActive()) {
			handler.finish();
		}
	}
}
