/*
 * Builds, stores and paints the appearance of a signature form field while the field is unsigned.
 * recomputeAppearance measures the rotated bounds and turns the fill color and border settings
 * into content operators. It writes them as the normal (N) stream of the AP entry in the
 * dictionary, then copies them into the cached form XObject or builds an appearance when none is
 * cached. paintAppearance draws that appearance clipped to the bounds and adds a dashed frame
 * while the Swing component has focus. getPage falls back to matching the P entry against the
 * document's pages.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.HighlightAnnotation;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.DashOperator;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.StrokeStyle;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.PageHelper;
import com.solvalio.xml.Attributes2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Widget of a signature form field. Draws the appearance of unsigned signature fields.
 */

public class SignatureField extends FieldWidget implements HighlightAnnotation {

	public static final String SIGNATURE_TYPE = "Sig";

	/**
	 * Creates the signature widget for the given form field.
	 * 
	 * @param pageHeight
	 * @param formField
	 * @param uRsrcMgr
	 */
	public SignatureField(double pageHeight, FormField formField, PageResourceManager uRsrcMgr) {
		super(pageHeight, formField, uRsrcMgr);

		// The widget uses the form field's dictionary as its own, so the AP and Rect entries
		// written below land in the field's dictionary.
		dictionary = formField.getDict();
	}

	@Override
	public JComponent createComponent(Point2D pntZoomRef, ActionVisitor actVis) {
		return new com.solvalio.pdf.action.SignatureWidget(this, pntZoomRef, actVis);
	}

	@Override
	public void rebuildAppearance() {

		// With the cached appearance cleared, storeOperators takes its else branch and builds a
		// new appearance from the AP entry that recomputeAppearance has just written, instead of
		// refilling the old operator list.
		appearance = null;
		recomputeAppearance();
	}

	@Override
	public void paintAppearance(Graphics2D g2dIn) {

		Shape shapeClip = g2dIn.getClip();

		// Width and height are rounded up for the integer clip, e.g. a width of 100.3 clips at
		// 101, so a partial last pixel column is still painted.
		g2dIn.clipRect(0, 0, (int) Math.ceil(bounds.width), (int) Math.ceil(bounds.height));

		if (getAppearance() != null) {
			super.paintAppearance(g2dIn);
		}

		if (getComponent() != null && getComponent().hasFocus()) {
			Graphics2D g2d = g2dIn;
			Stroke shapeStroke = g2d.getStroke();
			float focusDash[] = { 0.25f, 0.5f, 0.25f, 0.5f };
			Stroke focusStroke = new BasicStroke(0.25f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1.0f,
					focusDash, 0.0f);
			g2d.setStroke(focusStroke);
			g2d.setColor(getStrokeColor() != null ? getStrokeColor() : Color.black);
			// The focus frame lies 2 units outside the bounds on every side, so the clip is lifted
			// while it is drawn and the stroke and clip are restored right after.
			Rectangle2D.Double rect = new Rectangle2D.Double(-2, -2, bounds.width + 4, bounds.height + 4);

			Shape shapePrevClip = g2d.getClip();
			g2d.setClip(null);
			g2d.draw(rect);
			g2d.setStroke(shapeStroke);
			g2d.setClip(shapePrevClip);
		}

		// Restores the caller's clip so later painting is not limited to this widget's box.
		g2dIn.setClip(shapeClip);
	}

	/**
	 * Writes the Rect entry when the bounds are empty.
	 */
	@Override
	public void updatePageHeight(double pageHeight) {
		super.updatePageHeight(pageHeight);

		// Rect is written from the bounds only when x, y, width and height are all zero; any other
		// bounds leave the dictionary's Rect as it is.
		if (bounds != null && bounds.getX() == 0f && bounds.getY() == 0f && bounds.getWidth() == 0f && bounds.getHeight() == 0f) {
				dictionary.putEntry("Rect", PdfConversions.rectangleToPdfArray(bounds));
		}
	}

	@Override
	public void recomputeAppearance() {
		// Signed fields are skipped, so their existing appearance is never rebuilt here.
		if (!((SignatureWidget) getField()).isSigned()) {
			try {
				AffineTransformHolder transformHolder = StringUtil.rotationTransform(Math.toRadians(getRotation()),
						getBounds());
				// The absolute x and y of the rotated bounds serve as width and height;
				// writeAppearanceStream uses the same values for BBox, so the operators and the
				// box agree.
				Vector<ContentOperator> operators = createAppearanceOperators(Math.abs(transformHolder.bounds.getX()),
						Math.abs(transformHolder.bounds.getY()));

				if (dictionary != null) {

					writeAppearanceStream(dictionary, field.getForm().getDefaultResourcesDict(), operators);
				}
				storeOperators(operators);
			} catch (Exception e) {

			}
		}
	}

