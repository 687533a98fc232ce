/*
 * Adapts one paint side, stroke or fill, of a text element held by a FormFieldAnnotation to
 * ObjectColorSpace. The model comes straight from the matching paint of the text state,
 * strokePaint for stroke. A Default space for that model's type replaces it when the resources
 * define one.
 */
package com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces;

import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.rb.command.Annotation;
import com.solvalio.tb.g.annotations2.BaseAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;

import java.util.Vector;

public class TextColorSpace implements ObjectColorSpace {

	private FormFieldAnnotation textObject;
	private boolean stroke;

	public TextColorSpace(FormFieldAnnotation textObject, boolean stroke) {
		this.textObject = textObject;
		this.stroke = stroke;
	}

	@Override
	public ColorModelBase getColorSpace() throws PDFException {
		TextElement text = textObject.getField();
		ColorModelBase colorModel = (stroke ? text.getState().strokePaint.color : text.getState().fillPaint.color).getColorDecoder();
		if (colorModel != null) {
			ColorConverter converter = new DefaultColorSpaces(textObject).getDefaultSpaceForType(colorModel.componentCount());

			if (converter != null) {
				return converter.getColorDecoder();
			}

		}
		return colorModel;

	}

	@Override
	public void reprocess() throws PDFException {
		TextElement text = textObject.getField();
		// The flag is true for the fill side. For example, stroke=true re-applies getStrokeColor
		// with false, so that colour is resolved again against the current resources.
		text.setFillOrStrokeColor(stroke ? text.getStrokeColor() : text.getFillColor(), !stroke, new Vector<Annotation>());

	}

	@Override
	public BaseAnnotation getObject() {
		return textObject;
	}

	@Override
	public void applyDefaultRgb() throws PDFException {
		new DefaultColorSpaces(textObject).setDefaultRgb();
	}

	public ColorConverter getResource() {
		TextElement text = textObject.getField();
		return stroke ? text.getState().strokePaint.color : text.getState().fillPaint.color;

	}

	public PdfObject getPdfObject() {
		TextElement text = textObject.getField();
		// The pattern object of the selected paint, read directly and not through the converter.
		return stroke ? text.getState().strokePaint.pattern : text.getState().fillPaint.pattern;
	}

}
