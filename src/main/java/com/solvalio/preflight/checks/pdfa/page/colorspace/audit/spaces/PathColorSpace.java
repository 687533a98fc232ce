package com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces;

import com.solvalio.jb.f.path.PathElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.rb.command.Annotation;
import com.solvalio.tb.g.annotations2.BaseAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;

import java.util.Vector;

/**
 * Colour space of an image annotation's path stroke or fill, chosen by the stroke flag.
 */
public class PathColorSpace implements ObjectColorSpace {

	private ImageAnnotation pathObject;
	private boolean stroke;

	public PathColorSpace(ImageAnnotation pathObject, boolean stroke) {
		this.pathObject = pathObject;
		this.stroke = stroke;
	}

	@Override
	public ColorModelBase getColorSpace() throws PDFException {
		PathElement path = pathObject.getImage();
		// Reads only the paint side selected at construction. The state keeps the stroke space in
		// fillPaint and the fill space in strokePaint (see ColorSpaceOperator.applyTo).
		ColorModelBase colorModel = (stroke ? path.getState().fillPaint.color : path.getState().strokePaint.color).getColorDecoder();
		if (colorModel != null) {
			// A page default space of the same type takes precedence over the device space.
			ColorConverter converter = new DefaultColorSpaces(pathObject).getDefaultSpaceForType(colorModel.componentCount());

			if (converter != null) {
				return converter.getColorDecoder();
			}

		}
		return colorModel;

	}

	@Override
	public void reprocess() throws PDFException {
		PathElement path = pathObject.getImage();
		// Sets the current colour again so it is resolved against the current resources, on the
		// side getColorSpace reads: fillPaint holds the stroke colour, and the editor's "fill"
		// flag (true) selects that side, as getFillColor does.
		path.setFillOrStrokeColor(stroke ? path.getFillColor() : path.getStrokeColor(), stroke, new Vector<Annotation>());

	}

	@Override
	public BaseAnnotation getObject() {
		return pathObject;
	}

	@Override
	public void applyDefaultRgb() throws PDFException {
		new DefaultColorSpaces(pathObject).setDefaultRgb();
	}

	public ColorConverter getResource() {
		PathElement path = pathObject.getImage();
		return stroke ? path.getState().fillPaint.color : path.getState().strokePaint.color;

	}

	public PdfObject getPdfObject() {
		PathElement path = pathObject.getImage();
		return stroke ? path.getState().fillPaint.pattern : path.getState().strokePaint.pattern;
	}
}
