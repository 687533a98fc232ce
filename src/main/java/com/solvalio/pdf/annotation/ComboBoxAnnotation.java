/*
 * Builds and writes the appearance stream for a combo-box form field widget. updateAppearance maps
 * the field's first value to its export value, applies the format script, fits a font size when it
 * is zero, and then combines the background operators from createAppearanceGraphics with a
 * marked-content text block from buildContents. writeAppearance serialises these operators into
 * the "N" entry of the "AP" dictionary, with a BBox, an optional rotation Matrix and resources.
 * When loading, the stream is regenerated only if the form flags that appearances are needed.
 * Width and height come from the rotated bounds, so a quarter-turned field swaps them.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.ComboFieldComponent;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.operator.BeginTextOperator;
import com.solvalio.pdf.content.operator.ClipPathOperator;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.EndMarkedContentOperator;
import com.solvalio.pdf.content.operator.EndTextOperator;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.MoveTextOperator;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.form.field.CheckField;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.font3.FontBase2;
import com.solvalio.xml.Attributes2;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

public class ComboBoxAnnotation extends AppearanceBase implements com.solvalio.pdf.annotations.ShapeMarkup {

	public ComboBoxAnnotation(double pageHeight, FormField field, PageResourceManager resourceManager) {
		super(pageHeight, field, resourceManager);
		setBorderLineWidth(1.0);
	}

	@Override
	public JComponent createComponent(Point2D loc, ActionVisitor actionVisitor) {
		return new ComboFieldComponent(this, loc, actionVisitor);
	}

	/**
	 * Appends to operators if they are given, or to a new list if they are null. A zero field font
	 * size is first replaced by the text format's size so that the font operator has a usable
	 * size.
	 */
	protected Vector<ContentOperator> buildContents(String sz, double width, double height, Vector<ContentOperator> operators)  {
		if (operators == null) {
			operators = new Vector<ContentOperator>();
		}
		if (getFieldAppearance().getFontSize() == 0) {
			getFieldAppearance().setFontSize(getTextFormat().getSize());
		}

		operators.add(new MarkedContentOperator("Tx")); //$NON-NLS-1$
		// The clip rectangle is offset by 1 but keeps the full width and height.
		operators.add(new ClipPathOperator(new Rectangle2D.Double(1, 1, width, height)));
		operators.add(new BeginTextOperator());
		operators.add(new FontOperator(getTextFormat(), getFieldAppearance().getFontName()));
		operators.add(new ColorOperator3(getFieldAppearance().getColorValues(), getFieldAppearance().getColorSpace(), false));

		// only add text if it exists.
		if (!StringUtil.isEmpty((Object) sz)) {
			Point2D origin = computeTextOrigin(sz, getTextFormat(), width, height, this.getQuadding());
			operators.add(new MoveTextOperator(origin.getX(), origin.getY()));
			operators.add(new TextShowOperator(encodeText(sz, getTextFormat()), null));
		}
		operators.add(new EndTextOperator());
		operators.add(new EndMarkedContentOperator());

		return operators;

	}


	public CheckField getComboBoxField() {
		// Casts without a check, so any field that is not a CheckField throws ClassCastException
		// here.
		return (CheckField) field;
	}


	@Override
	public void rebuildAppearance() throws PDFException {
		updateAppearance();
	}

	@Override
	public void updateAppearance() throws PDFException {
		CheckField cf = getComboBoxField();

		// Falls back to the raw first value when there is no export value for it, before the
		// format script runs.
		String s = cf.getExportValueFor(cf.getFirstValue());
		s = applyFormatScript(s != null ? s : cf.getFirstValue());

		if (getFieldAppearance().getFontSize() == 0) {
			fitFontSize(s);
		}

		Vector<ContentOperator> operators = createContents(s);

		if (dictionary != null) {
			writeAppearance(dictionary, cf.getForm().getDefaultResourcesDict(), operators);
		}

		applyAppearance();
	}

	private Vector<ContentOperator> createContents(String s) throws PDFException {
		// The absolute sizes matter because a rotation can make the transformed extents negative.
		AffineTransformHolder ath = StringUtil.getRotatedBounds(Math.toRadians(getRotation()), getBounds());
		Vector<ContentOperator> operators = createAppearanceGraphics(Math.abs(ath.size.getX()),
				Math.abs(ath.size.getY()));

		return buildContents(s, Math.abs(ath.size.getX()),
				Math.abs(ath.size.getY()), operators);
	}

	private Point2D computeTextOrigin(String sz, FontBase2 font, double width, double height, int justification) {
		double lineWidth = font.measureGlyphs(StringUtil.toNonNullString((Object) sz).toCharArray(), new GraphicsParams());
		// Left padding: 2 by default; max(2, bw)+2 for 'D' or 'S'; max(2, 2*bw)+2 for 'B' or 'I'.
		// For example, 'B' with bw 3 gives max(2,6)+2 = 8.
		double x = 2.0f;
		// leave room for the border on the left side

		if (getBorderStyle() == 'D' || getBorderStyle() == 'S') {
			x = Math.max(x, getBorderWidth()) + 2.0;
		}
		if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
			x = Math.max(x, getBorderWidth() * 2) + 2.0;
		}

		// Quadding 2 right-aligns with the same padding on the right. Quadding 1 centres without
		// padding. Any other value keeps the left padding.
		if (justification == 2) {
			x = width - lineWidth - x;
		} else if (justification == 1) {
			x = (width - lineWidth) / 2.0;
		}
		// its always centered vertically
		double y = (height - font.getAscent() + font.getDescent()) / 2.0;
		return new Point2D.Double(x, y);
	}

	public void writeAppearance(PdfDictionary ad, PdfDictionary rd, Vector<ContentOperator> operators) throws PDFException {
		if (ad == null) {
			return;
		}
		// Restores the appearance string before the stream is rebuilt.
		restoreAppearanceString();
		PdfDictionary f = (PdfDictionary) ad.getResolved("AP"); //$NON-NLS-1$
		
		// Creates and attaches an AP dictionary when the annotation has none, so the N entry
		// always has a home.
		if (f == null) {
			f = new PdfDictionary();
			ad.putEntry("AP", f); //$NON-NLS-1$
		}
		
		PdfStream ps = null;

		AffineTransformHolder ath = StringUtil.getRotatedBounds(Math.toRadians(getRotation()), getBounds());

		ContentStreamWriter p = new ContentStreamWriter();
		for (int i = 0; i < operators.size(); ++i) {
			operators.get(i).write(p);
		}

		ps = new PdfStream();

		PdfArray bbArray = new PdfArray();
		bbArray.add(new PdfNumber(0.0));
		bbArray.add(new PdfNumber(0.0));
		// The BBox spans from the origin to the absolute rotated width and height, matching the
		// sizes used to build the operators.
		bbArray.add(new PdfNumber(Math.abs(ath.size.getX())));
		bbArray.add(new PdfNumber(Math.abs(ath.size.getY())));

		ps.putEntry("BBox", bbArray); //$NON-NLS-1$

		// The Matrix is written only for a non-zero rotation, in the order a b c d e f of the
		// rotation transform.
		if (getRotation() != 0) {
			PdfArray matArray = new PdfArray();
			matArray.add(new PdfNumber(ath.transform.getScaleX()));
			matArray.add(new PdfNumber(ath.transform.getShearY()));
			matArray.add(new PdfNumber(ath.transform.getShearX()));
			matArray.add(new PdfNumber(ath.transform.getScaleY()));
			matArray.add(new PdfNumber(ath.transform.getTranslateX()));
			matArray.add(new PdfNumber(ath.transform.getTranslateY()));
			ps.putEntry("Matrix", matArray); //$NON-NLS-1$
		}

		if (rd != null) {
			// Uses a copy of the form's default resources. Otherwise it builds a minimal Type1
			// WinAnsi font resource keyed by the field appearance's font name, the same name that
			// the font operator references.
			ps.putEntry("Resources", rd.copy()); //$NON-NLS-1$
		} else {
			PdfDictionary fontDict = new PdfDictionary();
			fontDict.putEntry("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict.putEntry("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict.putEntry("Name", new PdfName(getFieldAppearance().getFontName())); //$NON-NLS-1$
			fontDict.putEntry("BaseFont", new PdfName(getTextFormat().getFontName())); //$NON-NLS-1$
			fontDict.putEntry("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$

			PdfDictionary rsrcFontDict = new PdfDictionary();
			rsrcFontDict.addIndirect(getFieldAppearance().getFontName(), fontDict);

			PdfDictionary rsrcDict = new PdfDictionary();
			rsrcDict.putEntry("Font", rsrcFontDict); //$NON-NLS-1$

			ps.putEntry("Resources", rsrcDict); //$NON-NLS-1$
		}

		ps.setCompressedData(p.getRawBytes());
		// Only N is replaced; any other entries already in an existing AP dictionary stay.
		f.addIndirect("N", ps); //$NON-NLS-1$
	}

	@Override
	protected void loadFromDictionary(PdfDictionary pd, PageResources resources, NamedDestinations nd, double pageHeight)
			throws PDFException {
		super.loadFromDictionary(pd, resources, nd, pageHeight);

		PdfDictionary rsrcDict = null;
		if (resources != null) {
			// Passes false so that existing page resources are read rather than created.
			rsrcDict = resources.getOrCreateResources(false);
		}

		if (field.getForm().isNeedAppearances()) {
			// Regenerates the stream from the raw first value; unlike updateAppearance, it skips
			// the export-value lookup.
			writeAppearance(pd, rsrcDict, createContents(applyFormatScript(((CheckField) getField()).getFirstValue())));
		}
	}

	@Override
	protected void autoSizeFont() {
		Object comboVal = null;
		String s;
		// If the format script throws, the unformatted export value is used instead.
		try {
			s = applyFormatScript(getComboBoxField().getExportValueFor(getComboBoxField().getFirstValue()));
		} catch (Exception x) {
			// fall back to the unformatted value
			s = getComboBoxField().getExportValueFor(getComboBoxField().getFirstValue());
		}
		fitFontSize(s);
	}

	private void fitFontSize(String s) {
		// h is the horizontal text extent and v the vertical one; they swap at 90 or 270 degrees.
		double h = getBounds().getWidth();
		double v = getBounds().getHeight();

		if (getRotation() % 180 != 0) {
			h = getBounds().getHeight();
			v = getBounds().getWidth();
		}

		// The size is capped by height: 62% of v, at most 42. A 20-point-high field gives 12.4.
		float newSize = (float) Math.min(42, v * 0.62);

		if (getTextFormat().getSize() == 0) {
			setTextFormat(getTextFormat().deriveFont(newSize));
		}

		// A null value only sets the initial size when the current size is 0.
		if (s == null) {
			return;
		}

		FontBase2 font = getTextFormat();

		double x = 2.0;
		if (getBorderStyle() == 'D' || getBorderStyle() == 'S') {
			x = Math.max(x, getBorderWidth()) + 2.0;
		}
		if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
			x = Math.max(x, getBorderWidth() * 2) + 2.0;
		}
		// Padding on both sides plus 7 more is removed. For example, width 100 with x 2 leaves 89.
		double visibleWidth = h - (x * 2) - 7;
		// Scales the current size by the ratio of the available width to the measured width. For
		// example, 89 available for text measuring 120 at size 12 gives 8.9.
		float fittedSize = ((float) ((visibleWidth) / font.measureGlyphs(s.toCharArray(), new GraphicsParams())))
				* font.getSize();
		// reset the font to the new size.
		font = font.deriveFont(Math.min(newSize, Math.max(4, fittedSize)));
		setTextFormat(font);
	}

	@Override
	public String defaultSubject() {
		return Messages.localizer.getString("ComboBox"); //$NON-NLS-1$
	}

	@Override
	public Attributes2 describe() throws PDFException {
		Attributes2 attribs = super.describe();
		// Adds the combobox type and, when a text format exists, its point size to the inherited
		// description.
		attribs.setAttribute("type", "combobox"); //$NON-NLS-1$ //$NON-NLS-2$
		if (getTextFormat() != null) {
			attribs.setAttribute("fontSize", Float.toString(getTextFormat().getSize())); //$NON-NLS-1$
		}
		return attribs;
	}
}
