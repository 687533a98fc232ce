/*
 * A form-field widget that draws nothing of its own: rebuildAppearance is a no-op, defaultSubject
 * gives null, and createComponent wraps the widget in a generic AnnotationComponent at the given
 * page point.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.font3.PageResourceManager;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class EmptyAnnotation extends FieldWidget {

	public EmptyAnnotation(double dPageHeight, FormField field, PageResourceManager resources) {
		super(dPageHeight, field, resources);
	}

	@Override
	public void rebuildAppearance() throws PDFException {
	}

	@Override
	public String defaultSubject() {
		return null;
	}

	@Override
	public JComponent createComponent(Point2D mouseInPage, ActionVisitor actionVisitor) {
		return new AnnotationComponent(this, mouseInPage, actionVisitor);
	}

}
