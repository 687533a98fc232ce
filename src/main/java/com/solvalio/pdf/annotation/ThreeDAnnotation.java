package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.ThreeDMarker;
import com.solvalio.pdf.icons.EditIcon;
import com.solvalio.pdf.icons.Icon2;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.font3.PageResourceManager;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class ThreeDAnnotation extends SimpleAnnotation implements ThreeDMarker {
	private Image image;
	private Color fillColor;
	private boolean showLighting;

	public ThreeDAnnotation(double dPageHeight, PageResourceManager resources) {
		super(dPageHeight, resources);
	}

	@Override
	public String defaultSubject() {
		return "3D";
	}

	@Override
	public String getPdfSubtype() {
		return "3D";
	}

	@Override
	protected void prepareAppearance(FormXObjectWriter a) throws PDFException {
		double pw = getFrame().getWidth();
		double ph = getFrame().getHeight();

		if (image != null) {
			int imgWidth = image.getWidth(null);
			int imgHeight = image.getHeight(null);
			// The image is drawn into a unit square scaled to the frame; it is skipped when either
			// size is zero or unknown (-1).
			if (pw > 0 && ph > 0 && imgWidth > 0 && imgHeight > 0) {
				a.transform(AffineTransform.getScaleInstance(pw, ph));
				a.drawImage(image, null);
			}
		} else {
			double linew = getStrokeWidth();
			double halfLineWidth = linew / 2.0;
			// As for squares, the stroke is inset by half its width so it stays inside the box.
			double w = Math.max(linew, getDrawBounds().getWidth() - linew);
			double h = Math.max(linew, getDrawBounds().getHeight() - linew);
			
			Rectangle2D.Double rect = new Rectangle2D.Double(halfLineWidth, halfLineWidth, w, h);
			
			a.setLineWidth((float)getStrokeWidth());
			a.setStrokeColor(getColor());
			a.setFillColor(fillColor);

			if (fillColor != null) {
				a.drawShape(rect);
			} else {
				a.strokeShape(rect);
			}

			if (showLighting) {
				Icon2 icon = new EditIcon(pw, ph);
				icon.setColor(getColor());
				icon.draw(a);
			}
		}
	}

	/**
	 * The annotation frame in local coordinates: origin 0,0 and the size of the bounds.
	 */
	private Rectangle2D getFrame() {
		return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
	}

	/**
	 * The box the border is drawn in: the appearance BBox when there is one, else the frame.
	 */
	private Rectangle2D getDrawBounds() {
		com.solvalio.rb.document.FormXObject form = getAppearanceForm();
		if (form != null && form.getBBox() != null) {
			return form.getBBox();
		}
		return getFrame();
	}

	public void setImage(Image image) {
		this.image = image;
	}

	@Override
	public void setBorderColor(Color c) {
		fillColor = c;
	}

	/**
	 * Brings the appearance (and its AP entry) in line with the properties just set, as
	 * Add3DDialog calls it after setting image, colours and the lighting icon.
	 */
	public void syncRotation() throws PDFException {
		invalidateAppearance();
		generateAppearance();
		setNeedsAppearance(false);
	}

	public boolean isShowLighting() {
		return showLighting;
	}

	public void setShowLighting(boolean showLighting) {
		this.showLighting = showLighting;
	}
}
