package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.AnnotationHost;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.action.TextFieldEditor;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.RgbColor;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.font3.FontMetrics2;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PdfFontFactory;
import com.solvalio.pdf.font3.TextRunView;
import com.solvalio.pdf.form.field.BarcodeFallbackRenderer;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.field.TextPainter;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.text.TextMetrics;
import com.solvalio.util.LicenseValidator;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Form-field widget for text fields: builds the style string, fits the font size, paints combs,
 * multiline and single-line text, and tracks whether the value overflows the widget bounds.
 */
public class TextFieldWidget extends FieldWidget implements AnnotationHost, AnnotationShape, AnnotationStyleSource {

	/**
	 * Text displayed when the barcode inputs are malformed.
	 */
	private static String BARCODE_ERROR_TEXT = "Error drawing barcode";

	/**
	 * Public default line scale; it is not read anywhere in this class.
	 */
	public static final double DEFAULT_LINE_SCALE = 2;
	
	/**
	 * Instance of the word wrapping class that is used to encapsulate text based on word wrapping rules
	 */
	private TextWrapper wordWrapper = new TextWrapper();
	
	/**
	 * XFA style string used to describe text font format
	 */
	private String cachedStyleString;
	
	/**
	 * Returned by isUnderline(); nothing in this class assigns it, so it stays false unless set
	 * elsewhere.
	 */
	private boolean autoSizeEnabled;
	
	/**
	 * Returned by isStrikethrough(); nothing in this class assigns it.
	 */
	private boolean scrollable;

	/**
	 * Cached appearance used to paint the text field
	 */
	private FormXObject cachedAppearance;
	
	/**
	 * Set once the overflow state has been computed; the overflow value is then retained.
	 */
	private boolean overflowChecked = false;
	
	/**
	 * Flag used to indicate if current value of text overflows the widget bounds.
	 */
	private boolean overflowing = false;
	
	/**
	 * Dummy graphics object used to measure string widths.
	 */
	private static final GraphicsParams charMeasurer = new GraphicsParams();
	
	// Supported stroke properties
	private final static Vector<StrokeStyle.PropertyKey> supportedAlignments =  new Vector<StrokeStyle.PropertyKey>();
	static {
		supportedAlignments.add(StrokeStyle.colorKey);
		supportedAlignments.add(StrokeStyle.lineWidthKey);
		supportedAlignments.add(StrokeStyle.internalColorKey);
		supportedAlignments.add(StrokeStyle.textColorKey);
		supportedAlignments.add(StrokeStyle.fontKey);
	};
	
	private static final BasicStroke glyphStroke = new BasicStroke(1f);

	private static final AffineTransform identityTransform = AffineTransform.getScaleInstance(1, 1);
	
