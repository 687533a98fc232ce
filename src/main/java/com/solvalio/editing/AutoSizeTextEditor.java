/*
 * Grows a text annotation's rectangle while it is being edited so that all of its text stays
 * visible. On each document change, onDocumentChanged compares the text's preferred extent with
 * the extent the annotation shows on screen, both in page units. If the text overflows, it
 * enlarges the annotation along the text direction, refreshes the widget offsets and calls the
 * inherited updateBounds to re-fit the editor.
 */
package com.solvalio.editing;

import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class AutoSizeTextEditor extends TextAnnotationEditor {

	public AutoSizeTextEditor(AbstractWidget control) {
		super(control);
	}
	
	@Override
	public void onDocumentChanged() {
		double zoom = getEditorState().getZoom();
		double textHeight = 0.0;
		double textVisibleHeight = 0.0;
		
		// Must rotate the page to match the text rotation
		int textRotation = StringUtil.normalizeAngle(getAnnotation().getRotation() + getEditorState().getPage().getPageRotation()
				+ getEditorState().getViewer().getViewRotation());
		// The total turn adds the annotation, page and view rotations. At 0 or 180 degrees the
		// lines stack down the screen, so height is measured; at 90 or 270 they stack sideways, so
		// width is used. Dividing by zoom turns pixels into page units.
		if (textRotation % 180 == 0) {
			textHeight = getPreferredSize().getHeight() / zoom;
			textVisibleHeight = getTransformedBounds().getHeight() / zoom;
		} else {
			textHeight = getPreferredSize().getWidth() / zoom;
			textVisibleHeight = getTransformedBounds().getWidth() / zoom;
		}

		// Space taken by one border edge, counted on both sides below. For example, border width 1
		// and intensity 0.5 give 2 + 2 = 4 units.
		double border = 2.0 * getAnnotation().getBorderWidth() + getAnnotation().getBorderIntensity() * 4.0;

		Rectangle2D bounds = getAnnotation().getRectangle();
		// Resizing happens only when the text plus both borders overflows the visible extent;
		// otherwise the rectangle is left as it is.
		if (textHeight + 2.0 * border > textVisibleHeight) {
			// There is not enough room to show all of the text. We must expand the bounds.
			double d = textHeight + (float) ((AbstractWidget) getEditorState()).getOffsetY() + 2.0 * border + getAnnotation().getTextPadding();
			// Find the new bounds
			
			// Must rotate the page to match the text rotation
			int rotation = StringUtil.normalizeAngle(getAnnotation().getRotation());
			double x;
			double y;
			double w;
			double h;
			// The annotation's own rotation picks the edge that grows. At 0 the height becomes d
			// and the origin stays. At 180, y moves back by the growth so the far edge stays put
			// (height 50 and d 80 give y - 30). At 270, x moves back by the width growth. At 90 or
			// any other angle only the width becomes d.
			if (rotation == 0) {
				x = bounds.getX();
				y = bounds.getY();
				w = bounds.getWidth();
				h = d;
			} else if (rotation == 180) {
				x = bounds.getX();
				y = (bounds.getY() - (d - bounds.getHeight()));
				w = bounds.getWidth();
				h = d;
			} else if (rotation == 270) {
				x = bounds.getX() - (d - bounds.getWidth());
				y = bounds.getY();
				w = d;
				h = bounds.getHeight();
			} else {
				x = bounds.getX();
				y = bounds.getY();
				w = d;
				h = bounds.getHeight();
			}		
			// The local shape starts at the origin. Offsets are refreshed after setBounds so that
			// updateBounds sees the new size.
			getAnnotation().setLocalShapeBounds(new Rectangle2D.Double(0, 0, w, h));
			getAnnotation().setBounds(x, y, w, h);
			((AbstractWidget) getEditorState()).updateOffsets();
			
			// Recenter the bounds for the new size.
			updateBounds();
		}
	}

	/**
	 * Screen area the annotation shows: its width and height placed at the widget offsets, mapped
	 * through the page transform and rounded outward to whole pixels.
	 */
	private Rectangle getTransformedBounds() {
		Rectangle2D.Double visRect = new Rectangle2D.Double(((AbstractWidget) getEditorState()).getOffsetX(),
				((AbstractWidget) getEditorState()).getOffsetY(), getAnnotation().getRectangle().getWidth(),
				getAnnotation().getRectangle().getHeight());
		return getEditorState().getPageTransform().createTransformedShape(visRect).getBounds2D().getBounds();
	}

	/**
	 * Runs from the TextAnnotationEditor constructor before this class's constructor body, so it
	 * may read only the annotation. The custom "text-valign" key carries the vertical alignment
	 * beside the standard style keys.
	 */
	@Override
	public SimpleAttributeSet createAttributes() {
		SimpleAttributeSet attrSet = new SimpleAttributeSet();
		Annotation annot = (Annotation) ((AbstractWidget) getEditorState()).getAnnotation();
		FontFamilyUtil font = annot.getFontInfo();
		StyleConstants.setFontFamily(attrSet, font.getFamily());
		XfaStyleUtil.setFontSize(attrSet, font.getSize());
		StyleConstants.setBold(attrSet, font.isBold());
		StyleConstants.setItalic(attrSet, font.isItalic());
		StyleConstants.setStrikeThrough(attrSet, annot.isStrikethrough());
		StyleConstants.setUnderline(attrSet, annot.isUnderline());
		StyleConstants.setForeground(attrSet, annot.getTextColor());
		StyleConstants.setAlignment(attrSet, annot.getAlignment());
		StyleConstants.setBidiLevel(attrSet, 0); // Turn off right-to-left
		attrSet.addAttribute("text-valign", annot.getVerticalAlignment());
		
		return attrSet;
	}
}
