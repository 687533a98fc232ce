/*
 * Paints an annotation's appearance with antialiased, quality rendering hints, applying the
 * component transform and offset only around the appearance call, then draws the highlight when
 * active and the child components.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class AnnotationView extends TextAwareAnnotation {

	public AnnotationView(PdfAnnotation annot, Point2D docOffset, ActionVisitor visitor) {
		super(annot, docOffset, visitor);
	}

	/**
	 * Draws this annotation.
	 * @param g Graphics
	 */
	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		// Saving the caller's transform lets one setTransform call undo both the component
		// transform and the offset translation.
		AffineTransform at = g2d.getTransform();
		g2d.transform(getTransform());
		g2d.translate(offsetX, offsetY);
		
		//	Highlight appearances are skipped when the platform check applies
		if (!PlatformUtils.isSpecialEnvironment() || !StringUtil.equalsObjects((Object) annotation.defaultSubject(), (Object) "Highlight")) {
			annotation.paintAppearance(g2d);
		}
		
		// Restoring here means paintHighlight and paintChildren draw in the caller's coordinates,
		// not the appearance's.
		g2d.setTransform(at);
				
		if (isHighlighted()) {
			paintHighlight(g2d);
		}
		
		paintChildren(g);
	}
}