	private Vector<ContentOperator> createAppearanceOperators(double width, double height) throws PDFException {
		// Operators are painted in order: background fill over the whole box, then the bevel for
		// styles B and I, then the stroked border; a border width of 0 draws no border even with a
		// stroke color.
		Vector<ContentOperator> operators = new Vector<ContentOperator>();

		if (getFillColor() != null) {
			operators.add(ColorOperator3.createRgbFillFromInt(getFillColor().getRGB()));
			operators.add(new PathPaintOperator(new Rectangle2D.Double(0, 0, width, height), PathPaintMode.FILL_NON_ZERO,
					null));
		}

		if (getBorderWidth() > 0) {
			if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
				boolean bRaisedEffect = getBorderStyle() == 'B';

				// The darker and lighter colors depend on whether this
				// is an inset or raised effect.
				Color lightest = bRaisedEffect ? Color.white : Color.gray;
				// Raised (B) uses white and a darker fill color, or light gray without a fill;
				// inset (I) uses gray and light gray.
				Color darkest = bRaisedEffect && getFillColor() != null ? getFillColor().darker()
						: Color.gray.brighter();

				// The bright band runs along the left and top edges and the dark band along the
				// right and bottom, each one border width wide; for 100 by 20 with width 1 the
				// bright path is (1,1), (1,19), (99,19), (98,18), (2,18), (2,2).
				GeneralPath gpBright = new GeneralPath();
				gpBright.moveTo((float) getBorderWidth(), (float) getBorderWidth());
				gpBright.lineTo((float) getBorderWidth(), (float) (height - getBorderWidth()));
				gpBright.lineTo((float) (width - getBorderWidth()), (float) (height - getBorderWidth()));
				gpBright.lineTo((float) (width - 2 * getBorderWidth()), (float) (height - 2 * getBorderWidth()));
				gpBright.lineTo((float) getBorderWidth() * 2, (float) (height - 2 * getBorderWidth()));
				gpBright.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				gpBright.closePath();

				GeneralPath gpDark = new GeneralPath();
				gpDark.moveTo((float) (width - getBorderWidth()), (float) (height - getBorderWidth()));
				gpDark.lineTo((float) (width - getBorderWidth()), (float) getBorderWidth());
				gpDark.lineTo((float) getBorderWidth(), (float) getBorderWidth());
				gpDark.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				gpDark.lineTo((float) (width - 2 * getBorderWidth()), (float) getBorderWidth() * 2);
				gpDark.lineTo((float) (width - 2 * getBorderWidth()), (float) (height - 2 * getBorderWidth()));
				gpDark.closePath();

				operators.add(ColorOperator3.createRgbFillFromInt(lightest.getRGB()));
				operators.add(new PathPaintOperator(gpBright, PathPaintMode.FILL_NON_ZERO, null));

				operators.add(ColorOperator3.createRgbFillFromInt(darkest.getRGB()));
				operators.add(new PathPaintOperator(gpDark, PathPaintMode.FILL_NON_ZERO, null));

			}
			if (getStrokeColor() != null) {
				operators.add(ColorOperator3.createRgbStrokeFromInt(getStrokeColor().getRGB()));

				// A width operator is added only when the width differs from 1, the default PDF
				// line width.
				if (getBorderWidth() != 1) {
					operators.add(new StrokeStyle((float) getBorderWidth()));
				}

				if (getBorderStyle() == 'D') {
					// Dashed style without a pattern gets a 3-unit dash, stored on the widget so
					// later rebuilds reuse it.
					if (getDashPattern() == null) {
						float dash[] = new float[1];
						dash[0] = 3;

						setDashPattern(dash);
					}

					operators.add(new DashOperator(getDashPattern(), 0f));
				}

				Shape shape = null;
				// Underline style strokes one line half a border width above the bottom; other
				// styles stroke a rectangle inset by half the width so the whole stroke stays
				// inside, e.g. width 2 on 100 by 20 gives (1,1,98,18).
				if (getBorderStyle() == 'U') {
					shape = new Line2D.Double(0, getBorderWidth() / 2, width, getBorderWidth() / 2);
				} else

					shape = new Rectangle2D.Double(getBorderWidth() / 2, getBorderWidth() / 2, width - getBorderWidth(),
							height - getBorderWidth());

				operators.add(new PathPaintOperator(shape, PathPaintMode.CLOSE_AND_STROKE, null));
			}
		}

