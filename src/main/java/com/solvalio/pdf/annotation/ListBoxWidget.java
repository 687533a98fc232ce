/*
 * Builds and writes the normal appearance stream for a list-box form widget. updateAppearance
 * sizes the font when the field has none, and buildListItems finds the unrotated box.
 * createAppearanceGraphics then draws the background and border, and buildListContent adds clipped
 * selection highlights and one text line per option, scrolled so the first selected option is
 * visible. writeAppearanceStream serializes these operators into the widget's AP N stream with a
 * BBox, an optional rotation Matrix and resources, and applyAppearance then reloads the
 * appearance.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.font3.FontBase2;
import com.solvalio.font.embed.ZapfDingbatsEncoding;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.TextMarkup;
import com.solvalio.pdf.action.ListBoxField;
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
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.TextMatrixOperator;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.field.RadioField;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

public class ListBoxWidget extends AppearanceBase implements TextMarkup {

	public ListBoxWidget(double dHeight, FormField fField, PageResourceManager resourceManager) {
		super(dHeight, fField, resourceManager);
	}

	@Override
	public JComponent createComponent(Point2D location, ActionVisitor av) {
		return new ListBoxField(this, location, av);
	}

	private Vector<ContentOperator> buildListItems(Vector<String> vExportValues) throws PDFException {
		// The x and y of ath.bounds are used as the width and height of the unrotated box.
		// writeAppearanceStream writes the same values as the BBox, so the two must stay in step.
		AffineTransformHolder ath = StringUtil.computeTransform(Math.toRadians(getRotation()), getBounds());
		Vector<ContentOperator> vGraphics = createAppearanceGraphics(Math.abs(ath.bounds.getX()), Math.abs(ath.bounds.getY()));
		return buildListContent(vExportValues, Math.abs(ath.bounds.getX()), Math.abs(ath.bounds.getY()), vGraphics);
	}

	protected Vector<ContentOperator> buildListContent(Vector<String> vSelectedItems, double width, double height,
			Vector<ContentOperator> vAppearanceStream) {

		if (vAppearanceStream == null)
			vAppearanceStream = new Vector<ContentOperator>();

		if (getFieldAppearance().getFontSize() == 0)
			updateFontSize(getTextFormat().getSize());

		/*
		 * Display the content stream that the reader needs to paint the list.
		 */
		FontBase2 fbMarkupFont = getTextFormat();
		double lineheight = fbMarkupFont.getLineHeight();
		// All list drawing sits inside a Tx marked-content section and a save/restore pair, so the
		// clip set below ends with that section.
		vAppearanceStream.add(new MarkedContentOperator("Tx"));
		vAppearanceStream.add(new SaveStateOperator());

		// lineWidth is the inset from the border: 1 for style 'U', otherwise the border width but
		// at least 1, and doubled for 'B' and 'I' because their frame spans two widths. For
		// example, 'B' with width 1 gives 2 and clips to (2, 2, w-4, h-4).
		double lineWidth = getBorderStyle() == 'U' ? 1 : Math.max(1, getBorderWidth());
		if (getBorderStyle() == 'B' || getBorderStyle() == 'I')
			lineWidth *= 2;

		/*
		 * Clip to the area inside the border.
		 */
		vAppearanceStream.add(new ClipPathOperator(new Rectangle2D.Double(lineWidth, lineWidth, width - 2 * lineWidth, height - 2 * lineWidth)));

		double dOffset = 0;
		// getIndices maps the selected values to option positions. Only the first index affects
		// the scroll offset.
		int selectedIndices[] = getChoiceField().getIndices(vSelectedItems);
		if (selectedIndices != null && selectedIndices.length >= 1) {
			/*
			 * Shift the list so that the first selected item is visible.
			 */
			double yCoordDifference = (selectedIndices[0] + 1) * lineheight + lineWidth;
			// Worked example: line height 10, lineWidth 1, box height 50 and first selected index
			// 5 give 61. Then dOffset = 61 - 50 + 1 = 12, every row and the text origin move up
			// 12, and that row lands at y 1 to 11.
			if (yCoordDifference - height >= 0)
				dOffset = yCoordDifference - height + lineWidth;
		}

		if (selectedIndices.length > 0) {
			// The default highlight is 128,166,222, which matches the float triple checked here.
			// When the fill already has that color, its darker shade is used instead so selected
			// rows still stand out.
			if (getFillColor() != null
					&& StringUtil.colorsEqual(getFillColor(), new Color(0.502f, 0.651f, 0.871f)))
				vAppearanceStream.add(ColorOperator3.createRgbFillFromInt(getFillColor().darker().getRGB()));
			else
				vAppearanceStream.add(ColorOperator3.createRgbFill(128, 166, 222));
		}

		/*
		 * Paint selection rows.
		 */
		for (int i = 0; i < selectedIndices.length; i++) {
			// A row covers one line height ending its index-plus-one line heights below the top
			// inset. For example, index 0 with height 50, line height 10, lineWidth 1 and no
			// offset spans y 39 to 49.
			int rowOffset = selectedIndices[i] + 1;
			Rectangle2D.Double selectionRect = new Rectangle2D.Double(lineWidth, height - rowOffset * lineheight
					- lineWidth + dOffset, width - 2 * lineWidth, lineheight);

			PathPaintOperator ppo = new PathPaintOperator(selectionRect, PathPaintMode.FILL_NON_ZERO, null);
			vAppearanceStream.add(ppo);
		}

		vAppearanceStream.add(new BeginTextOperator());
		vAppearanceStream.add(new FontOperator(getTextFormat(), getFieldAppearance().getFontName()));
		// The text origin starts 1 unit in from the left and near the top edge, adjusted by the
		// font descent and the scroll offset. Each option first moves down one line height, so the
		// first baseline sits one line below this origin.
		vAppearanceStream.add(new TextMatrixOperator(new AffineTransform(1, 0, 0, 1, 1,
				height + fbMarkupFont.getDescent() - 2 + dOffset)));

		Vector<String> vDisplayValues = getChoiceField().getDisplayValues();
		if (vDisplayValues != null && vDisplayValues.size() > 0) {
			boolean previousSelected = false;
			// The shift past the left border follows the lineWidth rules, except that 'U' uses 0
			// and the other styles use the raw border width.
			double ulx = getBorderStyle() == 'U' ? 0 : getBorderWidth();

			if (getBorderStyle() == 'B' || getBorderStyle() == 'I')
				ulx *= 2;

			vAppearanceStream.add(new MoveTextOperator(ulx, 0));
			for (int i = 0; i < vDisplayValues.size(); i++) {
				String itemText = getChoiceField().getExportValue(i);

				// Selection is matched on display values. Fill operators are written only at the
				// first option and where the run switches between selected and normal options.
				// Selected text uses gray level 255 and normal text uses the field's
				// default-appearance color.
				if (vSelectedItems.contains(vDisplayValues.get(i))) { // Selected
					if (i == 0 || !previousSelected)
						vAppearanceStream.add(ColorOperator3.createGrayFill(255));

					vAppearanceStream.add(new MoveTextOperator(0, -lineheight));
					// A null export value skips the text but still moves down a line, so later
					// options stay level with their highlight rows.
					if (itemText != null)
						vAppearanceStream.add(new TextShowOperator(encodeText(itemText, fbMarkupFont), null));
					previousSelected = true;
				} else { // Normal
					if (i == 0 || previousSelected)
						vAppearanceStream.add(new ColorOperator3(getFieldAppearance().getColorValues(), getFieldAppearance()
								.getColorSpace(), false));

					vAppearanceStream.add(new MoveTextOperator(0, -lineheight));
					if (itemText != null)
						vAppearanceStream.add(new TextShowOperator(encodeText(itemText, fbMarkupFont), null));
					previousSelected = false;
				}
			}
		}
		vAppearanceStream.add(new EndTextOperator());
		vAppearanceStream.add(new RestoreStateOperator());
		vAppearanceStream.add(new EndMarkedContentOperator());
		return vAppearanceStream;
	}

	public void writeAppearanceStream(PdfDictionary pdNormal, PdfDictionary resources,
			Vector<ContentOperator> appearanceStream) throws PDFException {

		if (pdNormal == null)
			return;

		restoreAppearanceString();

		// An existing AP dictionary is reused, so only its N entry is written below.
		PdfDictionary pdAP = (PdfDictionary) pdNormal.getResolved("AP");
		if (pdAP == null) {
			pdAP = new PdfDictionary();
			pdNormal.putEntry("AP", pdAP);
		}

		AffineTransformHolder ath = StringUtil.computeTransform(Math.toRadians(getRotation()), getBounds());
		ContentStreamWriter csw = new ContentStreamWriter();

		for (int i = 0; i < appearanceStream.size(); i++)
			appearanceStream.get(i).writeTo(csw);

		PdfStream appearance = new PdfStream();

		// The BBox is [0 0 width height] of the unrotated box computed from rotation and bounds.
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(0.0));
		bbox.add(new PdfNumber(0.0));

		bbox.add(new PdfNumber(Math.abs(ath.bounds.getX())));
		bbox.add(new PdfNumber(Math.abs(ath.bounds.getY())));

		appearance.putEntry("BBox", bbox);
		
		// Only rotated widgets get a Matrix. Its six entries follow AffineTransform's scaleX,
		// shearY, shearX, scaleY, translateX, translateY order, which matches PDF's a b c d e f.
		if (getRotation() != 0) {
			PdfArray matrix = new PdfArray();
			matrix.add(new PdfNumber(ath.transform.getScaleX()));
			matrix.add(new PdfNumber(ath.transform.getShearY()));
			matrix.add(new PdfNumber(ath.transform.getShearX()));
			matrix.add(new PdfNumber(ath.transform.getScaleY()));
			matrix.add(new PdfNumber(ath.transform.getTranslateX()));
			matrix.add(new PdfNumber(ath.transform.getTranslateY()));
			appearance.putEntry("Matrix", matrix);
		}

		// When the form has no default resources, neither a Resources entry nor the default font
		// is added.
		if (resources != null) {
			appearance.putEntry("Resources", resources.copy());
			addDefaultFont(appearance);
		}

		appearance.setCompressedData(csw.getRawBytes());
		pdAP.addIndirect("N", appearance);

	}

	@Override
	public void rebuildAppearance() throws PDFException {
		updateAppearance();
	}

	@Override
	public void updateAppearance() throws PDFException {
		if (getFieldAppearance().getFontSize() == 0)
			autoSizeFont();

		/*
		 * Build the portion of the appearance stream that will show all the possible
		 * list options.
		 */
		Vector<String> selected = getChoiceField().getSelectedValues();
		// A field with no selection is drawn with an empty selection list instead of null.
		Vector<ContentOperator> listOps = buildListItems(selected != null ? selected : new Vector<String>());

		// The stream is written only when the widget has a dictionary, but applyAppearance runs in
		// both cases.
		if (dictionary != null)
			writeAppearanceStream(dictionary, field.getForm().getDefaultResourcesDict(), listOps);
		applyAppearance();
	}

	/**
	 * Get the form field associated with this annotation.
	 */
	public RadioField getChoiceField() {
		return (RadioField) field;
	}

	@Override
	protected void loadFromDictionary(PdfDictionary dict, PageResources pageResources,
			NamedDestinations namedDestinations, double dHeight) throws PDFException {

		super.loadFromDictionary(dict, pageResources, namedDestinations, dHeight);
		// When the form's NeedAppearances flag is set, the appearance is regenerated right after
		// loading.
		if (field.getForm().isNeedAppearances()) {
			recomputeAppearance();
		}
	}

	@Override
	protected void autoSizeFont() {
		// For an unrotated widget, pageHeight holds the bounds width and pageWidth the bounds
		// height. Rotations that are not a multiple of 180 swap them. pageWidth caps the font size
		// and pageHeight limits how wide a line may be.
		double pageHeight = getBounds().getWidth();
		double pageWidth = getBounds().getHeight();
		if (getRotation() % 180 != 0) {
			pageHeight = getBounds().getHeight();
			pageWidth = getBounds().getWidth();
		}

		/*
		 * Set the font size to a percentage of the height of the widget, at most 12.
		 */
		float fontSize = (float) Math.min(12, pageWidth * 0.62);

		// The starting size is min(12, pageWidth * 0.62), so a box 15 high gives 9.3 and one 30
		// high gives 12. A zero-size format is given this size first so the glyph measurements
		// below are not zero.
		if (getTextFormat().getSize() == 0) {
			setTextFormat(getTextFormat().deriveFont(fontSize));
		}

		FontBase2 media = getTextFormat();

		double xPadding = 2;

		// xPadding is the side inset: 2, plus max(2, width) for 'D' and 'S', or plus max(2, 2 *
		// width) for 'B' and 'I'. For example, 'B' with width 3 gives 2 + 6 = 8.
		if (getBorderStyle() == 'D' || getBorderStyle() == 'S')
			xPadding += Math.max(xPadding, getBorderWidth());

		if (getBorderStyle() == 'B' || getBorderStyle() == 'I')
			xPadding += Math.max(xPadding, getBorderWidth() * 2);

		/*
		 * Find the widest item text.
		 */
		double dMaxWidth = 0;
		Vector<String> vToCheck = getChoiceField().getDisplayValues();
		for (int nIdx = 0; nIdx < vToCheck.size(); nIdx++) {
			double wdth = media.measureGlyphs(vToCheck.get(nIdx).toString().toCharArray(),
					new GraphicsParams());
			if (wdth > dMaxWidth)
				dMaxWidth = wdth;
		}

		// Scales the current size so the widest option fits between the paddings. For example, box
		// width 100, padding 2 and a widest option of 120 at size 10 give 96 / 120 * 10 = 8. That
		// result is then kept between 4 and the starting size, so 8 against 9.3 stays 8. With no
		// options, or only empty ones, dMaxWidth is 0, the quotient becomes infinite for a
		// positive width, and the starting size is used.
		float newFontSize = (float) ((pageHeight - 2 * xPadding) / dMaxWidth) * media.getSize();

		/*
		 * Set the font size to the calculated font size, but limit it to the maximum
		 * font size from above.
		 */
		setTextFormat(media.deriveFont(Math.min(fontSize, Math.max(4, newFontSize))));
	}

	@Override
	public String defaultSubject() {
		return Messages.instance.localize("ListBox"); //$NON-NLS-1$
	}
	
	@Override
	public Attributes2 describe() throws PDFException {
		Attributes2 a2 = super.describe();
		// Adds the list-box type and the current font size to the superclass description.
		a2.setAttribute("type", "listbox");

		if (getTextFormat() != null)
			a2.setAttribute("fontSize", Float.toString(getTextFormat().getSize()));

		return a2;
	}
}
