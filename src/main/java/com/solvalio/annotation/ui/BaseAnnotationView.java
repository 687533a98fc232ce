package com.solvalio.annotation.ui;

import java.awt.Window;
import java.awt.geom.Point2D;

import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.PopupEditor;
import com.solvalio.pdf.action.TextAwareAnnotation;
import com.solvalio.viewer.PdfViewerPanel;

/**
 * Base annotation view. Has generic behavior for the views.
 *
 */
public abstract class BaseAnnotationView extends TextAwareAnnotation implements DialogOpener, Refreshable {
	private PdfViewerPanel settings = null;
	/**
	 * Set by onChanged and used by the two-argument showDialog as bShowProperties.
	 */
	private	boolean showPropertiesFlag = false;

	/**
	 * base constructor
	 * @param annotation annotation this view reflects
	 * @param pt point where the annotation starts
	 * @param viewerPanel panel this annotation is added to
	 */
	public BaseAnnotationView(PdfAnnotation annotation, Point2D pt, PdfViewerPanel viewerPanel) {
		super(annotation, pt, viewerPanel);
		this.settings = viewerPanel;
	}

	@Override
	protected PopupEditor createPopup() {
		// The popup editor is a properties dialog bound to this view and to the viewer panel given
		// at construction.
		return new PropertiesDialog(annotation, this, true, settings);
	}

	/**
	 * Shows the annotation style/properties dialog, using the stored show-properties flag.
	 *
	 * @param owner Parent component for the dialog
	 * @param bModal whether the dialog is modal
	 *
	 * @return the dialog result
	 */
	public int showDialog(Window owner, boolean bModal){
		// Whether the properties part shows depends on the last onChanged call. It is false until
		// that is called.
		return open(owner, bModal, showPropertiesFlag);
	}

	@Override
	public void onChanged(boolean bShowProperties) {
		showPropertiesFlag = bShowProperties;

	}

}
