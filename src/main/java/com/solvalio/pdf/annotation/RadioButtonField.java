/*
 * Radio-button widget of a RadioButtonGroup field whose on/off appearance follows the group value.
 * updateState compares that value with this widget's own state, and applyState delegates to it. In
 * round mode buildBoxOperators draws a filled, bevelled and stroked circle; in APPEARANCE_OFF mode
 * it defers to the check box drawing. updateMode picks the mode by scanning the existing Off
 * appearance for curves. createWidget builds a new widget dictionary with default border,
 * background and font, and describe exports the field with its on value.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.RadioButtonSupport;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.action.RadioButtonWidget;
import com.solvalio.pdf.content.operator.ColorOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.DashOperator;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.StrokeStyle;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.field.RadioButtonGroup;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

public class RadioButtonField extends CheckBoxWidget implements RadioButtonSupport {
	/**
	 * APPEARANCE_OFF makes buildBoxOperators use the CheckBoxWidget drawing; any other value draws
	 * a circle.
	 */
	public static final int APPEARANCE_ON = 0;
	public static final int APPEARANCE_OFF = 1;
	/**
	 * Starts in round mode until setMode or updateMode changes it.
	 */
	private int mode = APPEARANCE_ON;
	
	public RadioButtonField(double pageHeight, FormField field, PageResourceManager resourceManager) {
		super(pageHeight, field, resourceManager);
	}

	@Override
	public JComponent createComponent(Point2D pageLoc, ActionVisitor visitor) {
		return new RadioButtonWidget(this, pageLoc, visitor);
	}

	@Override
	public void updateState() {
		String val = getRadioButtonGroup().getValue();
		
		// The widget shows its own state only when the group value equals it; a null group value
		// always gives Off.
		if (val == null || !StringUtil.isEqual(val, getState())) {
			setAppearanceState("Off");
		} else {
			setAppearanceState(val);
		}
		
		// No repaint happens before a component has been created.
		if (getComponent() != null)
			getComponent().repaint();
	}

	/**
	 * The group's value is applied to this widget (FormField.refreshWidgets) as its state.
	 */
	@Override
	public void applyState() {
		updateState();
	}

	public RadioButtonGroup getRadioButtonGroup() {
		// The field must be a RadioButtonGroup, or the cast throws ClassCastException.
		return (RadioButtonGroup) field;
	}

	@Override
	public String getCaption() {
		// A missing caption defaults to "l", the same value setCaption treats as the
		// default.
		if (caption == null)
			caption = "l";
		return caption;
	}

	@Override
	public void setCaption(String appearanceState) {
		// Only a changed caption is stored. The default "l" removes CA from the MK dictionary, and
		// any other caption is written there as a string.
		if (!StringUtil.isEqual(appearanceState, caption)) {
			caption = appearanceState;

			if (!StringUtil.isEqual(caption, "l"))
				setMKEntry("CA", new PdfString(appearanceState));
			else
				setMKEntry("CA", (PdfObject) null);
		}
	}

	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	public void setLineStyle(char lineStyle) {
		// 'U' is replaced with 'S' before the superclass stores it.
		if (lineStyle == 'U')
			lineStyle = 'S';
		
		super.setLineStyle(lineStyle);
	}

	@Override
	protected String defaultOnState() {
		// Numbered from the field's current widget count. For example, with two widgets the new
		// state is "Choice3".
		return "Choice" + (getField().getWidgets().size() + 1);
	}

	@Override
	protected Vector<ContentOperator> buildBoxOperators(double w, double h, boolean rollover) throws PDFException {
		if (mode == APPEARANCE_OFF)
			return super.buildBoxOperators(w, h, rollover);
		
		Vector<ContentOperator> operators = new Vector<ContentOperator>();
		
		double x = 0, y = 0;
		// The circle fits a square of side min(w,h), centred along the longer side. For example,
		// w=20 and h=12 give wh=12, x=4 and y=0.
		double wh = Math.min(h, w);

		if (h < w) {
			x = (w - h) / 2.0;
		} else {
			y = (h - w) / 2.0;
		}

		Arc2D.Double area;
		// The fill is drawn only with a background colour or on rollover; rollover without a
		// background uses white.
		if (getBackgroundColor() != null || rollover) {
			Color color = getBackgroundColor() == null ? Color.white : getBackgroundColor();
			
			// Rollover darkens the fill except for the 'B' and 'U' line styles.
			if (rollover && getLineStyle() != 'B' && getLineStyle() != 'U') {
				color = color.darker();
			}
			
			operators.add(ColorOperator.fillColor(color.getRGB()));
			// A 360-degree CHORD arc is a closed full circle, so it can be filled.
			area = new Arc2D.Double(x, y, wh, wh, 0, 360, Arc2D.CHORD);
			operators.add(new PathPaintOperator(area, PathPaintMode.FILL_NON_ZERO, null));
		}
		
		// Draw the border
		if (getBorderWidth() > 0) {
			// The width is emitted only when it differs from 1, the PDF default line width.
			if (getBorderWidth() != 1.0) {
				operators.add(new StrokeStyle((float) getBorderWidth()));
			}
			
			// Add bevel
			if (getLineStyle() == 'B' || getLineStyle() == 'I') {
				boolean beveled = getLineStyle() == 'B';
				Color color1 = beveled ? Color.white : Color.gray;
				
				if (rollover) {
					color1 = getBackgroundColor() == null ? Color.gray.brighter() : getBackgroundColor().darker();
					color1 = beveled ? color1 : Color.black;
				}
				
				Color color2 = beveled && getBackgroundColor() != null ? getBackgroundColor().darker() : Color.gray.brighter();
				
				if (rollover) {
					color2 = Color.white;
				}
				
				// Two half circles inset by 1.5 border widths form the bevel: one spans 135 to 315
				// degrees, the other 315 to 135. Each gets its own colour for a raised ('B') or
				// inset ('I') look.
				Arc2D.Double upperArc = new Arc2D.Double(x + 1.5 * getBorderWidth(), y + 1.5 * getBorderWidth(), wh - 3 * getBorderWidth(), wh - 3 * getBorderWidth(), 135, 180, Arc2D.OPEN);
				Arc2D.Double lowerArc = new Arc2D.Double(x + 1.5 * getBorderWidth(), y + 1.5 * getBorderWidth(), wh - 3 * getBorderWidth(), wh - 3 * getBorderWidth(), 315, 180, Arc2D.OPEN);

				operators.add(ColorOperator.strokeColor(color1.getRGB()));
				operators.add(new PathPaintOperator(upperArc, PathPaintMode.STROKE, null));
				operators.add(ColorOperator.strokeColor(color2.getRGB()));
				operators.add(new PathPaintOperator(lowerArc, PathPaintMode.STROKE, null));
			}
			
			// Add border stroke
			if (getBorderColor() != null) {
				operators.add(ColorOperator.strokeColor(getBorderColor().getRGB()));

				if (getLineStyle() == 'D') {
					// A default dash of 3 units is stored back with setDashPattern, so later
					// builds reuse it.
					if (getDashPattern() == null) {
						float[] dashPattern = new float[] { 3.0f };
						setDashPattern(dashPattern);
					}

					operators.add(new DashOperator(getDashPattern(), 0.0f));

				}
				
				// The stroke is inset by half the border width so it stays inside the square. For
				// example, border 2 and wh 12 give a circle of diameter 10 starting at x+1.
				double bw = getBorderWidth() / 2.0;

				area = new Arc2D.Double(x + bw, y + bw, wh - 2 * bw, wh - 2 * bw, 0, 360, Arc2D.CHORD);
				operators.add(new PathPaintOperator(area, PathPaintMode.STROKE, null));
			}
		}
		
		return operators;
	}
	
	public void updateMode() {
		// Uses the Off entry when the normal appearance is a state table, or the single normal
		// appearance otherwise. If there is no appearance or no Off stream, the mode is left
		// unchanged.
		AnnotationMaps asp = getAppearance();
		if (asp != null) {
			FormXObject checkBoxOff = (FormXObject) (asp.getNormal() instanceof Hashtable ? ((Hashtable<?,?>) asp.getNormal()).get("Off") : asp.getNormal());
			if (checkBoxOff != null) {
				List<ContentOperator> operators = checkBoxOff.getOperators();
				
				for (int i = 0; i < operators.size(); i++) {
					if (!(operators.get(i) instanceof PathPaintOperator))
						continue;
					
					PathIterator pi = ((PathPaintOperator) operators.get(i)).getShape().getPathIterator(null);
					
					while (!pi.isDone()) {
						// Only the segment type is needed, so the coordinate buffer is discarded.
						int seg = pi.currentSegment(new double[6]);
						if (seg == PathIterator.SEG_CUBICTO || seg == PathIterator.SEG_QUADTO) {
							mode = APPEARANCE_ON;
							return;
						}
						pi.next();
					}
				}
				
				// Reached only when no path operator holds a cubic or quadratic segment.
				mode = APPEARANCE_OFF;
			}
		}
		
	}
	
	@Override
    public String defaultSubject() {
        return Messages.bundle.getString("RadioButton");
	}

	public static FieldWidget createWidget(AcroForm acroForm, FormField field, Rectangle2D bounds, double scale, int flags) throws PDFException {
		
		// MK gets a black border (gray 0) and a white background (gray 1). The default appearance
		// uses ZapfDingbats at size 0 (automatic size in PDF), the appearance state starts Off,
		// and the border is inset with width 1.
		PdfDictionary wdict = new PdfDictionary();
		PdfDictionary mk = new PdfDictionary();
		PdfArray bc = new PdfArray();
		bc.add(new PdfNumber(0.0));
		mk.putEntry("BC", bc);
		PdfArray bg = new PdfArray();
		bg.add(new PdfNumber(1.0));
		mk.putEntry("BG", bg);

		FormField.initWidgetDict(wdict, null, null, bounds, scale, mk, flags, "/ZapfDingbats 0 Tf 0 g");
		wdict.putEntry("AS", new PdfName("Off"));
		PdfDictionary bs = new PdfDictionary();
		bs.putEntry("S", new PdfName("I"));
		bs.putEntry("W", new PdfNumber2(1));
		wdict.putEntry("BS", bs);
	
		return FieldWidget.createWidget(field, wdict, acroForm.getPdfDocument(), null, acroForm.getResources(), 0, 0);
	}
	
	@Override
	public Attributes2 describe() throws PDFException {
		Attributes2 radioField = super.describe();
		radioField.put("type", "radiobutton");
		String state = null;
		
        // With an Opt entry, the state is read as an index into the options. For example, state
        // "1" exports the second option.
        if (((RadioButtonGroup) getField()).getDict().getResolved("Opt") != null) {
            state = ((RadioButtonGroup) getField()).getOptions().get(StringUtil.toInt((Object) getState()));
        } else {
            state = getState();
        }
		
		radioField.put("onvalue", state);
		return radioField;
	}
}
