package com.solvalio.pdf.io;

import com.solvalio.viewer.PdfViewerPanel;

import java.lang.ref.WeakReference;

import javax.swing.JComponent;

/**
 * A link from one viewer to another, kept as a client property under KEY (e.g. from the second
 * viewer of a comparison to the first one). The link is weak, so it does not keep a closed viewer
 * alive.
 */
public final class ViewerReference {

	/** The client property key under which a viewer keeps the reference. */
	public static final Object KEY = new Object();

	/**
	 * The reference is weak so that a closed viewer can be collected even while another viewer's
	 * client property still holds this object.
	 */
	private final WeakReference<PdfViewerPanel> viewer;

	private ViewerReference(PdfViewerPanel viewer) {
		this.viewer = new WeakReference<PdfViewerPanel>(viewer);
	}

	public static ViewerReference of(PdfViewerPanel viewer) {
		return new ViewerReference(viewer);
	}

	/** The viewer referred to, or null once it is gone. */
	public PdfViewerPanel get() {
		return viewer.get();
	}

	/** The viewer that the given component refers to through KEY, or null if there is none. */
	public static PdfViewerPanel getReferencedViewer(JComponent component) {
		Object ref = component == null ? null : component.getClientProperty(KEY);
		// Any value under KEY that is not a ViewerReference counts as no link. get() can also give
		// null once the viewer has been collected.
		return ref instanceof ViewerReference ? ((ViewerReference) ref).get() : null;
	}
}