		return operators;
	}

	private void storeOperators(Vector<ContentOperator> operators) {
		// With a cached appearance, its content is taken as a form XObject and its operator list
		// is cleared and refilled with the new operators.
		AnnotationMaps annotMaps = getAppearance();

		if (annotMaps != null) {
			FormXObject form = (FormXObject) annotMaps.getContent();
			List objects = form.getOperators();
			if (objects == null) {
				objects = new Vector();
			}
			objects.clear();
			StringUtil.copyInto(objects, operators, 0);
		} else {
			try {
				// Without a cached appearance one is built from the appearance dictionary; if
				// building fails, the widget keeps no appearance.
				setAppearance(CommentExport.buildAppearance(getAppearanceDictionary(), getResourceManager(), null));
				setNeedsAppearance(false);
			} catch (Exception ex) {
				// just eat this
			}
		}
	}

	private void writeAppearanceStream(PdfDictionary dict, PdfDictionary resources, Vector<ContentOperator> operators)
			throws PDFException {

		if (dict == null) {
			return;
		}

		restoreAppearanceString();

		// An existing AP dictionary is reused, so its other entries stay and only N is replaced
		// below.
		PdfDictionary ap = (PdfDictionary) dict.getResolved("AP");
		if (ap == null) {
			ap = new PdfDictionary();
			dict.putEntry("AP", ap);
		}

		ContentStreamWriter writer = new ContentStreamWriter();

		for (int i = 0; i < operators.size(); i++) {
			operators.get(i).write(writer);
		}
		AffineTransformHolder transformHolder = StringUtil.rotationTransform(Math.toRadians(getRotation()), getBounds());

		PdfStream appearance = new PdfStream();

		// BBox spans from the origin to the same width and height the operators were built for.
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(0));
		bbox.add(new PdfNumber(0));
		bbox.add(new PdfNumber(Math.abs(transformHolder.bounds.getX())));
		bbox.add(new PdfNumber(Math.abs(transformHolder.bounds.getY())));

		appearance.putEntry("BBox", bbox);

		// Matrix is written only for rotated widgets; its six numbers follow the PDF order a b c d
		// e f, taken from the transform's scale, shear and translate parts.
		if (getRotation() != 0) {
			PdfArray bMatrix = new PdfArray();
			bMatrix.add(new PdfNumber(transformHolder.transform.getScaleX()));
			bMatrix.add(new PdfNumber(transformHolder.transform.getShearY()));
			bMatrix.add(new PdfNumber(transformHolder.transform.getShearX()));
			bMatrix.add(new PdfNumber(transformHolder.transform.getScaleY()));
			bMatrix.add(new PdfNumber(transformHolder.transform.getTranslateX()));
			bMatrix.add(new PdfNumber(transformHolder.transform.getTranslateY()));

			appearance.putEntry("Matrix", bMatrix);
		}

		if (resources != null)
			appearance.putEntry("Resources", resources.copy());
		else {

			// Without default form resources, a minimal Font resource is built: one Type1 font
			// with WinAnsiEncoding, keyed by the appearance font name and using the text format's
			// font as BaseFont.
			PdfDictionary fontDict = new PdfDictionary();

			fontDict.putEntry("Type", new PdfName("Font"));
			fontDict.putEntry("Subtype", new PdfName("Type1"));
			fontDict.putEntry("Name", new PdfName(getFieldAppearance().getFontName()));
			fontDict.putEntry("BaseFont", new PdfName(getTextFormat().getFontName()));
			fontDict.putEntry("Encoding", new PdfName("WinAnsiEncoding"));

			PdfDictionary fonts = new PdfDictionary();
			fonts.addIndirect(getFieldAppearance().getFontName(), fontDict);

			PdfDictionary resourceDict = new PdfDictionary();
			resourceDict.putEntry("Font", fonts);
			appearance.putEntry("Resources", resourceDict);
		}

		appearance.setCompressedData(writer.getRawBytes());

		// The new stream replaces any earlier N appearance as an indirect object.
		ap.addIndirect("N", appearance);
	}

	/**
	 * Returns the localized type name of this widget.
	 */
	@Override
	public String defaultSubject() {
		return Messages.Localizer.localize("Signature");
	}

	@Override
	public Attributes2 describe() throws PDFException {
		Attributes2 attributes = super.describe();

		attributes.put("type", "signature");
		return attributes;
	}

	/**
	 * Returns the page of this widget, looking it up through the P entry when it is not known yet.
	 */
	@Override
	public BasePage getPage() {
		// When no page is known, the P entry is compared with each page dictionary in turn and the
		// first match is returned; a missing P or no match yields null, and a PDFException is
		// printed and also ends in null.
		BasePage page = super.getPage();
		if (page == null) {
			try {
				PdfObject objPage = dictionary.getResolved("P");
				if (objPage == null) {
					return null;
				}

				for (int i = 0; i < field.getForm().getDocument().getPageCount(); i++) {
					if (objPage.equals(PageHelper.getPageDict((BasePage) field.getForm().getDocument().getIPage(i)))) {
						return (BasePage) field.getForm().getDocument().getIPage(i);
					}
				}

			} catch (PDFException e) {
				e.printStackTrace();
			}
		}

		return page;
	}
}