	public TextFieldWidget(double pageBoxHeight, FormField formField, PageResourceManager resources) {
		super(pageBoxHeight, formField, resources);
	}
	
	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return supportedAlignments;
	}
	
	/**
	 * The border width is clamped to at least 1 so the padding never derives from a zero or
	 * hairline border; twice the width is passed, e.g. border 0.5 becomes 1 and 2 is handed to
	 * resolvePaddingX.
	 */
	public double getPaddingX() {
		double bw = getBorderWidth();
		if (bw < 1)
			bw = 1;
		return getTextField().getLeftInset(bw * 2);
	}
	
	/**
	 * Same clamp as getPaddingX, but the width is passed once, so vertical padding derives from
	 * half the horizontal basis.
	 */
	public double getPaddingY() {
		double bw = getBorderWidth();
		if (bw < 1) {
			bw = 1;
		}
		
		return getTextField().getTopInset(bw);
	}
	
	@Override
	public int getMaxLength() {
		return getTextField().getMaxLength();
	}
	
	@Override
	public void setMaxLength(int maxLength) {
		getTextField().setMaxLength(maxLength);
	}

	public boolean isRichText() {
		return getTextField().isRichText();
	}
	
	public void setRichText(boolean richText) {
		getTextField().setRichText(richText);
	}
	
	@Override
	public String getFontName() {
		return buildStyleString(null);
	}

	/**
	 * Builds a style string representation of the font.
	 */
	public String buildStyleString(String displayText) {
		
		if (isRichText()) {
			com.solvalio.pdf.form.field.TextFieldWidget txtField = (com.solvalio.pdf.form.field.TextFieldWidget)field;

			//If present, return the cached style attribute
			if (txtField.getStyle() != null) {
				return txtField.getStyle();
			}
			
			if (cachedStyleString != null) {
				return cachedStyleString;
			}
			
			return com.solvalio.pdf.form.field.TextFieldWidget.DEFAULT_STYLE;
		}
		
		if (isAutoFontSize()) {
			if (displayText == null) {
				try {
					// If scripts or formatting fail, the raw edit value is used so that fitting
					// still runs.
					displayText = getDisplayText(false);
				} catch (Exception e) {
					displayText = getTextField().getCurrentValue();
				}
			}
			fitFontSize(displayText);
		}
		
		StringBuffer sb = new StringBuffer("font: ");
		FontFamilyUtil fontFamily = new FontFamilyUtil(getTextFormat().getFontName(), getTextFormat().getSize());

        if (fontFamily.isItalic()) {
            sb.append("italic ");
        }

		// Only weight 700 emits "bold"; every other weight emits no weight keyword.
		switch (fontFamily.getWeight()) {
			case 700:
				sb.append("bold ");
				break;
		}

		// The size is written with one decimal, e.g. " 'Helvetica' 12.0pt".
		sb.append(String.format(java.util.Locale.ROOT, " '%s' %.1fpt", fontFamily.getFamily(), Float.valueOf(fontFamily.getSize())));

        if (getHorizontalAlign() == 1) { // center
            sb.append("; text-align:center");
        } else if (getHorizontalAlign() == 2) { // right
            sb.append("; text-align:right");
        } else {
            sb.append("; text-align:left");
        }
        
        // 1 = top, 0 = middle, 3 = bottom
        int vAlignVal = getTextField().getVerticalAlignment(isMultiline() ? 1 : 0);
        if (vAlignVal == 1) {
            sb.append("; text-valign:top");
        } else if (vAlignVal == 0) {
        	sb.append("; text-valign:middle");
        } else if (vAlignVal == 3) {
            sb.append("; text-valign:bottom");
        }

        sb.append("; color:");
        sb.append(String.format("#%02X%02X%02X", 
        						Integer.valueOf(getTextColor().getRed()),
        						Integer.valueOf(getTextColor().getGreen()),
        						Integer.valueOf(getTextColor().getBlue())));

        cachedStyleString = sb.toString();
		return cachedStyleString;
	}
	
	@Override
	public boolean isUnderline() {
		return autoSizeEnabled;
	}
	
	@Override
	public boolean isStrikethrough() {
		return scrollable;
	}
	
	@Override
	public double getAreaWidth() {
		return ((WidgetComponent)getComponent()).getEffectiveScale();
	}

	/**
	 * Normalises the page rotation plus (360 minus the widget rotation) into 0..359. For example,
	 * widget rotation 90 and page rotation 270 give 270 + 270 = 540, which becomes 180.
	 */
	@Override
	public int getFillAlpha() {
	    int refTheta = 360 - getRotation();
	    int theta = getJoinStyle() + refTheta;
	    while (theta >= 360)
	        theta -= 360;
	    while (theta < 0)
            theta += 360;
	    return theta;
	}
	
	@Override
	public int getJoinStyle() {
		int pageRot = 0;
		if (getPage() != null){
			pageRot = getPage().getPageRotation();
		}
		return pageRot;
	}

	@Override
	public int getDashPhase() {
		// Returns 0 when there is no annotation component.
		AbstractWidget maps = (AbstractWidget)getComponent();
		int rot = 0;
		if (maps != null) {
			rot = maps.getDocumentModel().getViewRotation();
		}
		
		return rot;
	}

	@Override
	public void recomputeAppearance() {
		try {
			reformat(false);
		} catch (Exception e) {}
	}
	
	/**
	 * Redraws the field with the current font and value.
	 */
	@Override
	public void rebuildAppearance() throws PDFException {
		reformat(true);
	}
	
	/**
	 * Redraws the field with the current font and value.
	 */
	public void reformat(boolean clearPainerCache) throws PDFException {
		if (isBarcode()) {
			return;
		}
		if (isAutoFontSize() && !getTextField().isRichText()) {
			fitFontSize(getDisplayText(false));
		}

		cachedAppearance = null;
		invalidateAppearance();
		resetInherited();
		overflowChecked = false;
		checkOverflow();
	}
	
	/**
	 * Builds the appearance again from the current value (the base annotation writer, with this
	 * class's prepareAppearance) and repaints the widget's component, if any.
	 */
	private void resetInherited() throws PDFException {
		generateBaseAppearance();
		if (getComponent() != null) {
			getComponent().repaint();
		}
	}

	/**
	 * Returns the current display text with scripts and formatting applied.
	 */
	public String getDisplayText(boolean clearPainter) throws PDFException {
		String value;
		
		value = applyFormatScript(clearPainter ? getTextField().getValue() : getTextField().getCurrentValue());
		if (getTextField().getPictureFormat() != null && !StringUtil.isEmpty((Object) value)) {
			value = getTextField().getPictureFormat().format(value);
		}
		
		if (getTextField().getDateFormat() != null && !StringUtil.isEmpty((Object) value)) {
			try {
				Object object = getTextField().getBindFormat().parse(value);
				value = getTextField().getDateFormat().format(object);
			} catch (Exception e) {
				LicenseValidator.logThrowable(e);
			}
		}
		
		// Password values are masked with one bullet per char, so the masked length reveals only
		// the char count. A null value stays null.
		if (isPassword() && value != null) {
			char[] text = new char[value.toCharArray().length];
			for (int i = 0; i < text.length; i++) {
				text[i] = '\u2022';
			}

			return new String(text);
		}
		return value;
	}
	
	public boolean isBarcode() {
		return getTextField().isBarcode();
	}

	private boolean hasValidatedContent() {
		TextPainter tp = getTextField().getBarcodeRenderer();
		if (tp != null && tp.isBlank()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Renders the field appearance, drawing the barcode for barcode fields.
	 * @param g2d
	 */
	@Override
	public void paintAppearance(Graphics2D g2d) {
		// The widget rect is in points; the extent is converted to millimetres (points / 72 *
		// 25.4) for the barcode painter, e.g. 144 pt becomes 50.8 mm. The scale 2.8346… (72 /
		// 25.4) maps the painter's millimetres back to points.
		if (isBarcode()) {
			TextPainter tp = getTextField().getBarcodeRenderer();
			AffineTransformHolder ath = StringUtil.getRotationTransform(Math.toRadians(-getRotation()), getLocalRect());
			double width = Math.abs(ath.extent.getX()) / 72 * 25.4;
			double height = Math.abs(ath.extent.getY()) / 72 * 25.4;
			
			AffineTransform originalTransform = g2d.getTransform();
			g2d.transform(ath.transform);
			
			// millimetres to points
			g2d.scale(2.834645669291339, 2.834645669291339);
			
			try {
				tp.drawText(g2d, width, height, getTextField().getValue());
			} catch (Exception e) {
				if (LicenseValidator.isDebugEnabled()) {
					e.printStackTrace();
				}
				
				if (getAppearance() != null) {
					g2d.setTransform(originalTransform);
					super.paintAppearance(g2d);
				} else {
					BarcodeFallbackRenderer.drawPlaceholder(g2d, width, height, BARCODE_ERROR_TEXT);
				}
			} finally {
				g2d.setTransform(originalTransform);
			}
			
		} else if (getComponent() != null && ((WidgetComponent)getComponent()).isActive()) {
			try {
				paintCached(g2d);
			} catch (PDFException e1) {
				e1.printStackTrace();
			}
		} else if (getAppearance() != null) {
			super.paintAppearance(g2d);
		}
	}

	@Override
	public boolean isMultiline() {
		return getTextField().isMultiline();
	}

	@Override
	public boolean isFileSelect() {
		return getTextField().isFileSelect();
	}

	@Override
	public JComponent createComponent(Point2D pageLoc, ActionVisitor visitor) {
		if (isMultiline()) {
			return new com.solvalio.pdf.action.TextFieldWidget(this, pageLoc, visitor);
		} else {
			return new TextFieldEditor(this, pageLoc, visitor);
		}
	}

	/**
	 * Returns true if the field has the combination of bits configured to render digits within cells on an AcroForm
	 */
	@Override
	public boolean isCombField() {
		// A comb needs the comb flag, a positive max length and single-line mode. The positive
		// length also keeps getCombWidth from dividing by zero.
		if (getTextField().isComb() && getTextField().getMaxLength() > 0 && getTextField().isMultiline() == false) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the field holds sensitive data (ex. password).
	 */
	@Override
	public boolean isPassword() {
		return getTextField().isPassword();
	}

	/**
	 * Executes word wrap text algorithm and returns a vector of lines containing word wrapping vector.
	 * @param text
	 * @param maxWidth
	 * @param destLineBreaks
	 */
	public Vector<String> wrapText(String text, double maxWidth, Vector<Integer> destLineBreaks, FontBase2 font) {
		//Single line text
		Vector<String> lines = new Vector<String>();
		if (!isMultiline()) {
			lines.add(text);
			return lines;
		}
		
		return wordWrapper.wrapText(text, maxWidth, destLineBreaks, font);
	}
	
	/**
	 * Once identified as true, calculates slice size for combs.
	 */
	public double getCombWidth() {
		
		if (!isCombField()) {
			return 0;
		}
		
		// For example, a 100 pt wide field with max length 10 gives 10 pt cells.
		return getLocalRect().getWidth() / getTextField().getMaxLength();
	}

	/**
	 * Offset of the comb cells in the editor: the editor's text starts after the horizontal
	 * padding, which is twice this value, so the glyph painter moves each cell back by twice it
	 * to line the typed characters up with the painted combs.
	 */
	public double getCombOffset() {
		if (!isCombField()) {
			return 0;
		}
		return getPaddingX() / 2;
	}

	/**
	 * Adjusts the horizontal offset to account for the appropriate alignment of text.
	 * Right aligned text is shifted by the difference in width of the field to fit the text, less the padding.
	 * Center aligned text is centered within the cell.
	 * If the text does not fit, or the text is left aligned, the padding is used as offset.
	 * @param spanText
	 * @param horizontalAlign
	 */
	private double getAlignedOffset(String spanText, FontBase2 font, double cellWidth, int horizontalAlign) {

		//No padding is added for center aligned text.
		double offset;
		double stringWidth = font.measureGlyphs(StringUtil.nullToEmpty((Object) spanText).toCharArray(), charMeasurer);
		if (horizontalAlign == 2 && (cellWidth > stringWidth)) {
			offset = cellWidth - stringWidth -getPaddingX();	//Add padding for right aligned text.
		} else if (horizontalAlign == 1 && (cellWidth > stringWidth)) {
			offset = Math.max(0, (cellWidth - stringWidth) / 2.0);
		} else {
			offset = getPaddingX(); //Add padding for left aligned text.
		}
		return offset;
	}

	/**
	 * Returns the form field that contains the text field properties
	 */
	public com.solvalio.pdf.form.field.TextFieldWidget getTextField() {
		return (com.solvalio.pdf.form.field.TextFieldWidget) field;
	}
	
	@Override
	public double getStringWidth(String str) {
		
		// Null counts as zero width.
		if (str == null) {
			return 0;
		}

		return getTextFormat().measureGlyphs(StringUtil.nullToEmpty((Object) str).toCharArray(), charMeasurer);
	}
	
	public double getCharWidth(char ch) {
		byte[] encBuf = getTextFormat().encodeString(Character.toString(ch), false);
		return getTextFormat().measureGlyphs(PdfString.toChars(encBuf), charMeasurer);
	}
	
	/**
	 * Replays the appearance stream only up to the first marked-content index, or the whole stream
	 * if there is none. The transform flips y into the rotated widget box, then scales the source
	 * bbox onto the widget rect. A degenerate bbox returns before any transform is touched, since
	 * sx or sy would divide by zero.
	 */
	public void paintUpToBmc(Graphics2D g2d) {
		AnnotationMaps appearance = getAppearance();
		
		if (appearance == null) {
			return;
		}
		
		//Retrieve op dict for AP
		FormXObject formXO = (FormXObject)appearance.getNormal(); 
		
		List<ContentOperator> operators = formXO.getOperators();
		
		//Index of the marked content where painting stops
		int bmcIndex = StringUtil.toInt(markedContentIndexes(operators).get("bmcIndex"));

		//Process ops up to DBMC
		if (bmcIndex == -1) {
			bmcIndex = operators.size();
		}

		//Transform Graphics2D to match original sourceBBox.
		AffineTransform previous = g2d.getTransform();

		//Setup clip and transform
		Rectangle2D sourceBBox = formXO.getTransformedBBox();
		Rectangle2D targetBBox = getLocalRect();
		if (Math.abs(sourceBBox.getMinX() - sourceBBox.getMaxX()) < 1E-16 || Math.abs(sourceBBox.getMinY() - sourceBBox.getMaxY()) < 1E-16) {
			//boxes had empty areas
			return;
		}
		
		AffineTransformHolder ath = StringUtil.getRotationTransform(Math.toRadians(getRotation()), getLocalRect());
		
		AffineTransform g2dTransform = new AffineTransform(ath.transform.getScaleX(), -ath.transform.getShearY(), ath.transform.getShearX(),
								-ath.transform.getScaleY(), ath.transform.getTranslateX(), Math.abs(ath.transform.getTranslateY() - targetBBox.getHeight()));
		
		g2d.transform(g2dTransform);
		
		//get scaling and offsets for transformation
		double sx = (targetBBox.getMinX() - targetBBox.getMaxX()) / (sourceBBox.getMinX() - sourceBBox.getMaxX());
		double sy = (targetBBox.getMinY() - targetBBox.getMaxY()) / (sourceBBox.getMinY() - sourceBBox.getMaxY());
		g2d.scale(sx, sy);
		g2d.translate(-sourceBBox.getX(), -sourceBBox.getY());

		ContentProcessor cp = new ContentProcessor(g2d);
		
		//Render glyphs
		for(int index=0; index < bmcIndex; index++ ) {
			ContentOperator op = operators.get(index);
			op.apply(cp);
		}
		
		//Reset transform
		g2d.setTransform(previous);
	}
	
	/**
	 * Paints text localized within the fields bounds applying the alignment
	 * @param g2d
	 */
	public void paintText(Graphics2D g2d) {
		String spanText = getTextField().getValue();
		paintTextLines(g2d, spanText);
	}
	
	/**
	 * Paints text localized within the fields bounds applying the alignment and line spacing
	 * @param g2d
	 * @param spanText
	 */
	public void paintTextLines(Graphics2D g2d, String spanText) {
		// Null or empty text paints nothing.
		if (spanText == null || spanText.length() == 0) {
			return;
		}
		
		//Note: bounds.getHeight() does not reflect page rotation
		double bBoxHeight = getLocalRect().getHeight();
		double bBoxWidth = getLocalRect().getWidth();
		FontBase2 font = getTextFormat();
		
		// For rotated widgets the box width and height come from the rotated extent, and
		// originalTransform is captured before the rotation is applied, so the final reset
		// removes the rotation.
		AffineTransform originalTransform = g2d.getTransform();
		if (getRotation() % 360 != 0) {
			AffineTransformHolder ath = StringUtil.getRotationTransform(Math.toRadians(-getRotation()), getLocalRect());
			bBoxWidth = Math.abs(ath.extent.getX());
			bBoxHeight = Math.abs(ath.extent.getY());
			
			//Rotate Graphics2D matrix. 
			g2d.transform(ath.transform);
		}	
		
		double horizontalOffset = getAlignedOffset(spanText, font, bBoxWidth, getHorizontalAlign());
		// Assume center vertical alignment for stroke style font
		double verticalOffset = (bBoxHeight + font.getAscent() - font.getDescent()) / 2.0;
		
		if (isCombField()) {
			
			g2d.translate(0, verticalOffset);
			g2d.scale(1, -1);
			
			double combWidth = getCombWidth();
			if (getHorizontalAlign() == 2) {	//Comb only supports left/center/right alignment
				// Right alignment skips the empty cells, e.g. max length 10 with 4 chars shifts by
				// 6 cells.
				g2d.translate((combWidth * (getMaxLength() - spanText.length())), 0);
			} else if (getHorizontalAlign() == 1) {
				// Integer division: 5 chars in 10 cells shift 2 cells, not 2.5.
				g2d.translate((combWidth * ((getMaxLength() - spanText.length()) / 2)), 0);
			} 
			
			byte[] encBuf = font.encodeString(spanText, false);
			// Each char is drawn alone, centred in its cell. This indexes encBuf by char index,
			// which assumes one byte per char from encodeString.
			for (int i = 0; i < spanText.length(); i++) {
				//calculate horizontal offset for centered text
				double centerOffset = getAlignedOffset(spanText.substring(i, i + 1), font, combWidth, 1);
				g2d.translate(centerOffset, 0);

				ContentProcessor cp = new ContentProcessor(g2d);
				cp.getGraphicsState().setFillColor(new RgbColor(getTextColor().getRGB()));
				font.drawGlyphs(new char[] { (char) ((int) encBuf[i] & 0xFF) }, cp, glyphStroke, identityTransform);
				// Advance to the next cell: the total advance per char is exactly combWidth.
				g2d.translate(combWidth - centerOffset, 0);
			}
		} else if (isMultiline()) {
			
			// Scaling to account for inverted content stream.
			g2d.translate(0, getTextField().getTopInset(2) + font.getLineHeight());
			g2d.scale(1, -1);
			
			// rotated text?
			double textWidth = getLocalRect().getWidth();
			if (getRotation() % 180 != 0) {
				textWidth = getLocalRect().getHeight();
			}
			
			// Wrapping width uses the unrotated widget width or height, minus padding on both
			// sides.
			Vector<String> displayedText = wrapText(spanText, textWidth - 2.0 * getPaddingX(), null, font); 
			for(int line = 0; line < displayedText.size(); line++) {
				
				//Adjust horizontalOffset for each line because wrapped text can have different horizontal alignments
				double lineHOffset = getAlignedOffset(displayedText.get(line), font, bBoxWidth, getHorizontalAlign());
				g2d.translate(lineHOffset, 0);
				
				byte[] encBuf = font.encodeString(displayedText.get(line), false);
				
				ContentProcessor cp = new ContentProcessor(g2d);
				cp.getGraphicsState().setFillColor(new RgbColor(getTextColor().getRGB()));
				font.drawGlyphs(PdfString.toChars(encBuf), cp, glyphStroke, identityTransform);
				
				//Move to next line
				g2d.translate(-lineHOffset, -getLineSpacing());
			}
			
		} else {
			g2d.translate(horizontalOffset, verticalOffset);
			g2d.scale(1, -1);
			
			byte[] encBuf = font.encodeString(spanText, false);
			
			ContentProcessor cp = new ContentProcessor(g2d);
			cp.getGraphicsState().setFillColor(new RgbColor(getTextColor().getRGB()));
			font.drawGlyphs(PdfString.toChars(encBuf), cp, glyphStroke, identityTransform);
		}
		g2d.setTransform(originalTransform);
	}
	
	@Override
	protected void readProperties(PdfDictionary awDict, PageResources pageFontRB, NamedDestinations nd, double bBoxHeight) 
			throws PDFException {

		super.readProperties(awDict, pageFontRB, nd, bBoxHeight);

		// A /DS entry seeds the style string that buildStyleString returns for rich text.
		PdfString dsObj = (PdfString) awDict.getResolved("DS"); //$NON-NLS-1$
		if (dsObj != null) {

			//Pull style string of the widget object.
			cachedStyleString = dsObj.getValue();
		}
		
		// Password fields are switched to the default font, keeping the size of any existing text
		// font.
		if (isPassword()) {
			FontBase2 pwFont = PdfFontFactory.getDefaultFont();
			if (getTextFormat() != null) {
				pwFont = pwFont.deriveFont(getTextFormat().getSize());
			}
			setTextFormat(pwFont);
		}

		if (isBarcode()) {
			
			// Barcode fields without a valid painter skip the NeedAppearances refresh.
			if (!hasValidatedContent()) {
				return;
			}
		}
		
		// When the form requests appearance regeneration, the value is formatted the same way as
		// in getDisplayText so that auto-size fitting measures the displayed text.
		if (field.getForm().isNeedAppearances()) {

			//Initialize the text field
			String fieldValue = applyFormatScript(getTextField().getValue());

			if (getTextField().getPictureFormat() != null && !StringUtil.isEmpty((Object) fieldValue)) {
				fieldValue = getTextField().getPictureFormat().format(fieldValue);
			}

			if (getTextField().getDateFormat() != null && !StringUtil.isEmpty((Object) fieldValue)) {
				try {
					Object object = getTextField().getBindFormat().parse(fieldValue);
					fieldValue = getTextField().getDateFormat().format(object);
				} catch (Exception e) {
					LicenseValidator.logThrowable(e);
				}
			}

			if (isAutoFontSize() && !StringUtil.isEmpty((Object) fieldValue)) {
				fitFontSize(fieldValue);
			}
			
			resetInherited();
		}
	}
	
	public double getLineSpacing() {
		double lineSpacing = getTextFormat().getLineHeight();
		return getTextField().getLineHeight(lineSpacing);
	}
	
	@Override
	public boolean isNeedsAppearance() {
		if (isBarcode()) {
			return hasValidatedContent();
		}
		return super.isNeedsAppearance();
	}
	
	@Override
	public void setFont(Font targetFont) {
		super.setFont(targetFont);
		applyStyleToDocument();
	}

	@Override
	public void setTextFormat(FontBase2 targetFont) {
		super.setTextFormat(targetFont);
		applyStyleToDocument();
	}

	@Override
	public void applyTextFormat(FontBase2 targetFont) {

		// Auto-size is signalled by font size 0, so the field is notified only when switching
		// between fixed and auto size, not on every size change.
		boolean fontSizeChanged = targetFont.getSize() != getFieldAppearance().getFontSize() &&
				(targetFont.getSize() == 0 || getFieldAppearance().getFontSize() == 0);
		
		super.applyTextFormat(targetFont);
		applyStyleToDocument();
		
		if (fontSizeChanged) {
			getTextField().notifyListeners(); 
		}
	}

	@Override
	public void setTextColor(Color tc) {
		super.setTextColor(tc);
		applyStyleToDocument();
	}
	
	/**
	 * A font spec size of 0 means auto size.
	 */
	public boolean isAutoFontSize() {
		return getFieldAppearance().getFontSize() == 0;
	}
	
	@Override
	protected void autoSizeFont() {

		String txt = null;

		try {
			txt = getDisplayText(false);
		} catch (Exception e) {
			txt = getTextField().getCurrentValue();
		}

		fitFontSize(txt);
	}

	/**
	 * Based on dimensions of the text field, resize the font size to fit within the text boundary.
	 * @param txt String
	 */
	public void fitFontSize(String txt) {

		double tw = getLocalRect().getWidth();
		double th = getLocalRect().getHeight();
		if (getRotation() % 180 != 0) {
			tw = getLocalRect().getHeight();
			th = getLocalRect().getWidth();
		}

		float maxFontSize = (float) (th * 0.62);
		float minFontSize;
		if (isMultiline()) {
			minFontSize = Math.min(12, maxFontSize);
		} else {
			minFontSize = Math.min(42, maxFontSize);
		}

		if (getTextFormat().getSize() == 0) {
			setTextFormat(getTextFormat().deriveFont(minFontSize));
		}

		// A null text leaves only the initial size set.
		if (txt == null) {
			return;
		}
		
		//Single line text
		if (!getTextField().isMultiline()) {
			// Scales the size so the text fills the inner width, limited to 4..minFontSize. For
			// example, an inner width of 96, a text width of 120 at size 10: 96 / 120 * 10 = 8.
			FontBase2 font = getTextFormat();
			setTextFormat(font.deriveFont(Math.min(minFontSize, Math.max(4,(float) ((tw - 2 * getPaddingX()) / font.measureGlyphs(txt.toCharArray(), charMeasurer)) * font.getSize()))));
			return;
		}
		
		wordWrapper.clearCache();
		Vector<String> lines = wrapText(txt, tw - (2 * getPaddingX()), null, getTextFormat());
		int lineCt = lines.size();
		// A trailing newline opens an empty last line that the wrapper does not return.
		if(txt.endsWith("\n")) {
			lineCt++;
		}
		
		FontBase2 font = getTextFormat();
		// The estimated height is the padding scaled on both sides, plus lineCt line heights, plus
		// one descent.
		double currentHeight = 2 * TextMetrics.LINE_SCALE * getTextField().getTopInset(2) + font.getLineHeight() * lineCt + font.getDescent();

		if (currentHeight < th) {
			//Expand font size
			if (font.getSize() < minFontSize) {
				//resize by 0.1 points until below field height but keep below minFontSize
				while (currentHeight < th && font.getSize() <= minFontSize) {
					//increment point size
					font = font.deriveFont(Math.min(minFontSize + 0.1f, font.getSize() + 0.1f));

					//recalculate lines
					wordWrapper.clearCache();
					lines = wrapText(txt, tw - (2 * getPaddingX()), null, font);
					lineCt = lines.size();
					if(txt.endsWith("\n")) {
						lineCt++;
					}

					//Update current height
					currentHeight = 2 * TextMetrics.LINE_SCALE * getTextField().getTopInset(2) + font.getLineHeight() * lineCt + font.getDescent();
				}
				//Reset to last accepted point size
				font = font.deriveFont(font.getSize() - 0.1f);
				setTextFormat(font);

				wordWrapper.clearCache();
			}
		} else if (currentHeight > th) {
			//Shrink font size
			
			while (currentHeight > th && font.getSize() > 4) {
				//decrement point size
				font = font.deriveFont(Math.max(4, font.getSize() - 0.1f));

				//recalculate lines
				wordWrapper.clearCache();
				lines = wrapText(txt, tw - (2 * getPaddingX()), null, font);
				lineCt = lines.size();
				if(txt.endsWith("\n")) {
					lineCt++;
				}

				//Update current height
				currentHeight = 2 * TextMetrics.LINE_SCALE * getTextField().getTopInset(2) + font.getLineHeight() * lineCt + font.getDescent();
			}
			setTextFormat(font);
			wordWrapper.clearCache();
		}
	}

	@Override
	public String defaultSubject() {
		return Messages.bundle.getString("TextField"); //$NON-NLS-1$
	}

	@Override
	public Attributes2 describe() throws PDFException {
		Attributes2 attributes = super.describe();

		attributes.put("type", "textfield"); //$NON-NLS-1$ 
		if (getTextFormat() != null) {
			attributes.put("fontSize", Float.toString(getTextFormat().getSize())); //$NON-NLS-1$
		}

		return attributes;
	}

	@Override
	protected void prepareAppearance(FormXObjectWriter writer) throws PDFException {
		//Set global Graphics2D properties
		// the annotation opacity (CA) is the float the opacity accessors keep (see copyStyleTo)
		if (getOpacity() < 1) {
			writer.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
		}
		
		//Draw Background
		paintBackground(writer);
		
		//Paint Text
		paintTextContent(writer);
	}
	
	@Override
	Rectangle2D getLocalRect() {
		if (getRotation() % 180 == 0) {
			return new Rectangle2D.Double(0, 0, super.getLocalRect().getWidth(), super.getLocalRect().getHeight());
		} else {
			return new Rectangle2D.Double(0, 0, super.getLocalRect().getHeight(), super.getLocalRect().getWidth());
		}
	}

	/**
	 * Painted in local widget space at the origin. The bevel or inset frame is drawn inside the
	 * border as two polygons: light top-left and dark bottom-right.
	 */
	protected void paintBackground(FormXObjectWriter writer) throws PDFException {

		double widgetW = Math.abs(getLocalRect().getWidth());
		double widgetH = Math.abs(getLocalRect().getHeight());

		if (getBackgroundColor() != null) {
			writer.setFillColor(getBackgroundColor());
			writer.fillShape(new Rectangle2D.Double(0, 0, widgetW, widgetH));
		}

		if (getBorderWidth() > 0) {

			// 'B' = beveled, 'I' = inset
			if (getBorderStyle() == 'B'
					|| getBorderStyle() == 'I') {
				boolean beveled = getBorderStyle() == 'B';

				Color top = beveled ? Color.white : Color.gray;
				Color bot = beveled && getBackgroundColor() != null ? getBackgroundColor().darker() : Color.gray.brighter();

				GeneralPath gpTop = new GeneralPath();
				gpTop.moveTo((float) getBorderWidth(), (float) getBorderWidth());
				gpTop.lineTo((float) getBorderWidth(), (float) (widgetH - getBorderWidth()));
				gpTop.lineTo((float) (widgetW - getBorderWidth()), (float) (widgetH - getBorderWidth()));
				gpTop.lineTo((float) (widgetW - 2 * getBorderWidth()), (float) (widgetH - 2 * getBorderWidth()));
				gpTop.lineTo((float) getBorderWidth() * 2, (float) (widgetH - 2 * getBorderWidth()));
				gpTop.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				gpTop.closePath();

				GeneralPath gpBottom = new GeneralPath();
				gpBottom.moveTo((float) (widgetW - getBorderWidth()), (float) (widgetH - getBorderWidth()));
				gpBottom.lineTo((float) (widgetW - getBorderWidth()), (float) getBorderWidth());
				gpBottom.lineTo((float) getBorderWidth(), (float) getBorderWidth());
				gpBottom.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				gpBottom.lineTo((float) (widgetW - 2 * getBorderWidth()), (float) getBorderWidth() * 2);
				gpBottom.lineTo((float) (widgetW - 2 * getBorderWidth()), (float) (widgetH - 2 * getBorderWidth()));
				gpBottom.closePath();

				writer.setStrokeColor(top);
				writer.setFillColor(top);
				writer.drawShape(gpTop);

				writer.setStrokeColor(bot);
				writer.setFillColor(bot);
				writer.drawShape(gpBottom);
			}

			if (getBorderColor() != null) {
				writer.setStrokeColor(getBorderColor());
				// A width of 1 is left at the writer default.
				if (getBorderWidth() != 1) {
					writer.setLineWidth((float) getBorderWidth());
				}

				// 'D' = dashed
				if (getBorderStyle() == 'D') {
					float[] dashPattern = getDashPattern();

					// With no dash pattern, a 3 pt dash is stored on the widget so later paints
					// reuse it. The dash stroke itself is 1 pt wide.
					if (dashPattern == null) {
						dashPattern = new float[] { 3f };
						setDashPattern(dashPattern);
					}

					BasicStroke stroke =
						new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dashPattern, 0);

					writer.setStroke(stroke);
				}

				GeneralPath lineArt = null;
				// 'U' = underline
				if (getBorderStyle() == 'U') {
					// Underline: a single line one half-border above the bottom edge.
					lineArt = new GeneralPath(new Line2D.Double(0, getBorderWidth() / 2, widgetW, getBorderWidth() / 2));
				} else {
					
					//Paint comb field lines if required ('S' = solid)
					if (isCombField() && (getBorderStyle() == 'S' || getBorderStyle() == 'D' )) {
						GeneralPath combArt = new GeneralPath();
						
						// Draws max length - 1 separators between cells, e.g. 4 cells need 3
						// lines.
						for(int i=0;i<getMaxLength()-1;i++){
							combArt.moveTo((float)((i+1)*widgetW/getMaxLength()), (float)(widgetH-getBorderWidth()));
							combArt.lineTo((float)((i+1)*widgetW/getMaxLength()), (float) getBorderWidth() / 2.0F);
						}
						
						writer.strokeShape(combArt);
					}

					// The rectangle is inset by half the border width so the stroke stays inside
					// the widget.
					lineArt = new GeneralPath(new Rectangle2D.Double(getBorderWidth() / 2, getBorderWidth() / 2, widgetW - getBorderWidth(), widgetH - getBorderWidth()));
				}
				writer.strokeShape(lineArt);
			}
		}
	}
	

	protected void paintTextContent(FormXObjectWriter writer) throws PDFException {
		AbstractTextRenderer textRenderer;
		if (isMultiline()) {
			textRenderer = new TextViewBuilder(createTextAttributes());
		} else {
			textRenderer = new StyledAttributes(createTextAttributes());
		}
		
		//Create display String
		String spanText = getDisplayText(false);
		// Rich values that are already markup are normalised; everything else is wrapped as markup
		// using the current style string.
		if (getTextField().isRichText() && XfaConverter.looksLikeXfa(spanText)) {
			spanText = XfaConverter.quoteAttributes(spanText);
		} else {
			spanText = XfaConverter.wrapTextAsXfa(spanText, getFontName());
		}

		//Render text with selected renderer
		textRenderer.drawText(writer, spanText, bounds, getContentBounds(), this);
	}
	
	@Override
	public FontFamilyUtil getFontInfo() {
		return getFontFamily();
	}

	public FontFamilyUtil getFontFamily() {
		return new FontFamilyUtil(getTextFormat().getFontName(), getTextFormat().getSize());
	}
	
	public SimpleAttributeSet createTextAttributes() {
		FontFamilyUtil fontFamily = getFontFamily();
		SimpleAttributeSet attr = new SimpleAttributeSet();

		StyleConstants.setFontFamily(attr, fontFamily.getFamily());
		XfaStyleUtil.setFontSize(attr, fontFamily.getSize());
		StyleConstants.setBold(attr, fontFamily.isBold());
		StyleConstants.setItalic(attr, fontFamily.isItalic());
		StyleConstants.setForeground(attr, getTextColor());
		StyleConstants.setBidiLevel(attr, 0);
		StyleConstants.setAlignment(attr, getHorizontalAlign());
		
		// 0 = top, 1 = center
		if (isMultiline()) {
			attr.addAttribute("text-valign", 0);
		} else {
			attr.addAttribute("text-valign", 1);
		}

		return attr;
	}
	
	/**
	 * Padding axes swap for rotations of 90 and 270 so the padding follows the text direction.
	 */
	public Rectangle2D getContentBounds() {
		
		Rectangle2D contentArea = null;
		if (getRotation() % 180 == 0) {
			contentArea = new Rectangle2D.Double(getPaddingX(), getPaddingY(), getLocalRect().getWidth() - 2 * getPaddingX(), getLocalRect().getHeight() - 2 * getPaddingY()); 
		} else {
			contentArea = new Rectangle2D.Double(getPaddingY(), getPaddingX(), getLocalRect().getWidth() - 2 * getPaddingY(), getLocalRect().getHeight() - 2 * getPaddingX());
		}
		return contentArea;
	}
	

	/**
	 * Only the background is cached, because the active editor paints the text. reformat clears
	 * the cache.
	 */
	public void paintCached(Graphics2D g2d) throws PDFException {
		if (cachedAppearance == null) {
			Rectangle2D localRect = new Rectangle2D.Double(0, 0, getLocalRect().getWidth(), getLocalRect().getHeight());
			FormXObjectWriter fxw = new FormXObjectWriter(localRect, getResourceManager());
			
			//Set global Graphics2D properties
			if (getOpacity() < 1) {
				fxw.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
			}
			
			//Draw background
			paintBackground(fxw);
			
			cachedAppearance = new FormXObject(fxw.getContentStream(), null, resourceManager);
		}
		
		ContentProcessor cp = new ContentProcessor(g2d);
		cachedAppearance.paintInRect(cp, bounds);
	}
	
	@Override
	void onAppearanceBuilt(FormXObject form) {
		AffineTransform at = new AffineTransform();
		// Rotation 0 gives 360, which matches no case, so the matrix stays identity. Each case
		// rotates back and translates so the content lands within the bounds.
		switch (360 - getRotation()) {
		case 90: {
			at.translate(0, bounds.getHeight());
			at.rotate(Math.toRadians(-90));
			break;
		}
		case 180: {
			at.translate(bounds.getWidth(), bounds.getHeight());
			at.rotate(Math.toRadians(-180));
			break;
		}
		case 270: {
			at.translate(bounds.getWidth(), 0);
			at.rotate(Math.toRadians(-270));
			break;
		}
		}
		form.setMatrix(at);
	}
	
	/**
	 * Rectangle used to locate the bounds of the text field.
	 */
	@Override
	public Shape getOutline() {
		Rectangle2D rect = getContentBounds();

		if (getRotation() % 180 == 0) {
			Rectangle2D rectCopy = new Rectangle2D.Double(rect.getX(), rect.getY(), Math.ceil(rect.getWidth()), Math.ceil(rect.getHeight()));
			AffineTransform at2 = new AffineTransform(1, 0, 0, -1, 0, getLocalRect().getHeight());
			return at2.createTransformedShape(rectCopy);
			
		}
		
		Rectangle2D rectCopy = new Rectangle2D.Double(rect.getX(), rect.getY(), Math.ceil(rect.getHeight()), Math.ceil(rect.getWidth()));
		AffineTransform at2 = new AffineTransform(1, 0, 0, -1, 0, getLocalRect().getWidth());
		return at2.createTransformedShape(rectCopy);
	}

	@Override
	public boolean isFilled() {
		return false;
	}
	
	/**
	 * Line height and ascent/descent from font metrics; when a line height value is set, the metrics are derived from the size.
	 */
	@Override
	public FontMetrics2 createHandle(TextRunView textRunView, float ascent, float descent) {
		float size = textRunView.getSize2D();
		float ld;
		float asc;
		float desc;
		float lh;
		
		if (getTextField().hasLineHeight()) {
			//When line size is set calculate leading
			ld = 0;
			asc = size;
			desc = size * 0.2f;
			lh = asc + desc;
			float setLH = (float) getTextField().getLineHeight(lh);
			if (setLH != lh) {
				if (textRunView.isFirstRun()) {
					asc -= desc;
					desc = setLH / 6;	//use standard ratio of ascent/descent 6 out of lineheight of 7
					lh = asc + desc;
				} else {
					//single line
					lh = setLH;
					asc = setLH / 1.2f;
					desc = setLH / 6;
				}
			} else if (textRunView.isFirstRun()) {
				lh -= desc;
				asc -= desc;
			}
			
		} else {
			//Set leading/line height to 1.2 of font size regardless of content scaling
			ld = size * 0.2f;
			if (isRichText()) {
				asc = ascent + ld;
				desc = descent;
			} else {
				//If embedded FontBox is not found, ascent and descent are set to widget Font defaults
				if (getTextFormat().isEmbedded() && getTextFormat().getEngine().getCharSet() != null && getTextFormat().getEngine().getCharSet().getBounds() != null) {
					Rectangle bbox = getTextFormat().getEngine().getCharSet().getBounds();
					asc = (float) (bbox.getMaxY() * size / 1000.0);
					desc = (float) (Math.abs(bbox.getMinY()) * size / 1000.0);
				} else {
					asc = (float) getTextFormat().getAscent();
					desc = (float) getTextFormat().getDescent();
				}
			}
			
			lh = asc + desc;
			
			// The first wrapped line's baseline is pushed down by one line height plus top
			// padding, but is capped so the baseline fits the content height.
			if (textRunView.isFirstRun() && isMultiline()) {
				//Offset baseline to first line based on line height and top padding where asc+desc is the current lineheight
				asc = (float) (lh + getPaddingY());
				lh = asc + desc;
				
				//Keep the baseline within the content height
				if (asc > getContentBounds().getHeight()) {
					asc = (float) (getContentBounds().getHeight() - desc);
					lh = asc + desc + ld;
				}
			}
		}
		return new FontMetrics2(lh, ld, asc, desc);
	}

	@Override
	public int getCapStyle() {
		return getRotation();
	}
	
	/**
	 * Copies the widget font and color onto the live editor document and its input attributes so
	 * typed text matches. It does nothing if no editor is active.
	 */
	public void applyStyleToDocument() {
				
		WidgetComponent comp = (WidgetComponent) getComponent();
		FormTextEditor e = null;
		if (comp instanceof TextFieldEditor) {
			e = ((TextFieldEditor) comp).getTextComponent();
		} else if (comp instanceof com.solvalio.pdf.action.TextFieldWidget) {
			e = ((com.solvalio.pdf.action.TextFieldWidget) comp).getEditor();
		}
		
		if (e == null) {
			return;
		}
		
		XfaFontDocument doc = (XfaFontDocument) e.getDocument();
        int offset = 0;
        // Swing documents end with an implicit newline, so the length is increased by 1 to cover
        // it.
        int length = doc.getLength() + 1 - offset;
		
		SimpleAttributeSet inputAttr = new SimpleAttributeSet();

		FontFamilyUtil fontFamily = getFontFamily();
		StyleConstants.setFontFamily(inputAttr, fontFamily.getFamily());
		XfaStyleUtil.setFontSize(inputAttr, fontFamily.getSize());
		StyleConstants.setForeground(inputAttr, getTextColor());
		StyleConstants.setBold(inputAttr, fontFamily.isBold());
		StyleConstants.setItalic(inputAttr, fontFamily.isItalic());
		
		doc.setCharacterAttributes(offset, length, inputAttr, false);
		((StyledEditorKit) e.getEditorKit()).getInputAttributes().addAttributes(inputAttr);
	}
	
	@Override
	public void updateActions(PdfDictionary widget) throws PDFException {
		// The text field prepares its update before the base class writes the dictionary.
		getTextField().flushPendingValue();

		super.updateActions(widget);
	}
	
	/**
	 * True only while scripts exist but the handler state is still unknown.
	 */
	private boolean isScriptReady() {
		QJavaScriptHandler javascriptHandler = ((PDFDocumentBase) field.getForm().getDocument()).getJavaScriptHandler();
		if (javascriptHandler != null && javascriptHandler.getState() == QJavaScriptHandler.State.UNKNOWN && javascriptHandler.hasScripts()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True while the overflow state has not been computed yet (checkOverflow has not run since
	 * the last reformat).
	 */
	public boolean needsOverflowCheck() {
		return !overflowChecked;
	}

	/**
	 * Flags text that exceed the widget boundary.
	 */
	public boolean checkOverflow() {
		
		//Avoid locking overflowing value until ready to run scripts.
		if (overflowChecked || isScriptReady()) {
			return overflowing;
		}
		overflowChecked = true;
		
		if (isMultiline()) {
			double tw = getLocalRect().getWidth();
			double th = getLocalRect().getHeight();
			if (getRotation() % 180 != 0) {
				tw = getLocalRect().getHeight();
				th = getLocalRect().getWidth();
			}
			
			String txt = getTextField().getValue();
			try {
				txt = getDisplayText(true);
			} catch (Exception e) {}
			
			// Same wrap and trailing-newline counting as fitFontSize; overflow means the last
			// baseline falls below the field height.
			int lineCt = wrapText(txt, tw - (2 * getPaddingX()), null, getTextFormat()).size();
			if(txt != null && txt.endsWith("\n")) {
				lineCt++;
			}
			double padY = getTextField().getTopInset(2);
			
			double verticalOffset = padY + getLineOffset(lineCt);
			overflowing = verticalOffset > th;
		} else {
			String txt = getTextField().getValue();
			try {
				txt = getDisplayText(true);
			} catch (Exception e) {}
			// Single line: overflow when the display width exceeds the width along the text
			// direction, without padding.
			double sw = getStringWidth(txt);
			double tw = getLocalRect().getWidth();
			if (getRotation() % 180 != 0) {
				tw = getLocalRect().getHeight();
			}
			
			overflowing = sw > tw;
		}
		
		return overflowing;
	}

	/*
	 * Detect if a calculate script is active.
	 */
	public synchronized boolean isScriptRunning() {

		QJavaScriptHandler javascriptHandler = ((PDFDocumentBase) field.getForm().getDocument()).getJavaScriptHandler();
		
		if (field.getCalcAction() == null || javascriptHandler == null 
				|| javascriptHandler.getState() == QJavaScriptHandler.State.INACTIVE) {
			return false;
		}
		
		return javascriptHandler.isRunning();
	}

	/**
	 * Determine the vertical offset based on font size, line height to position the baseline of the given line count.
	 * @param currLineIndex
	 */
	private double getLineOffset(int currLineIndex) {
		FontBase2 font = getTextFormat();
		return font.getLineHeight() + (currLineIndex - 1) * getLineSpacing();
	}
}
