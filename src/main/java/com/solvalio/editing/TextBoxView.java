/*
 * An in-place text editor for the text box of a callout annotation. updateBounds places the editor
 * over the text rectangle, scaled and turned by the view and page rotations. onDocumentChanged
 * makes the annotation bigger when the typed text no longer fits, then rebuilds its appearance and
 * moves the editor again. createAttributes gives the editor the annotation's font and text
 * settings, and changes are recorded as TextRectangleEdit commands.
 */
package com.solvalio.editing;

import com.solvalio.n.undo.AnnotationCommand;
import com.solvalio.n.undo.TextRectangleEdit;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TextBoxView extends TextAnnotationEditor {

	public TextBoxView(AbstractWidget component) {
		super(component);
	}

	/**
	 * Works only when the editor state is an AbstractWidget whose annotation is a
	 * CalloutAnnotation; any other type fails the casts.
	 */
	public CalloutAnnotation getTextObject() {
		return (CalloutAnnotation) ((AbstractWidget) getEditorState()).getAnnotation();
	}

	@Override
    public void paint(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// Antialiasing is switched off on the given Graphics before the superclass paints the
		// text.
		super.paint(g);
	}

	@Override
	public void updateBounds() {
		CalloutAnnotation pia = getTextObject();
		Rectangle2D body = pia.getBounds();
		Rectangle2D shape = pia.getTextBounds();
		AffineTransform at = AffineTransform.getScaleInstance(getEditorState().getEffectiveScale(), getEditorState().getEffectiveScale());
		// Because the translation is added after the scale, the margin is scaled too; with scale 2
		// and margin 3, a text x of 10 maps to 26.
		at.translate(getTextObject().getMargin(), getTextObject().getMargin());
		
		Rectangle bounds = at.createTransformedShape(shape).getBounds();
		
		// The total rotation is the view rotation, taken only when the annotation has a component,
		// plus the page rotation, normalized before the switch.
		int totalRotation = 0;
		int page_rotation = 0;
		AbstractWidget widget = (AbstractWidget) pia.getComponent();
		
		if(widget != null){
			totalRotation = widget.getDocumentModel().getViewRotation();
		}
		
		if (pia.getPage() != null) {
			page_rotation = pia.getPage().getPageRotation();
		}
		
		totalRotation += page_rotation;
		
		switch(StringUtil.normalizeAngle(totalRotation)){
		case 270:
			// At 270 the width and height swap, x takes the old y, and y is measured back from the
			// body width plus the margin.
			bounds = new Rectangle2D.Double(bounds.getY(), (body.getWidth() + getTextObject().getMargin()) * getEditorState().getEffectiveScale() - bounds.getWidth() - bounds.getX(), bounds.getHeight(), bounds.getWidth()).getBounds();
			break;
		case 90:
			bounds = new Rectangle2D.Double((body.getHeight() + getTextObject().getMargin()) * getEditorState().getEffectiveScale() - bounds.getHeight() - bounds.getY(), bounds.getX(), bounds.getHeight(), bounds.getWidth()).getBounds();
			break;
		case 180: 
			// At 180 both axes are mirrored; with a body width of 100, margin 0, scale 1, x 10 and
			// width 30, the new x is 100 − 30 − 10 = 60.
			bounds = new Rectangle2D.Double((body.getWidth() + getTextObject().getMargin()) * getEditorState().getEffectiveScale() - bounds.getWidth() - bounds.getX(), (body.getHeight() + getTextObject().getMargin()) * getEditorState().getEffectiveScale() - bounds.getHeight() - bounds.getY(), bounds.getWidth(), bounds.getHeight()).getBounds();
		}
		
		setLocation(bounds.x, bounds.y);
		setSize(bounds.getSize());		
	}

	@Override
    public void onDocumentChanged() {
		// Grow the annotation bounds when the text no longer fits
		double scale = getEditorState().getEffectiveScale();
		double height = 0;
		double y = 0;
		Rectangle2D cBounds = getTextObject().getBounds();
		if (StringUtil.normalizeAngle(getAnnotation().getRotation() + getEditorState().getPage().getPageRotation() + getEditorState().getDocumentModel().getViewRotation()) % 180 == 0) {
			// The preferred size is divided by the scale to get page units; the width is used when
			// the total rotation turns the text sideways.
			height = getPreferredSize().getHeight() / scale;
		} else {
			height = getPreferredSize().getWidth() / scale;
		}
		int rot = StringUtil.normalizeAngle(getAnnotation().getRotation());
		double boundsHeight = 0;
		// The box extent to compare against depends only on the annotation's own rotation.
		if (rot % 180 == 0) {
			boundsHeight = cBounds.getHeight();
		} else {
			boundsHeight = cBounds.getWidth();
		}
		
		// With text padding 2 and border width 1, the padding is 8, and 1.5 × 8 = 12 is kept as
		// room; text 50 high in a box 60 high gives 62 > 60, so the box grows.
		double paddingHeight = getAnnotation().getTextPadding() * 2 + (4 * getAnnotation().getBorderWidth());
		if ((height + paddingHeight * 1.5) > boundsHeight) {
			// The new extent adds the widget's y offset, the padding room and the margin to the
			// text height.
			height = height + (float) ((AbstractWidget) getEditorState()).getOffsetY() + paddingHeight * 1.5 + getAnnotation().getMargin();
			double newX = cBounds.getX();
			double newY = cBounds.getY();
			double newW = cBounds.getWidth();
			double newH = cBounds.getHeight();
			if (rot == 0) {
				newH = height;
			} else if (rot == 180) {
				// shift so the opposite edge stays in place
				newY = newY - (height - cBounds.getHeight());
				newH = height;
			} else if (rot == 270) {
				// shift so the opposite edge stays in place
				newX = newX - (height - cBounds.getWidth());
				newW = height;
			} else {
				// Any other angle, including 90, keeps the origin and widens the box.
				newW = height;
			}
			Rectangle2D oldBounds = getTextObject().getBounds();
			getTextObject().setBounds(new Rectangle2D.Double(newX, newY, newW, newH));
			// When the old height equals entry 5 of the rect insets, the growth is added to
			// entries 3 and 5 as well.
			if (oldBounds.getHeight() == getTextObject().getRectInsets()[5]) {
				double incVal = getTextObject().getBounds().getHeight() - oldBounds.getHeight();
				double[] matrix = getTextObject().getRectInsets();
				matrix[5] += incVal;
				matrix[3] += incVal;
				getTextObject().setRectInsets(matrix);
			}
			((AbstractWidget) getEditorState()).getAnnotation().recomputeAppearance();
			updateBounds();
		}
	
	}

	@Override
	public SimpleAttributeSet createAttributes() {
		SimpleAttributeSet set = new SimpleAttributeSet();
		Annotation anno = (Annotation) ((AbstractWidget) getEditorState()).getAnnotation();
		FontFamilyUtil font = anno.getFontInfo();
		
		StyleConstants.setFontFamily(set, font.getFamily());
		XfaStyleUtil.setFontSize(set, font.getFontSize());
		StyleConstants.setBold(set, font.isBold());
		StyleConstants.setItalic(set, font.isItalic());
		StyleConstants.setStrikeThrough(set, anno.isStrikethrough());
		StyleConstants.setUnderline(set, anno.isUnderline());
		StyleConstants.setForeground(set, anno.getTextColor());
        StyleConstants.setAlignment(set, anno.getFontStyle());
        // A bidi level of 0 sets the text to left-to-right.
        StyleConstants.setBidiLevel(set, 0);
        // The vertical alignment is stored under a custom attribute key, because StyleConstants
        // has no key for it.
        set.addAttribute("text-valign", anno.getAlignment());
        return set;
	}

	@Override
	protected AnnotationCommand createEditCommand(Annotation annotation, String oldText, String newText, Rectangle2D oldBounds) {
		return new TextRectangleEdit(annotation, oldText, newText, oldBounds);
	}

	@Override
	protected Rectangle2D getParentBounds() {
		// the text box on the page, as the TextRectangleEdit of the edit restores it
		Rectangle2D r = getTextObject().getRectBounds();
		// The text rectangle is taken relative to the annotation bounds, so its origin is moved by
		// the bounds origin while its size stays the same.
		return new Rectangle2D.Double(r.getX() + getTextObject().getBounds().getX(), r.getY() + getTextObject().getBounds().getY(), r.getWidth(), r.getHeight());
	}

}
