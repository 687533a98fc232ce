package com.solvalio.pdf.view;

/**
 * Observes the display state of a ContentEditor: the overlay (compare) dialog opening and closing,
 * a switch to another view mode, and the commit of the pages edited in a child editor.
 */
public interface ViewListener {

	/** The overlay dialog was opened. */
	void dialogOpened();

	/** The overlay dialog was closed. */
	void dialogClosed();

	/** The view mode changed (for example to the side-by-side child editor). */
	void modeChanged();

	/** The changes of the child editor were committed. */
	void changesCommitted();
}
