/*
 * Swaps a callout annotation's outer bounds, and its inner rectangle and inset array, with stored
 * values. Each call keeps what it replaced, so the same call serves both undo and redo.
 */
package com.solvalio.n.undo;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.AbstractWidget;

import java.awt.geom.Rectangle2D;

public class PageBoxEdit extends EditAction {
	private double[] pageArray = null;
	private Rectangle2D pageBox = null;

	public PageBoxEdit(PdfAnnotation annotation, Rectangle2D bounds, Rectangle2D pageBox, double[] pageArray, PdfViewerPanel viewer) {
		super(annotation, bounds, viewer);
		this.pageBox = pageBox;
		this.pageArray = pageArray;
	}

	protected void applyTransform() {
		Rectangle2D tmpBounds = (Rectangle2D) annotation.getBounds().clone();
		annotation.setBounds(bounds);
		bounds = tmpBounds;

		// Both values are cloned so that later changes made through the annotation don't alter the
		// saved copy.
		Rectangle2D t = (Rectangle2D) ((CalloutAnnotation) annotation).getRectBounds().clone();
		double[] tmpArray = ((CalloutAnnotation) annotation).getRectInsets().clone();
		((CalloutAnnotation) annotation).setPointsAndBounds(pageArray, pageBox);
		pageBox = t;
		pageArray = tmpArray;

		((AbstractWidget) annotation.getComponent()).updateOffsets();
		annotation.getComponent().repaint();

		notifyChanged();
	}
}
