/*
 * Check box form widget: its label is the field's on state, and it counts as checked when the
 * widget's appearance state equals that label. Space or Enter calls activate, which asks the field
 * action handler to set the opposite flag. applyState writes the label, or "Off" when unchecked,
 * as the field value, and logs a PDFException instead of throwing it.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.CheckBoxField;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.form.field.ListField;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class CheckBoxWidget extends AnnotationFlags {
	
	private static final long VERSION_ID = -5618806238146171321L;
	
	public CheckBoxWidget(FieldWidget annotation, Point2D origin, ActionVisitor pane) {
		super(annotation, origin, pane);

		// The cast requires a CheckBoxField; its state becomes the label that isChecked compares
		// with.
		setLabel(((CheckBoxField) annotation).getState());
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) {
			activate();
			repaint();
			e.consume();
		}
	}
	
	@Override
	public void activate() {
		getFieldActionHandler().setFlag(this, !isChecked());
	}

	@Override
	public boolean isChecked() {
		return StringUtil.areEqual(getWidgetModel().getAppearanceState(), getLabel());
	}
	
	@Override
	public void applyState(boolean checked) {
		try {
			if (checked) {
				((ListField) getWidgetModel().getField())
					.setValue(getLabel());
			} else {
				((ListField) getWidgetModel().getField()).setValue("Off"); //$NON-NLS-1$
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		
	}

	@Override
	public void onActivate() {
	}

	@Override
	public JComponent createOverlay() {
		return null;
	}

	@Override
	public Object getValue() {
		return null;
	}
}
