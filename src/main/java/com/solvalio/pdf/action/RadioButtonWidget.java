/*
 * Radio button form widget: its label is the button's state, and it counts as selected when the
 * widget's appearance state equals that label. Space or Enter selects it through the field action
 * handler only when it is not already selected, so a key press never turns it off, and mouse
 * clicks change nothing. applyState acts only for true, writing the label as the radio group's
 * value; a PDFException is printed only in debug mode.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.RadioButtonField;
import com.solvalio.pdf.form.field.RadioButtonGroup;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class RadioButtonWidget extends AnnotationFlags {
	
	private static final long VERSION_ID = -5618806238146171321L;
	
	public RadioButtonWidget(FieldWidget annotation, Point2D origin, ActionVisitor pane) {
		super(annotation, origin, pane);

		// Export value of this radio button
		setLabel(((RadioButtonField) annotation).getState());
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
		if (!isChecked()) {
			getFieldActionHandler().setFlag(this, true);
		}
	}

	@Override
	public boolean isChecked() {
		return StringUtil.areEqual(getWidgetModel().getAppearanceState(), getLabel());
	}
	
	@Override
	public void applyState(boolean checked) {
		if (checked) {
			try {
				((RadioButtonGroup) getWidgetModel().getField()).setValue(getLabel());
			} catch (PDFException e) {
				if (LicenseValidator.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks do not change the selection here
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
