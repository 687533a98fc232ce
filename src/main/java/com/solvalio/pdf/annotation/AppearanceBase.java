/*
 * Base class for form-field widgets that draw their own appearance. A subclass such as
 * ListBoxWidget implements updateAppearance: it builds a list of content operators, starting from
 * createAppearanceGraphics, writes them into the dictionary, and then calls applyAppearance to
 * rebuild the annotation's appearance maps from that dictionary. createAppearanceGraphics emits
 * its operators in this order: an optional background fill, an optional two-tone frame for border
 * styles 'B' and 'I', and an optional stroked border whose shape depends on the style.
 * recomputeAppearance runs updateAppearance without passing its exceptions on.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.annotations.ReviewableMarkup;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.DashOperator;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.StrokeStyle;
import com.solvalio.pdf.form.field.ChoiceField;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.PageResourceManager;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public abstract class AppearanceBase extends FieldWidget implements ReviewableMarkup {

	public AppearanceBase(double dHeight, FormField fField, PageResourceManager resourceManager) {
		super(dHeight, fField, resourceManager);
	}

	public abstract void updateAppearance() throws PDFException;

	@Override
	public void recomputeAppearance() {
		try {
			updateAppearance();
		} catch (Exception x) {
		}
	}

	protected void applyAppearance() throws PDFException {
		try {
			// Builds new appearance maps from the current appearance dictionary. NeedAppearance is
			// cleared only after both the rebuild and refreshAppearance finish, because an
			// exception skips straight past setNeedsAppearance.
			AnnotationMaps newAP = CommentExport.buildAppearance(getAppearanceDictionary(), getResourceManager(), null);
			setAppearance(newAP);
			// adds the default font to the resources of the normal appearance stream
			refreshAppearance();
			setNeedsAppearance(false);
		} catch (Exception x) {
		}
	}

	/**
	 * Starts to fill the appearance graphics, including the fill color and border
	 * if appropriate.
	 */
	protected Vector<ContentOperator> createAppearanceGraphics(double width, double height) throws PDFException {
		Vector<ContentOperator> operators = new Vector<ContentOperator>();
		
		if (getFillColor() != null) {
			operators.add(ColorOperator3.createRgbFillFromInt(getFillColor().getRGB()));

			// The background covers the whole width-by-height box and is painted before any
			// border, so the border lands on top of it.
			PathPaintOperator ppo = new PathPaintOperator(new Rectangle2D.Double(0, 0, width, height),
					PathPaintMode.FILL_NON_ZERO, null);
			operators.add(ppo);
		}

		if (getBorderWidth() > 0) {
			if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
				// For 'B', the upper-left strips are white and the lower-right strips use the
				// darkened fill, or light gray when there is no fill. For 'I', gray and light gray
				// are used.
				boolean bElevated = getBorderStyle() == 'B';
				Color c1 = (bElevated ? Color.white : Color.gray);
				Color c2 = (bElevated && getFillColor() != null ? getFillColor().darker() : Color.gray.brighter());

				// gp is the L-shaped strip one to two border widths inside the left and top edges,
				// since PDF y grows upward. For example, with borderWidth 1 on a 100 x 20 box it
				// runs from (1,1) up to (1,19), across to (99,19), in to (98,18), back to (2,18)
				// and down to (2,2).
				GeneralPath gp = new GeneralPath();
				gp.moveTo((float) getBorderWidth(), (float) getBorderWidth());
				gp.lineTo((float) getBorderWidth(), (float) (height - getBorderWidth()));
				gp.lineTo((float) (width - getBorderWidth()), (float) (height - getBorderWidth()));
				gp.lineTo((float) (width - 2 * getBorderWidth()), (float) (height - 2 * getBorderWidth()));
				gp.lineTo((float) getBorderWidth() * 2, (float) (height - 2 * getBorderWidth()));
				gp.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				gp.closePath();

				// gp2 is the matching strip along the right and bottom edges. It shares the
				// diagonal corners at (bw,bw) and (w-bw,h-bw), so the two strips together frame
				// the box.
				GeneralPath gp2 = new GeneralPath();
				gp2.moveTo((float) (width - getBorderWidth()), (float) (height - getBorderWidth()));
				gp2.lineTo((float) (width - getBorderWidth()), (float) getBorderWidth());
				gp2.lineTo((float) getBorderWidth(), (float) getBorderWidth());
				gp2.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				gp2.lineTo((float) (width - 2 * getBorderWidth()), (float) getBorderWidth() * 2);
				gp2.lineTo((float) (width - 2 * getBorderWidth()), (float) (height - 2 * getBorderWidth()));
				gp2.closePath();

				operators.add(ColorOperator3.createRgbFillFromInt(c1.getRGB()));
				PathPaintOperator ppo = new PathPaintOperator(gp, PathPaintMode.FILL_NON_ZERO, null);
				operators.add(ppo);

				operators.add(ColorOperator3.createRgbFillFromInt(c2.getRGB()));
				ppo = new PathPaintOperator(gp2, PathPaintMode.FILL_NON_ZERO, null);
				operators.add(ppo);
			}

			if (getBorderColor() != null) {
				operators.add(ColorOperator3.createRgbStrokeFromInt(getBorderColor().getRGB()));

				// A width of 1 is the PDF default line width, so no width operator is written for
				// it.
				if (getBorderWidth() != 1) {
					operators.add(new StrokeStyle((float) getBorderWidth()));
				}
				if (getBorderStyle() == 'D') {
					// Style 'D' with no pattern gets a 3-unit on/off dash. setDashPattern also
					// stores that pattern on the widget, so later rebuilds reuse it.
					if (getDashPattern() == null) {
						setDashPattern(new float[] { 3 });
					}

					operators.add(new DashOperator(getDashPattern(), 0.0f));
				}

				Shape path;
				// The rectangle sits half a border width inside the edge so the whole stroke stays
				// within the box. For example, width 2 on a 100 x 20 box gives the rectangle
				// (1,1,98,18), whose stroke covers 0..2 and 98..100. Style 'U' instead strokes one
				// line along the bottom.
				if (getBorderStyle() == 'U') {
					path = new Line2D.Double(0, getBorderWidth() / 2, width, getBorderWidth() / 2);
				} else {
					path = new Rectangle2D.Double(getBorderWidth() / 2, getBorderWidth() / 2, width - getBorderWidth(),
							height - getBorderWidth());
				}

				operators.add(new PathPaintOperator(path, PathPaintMode.CLOSE_AND_STROKE, null));
			}
		}
		return operators;
	}

	@Override
	public void applyTextFormat(FontBase2 fb) {
		// The field's fireFlagsChanged is called only after the superclass has applied the new
		// font.
		super.applyTextFormat(fb);
		((ChoiceField) getField()).fireFlagsChanged();
	}
}
