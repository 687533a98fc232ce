/*
 * Models a PDF FreeText annotation: a text box, a typewriter (IT FreeTextTypewriter), or, through
 * create, a callout. The text is held twice: plain text in the inherited contents field and the
 * Contents entry, and XFA rich text in this class's contents field and the RC entry;
 * updateContents derives each form from the other. Font, colors, alignment and decoration live in
 * fields and are mirrored into DA (updateDefaultAppearance), DS (updateDefaultStyle) and the rich
 * text (applyAttribute), and each style setter ends with syncContents to rewrite all three.
 * parseSpecific reads Q, Rotate, Rotation, IT, DA, DS and then RC, so later sources override
 * earlier ones, and it may queue one dictionary write in pendingUpdate that flushPending applies
 * before the next text change or action update. recomputeAppearance rebuilds the border shape and
 * drops the cached form, and prepareAppearance draws the border and then the text.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.font.FontSizeProvider;
import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.AnnotationShape;
import com.solvalio.pdf.annotation.AnnotationStyleSource;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.Rotatable;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.field.FieldAppearance;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.AppearanceState;
import com.solvalio.pdf.font3.FontInfoFont;
import com.solvalio.pdf.font3.FontMetrics2;
import com.solvalio.pdf.font3.FontSource;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.TextRunView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class Annotation extends AbstractLineAnnotation implements FreeTextAnnotation, AnnotationShape, Rotatable, AnnotationStyleSource {

	/**
	 * Name from the IT entry, set by setText and parseSpecific; the value FreeTextTypewriter makes
	 * isTypewriter true, which changes the property keys, the subject, border drawing,
	 * getLocalRect and applyClip.
	 */
	private String intent;

	/** Border rectangle, inset by half the border width */
	protected Rectangle2D.Double calloutBounds;

	/** Border color of the shape */
	protected Color borderColor = Color.BLACK;

	/** Rotation amount in degrees */
	protected int rotate;

	/**
	 * Vertical text position: 0 top, 1 middle, 2 bottom, as parseSpecific reads text-valign and
	 * updateDefaultStyle writes it; returned by getAlignment.
	 */
	protected int verticalAlignment = 0;

	/**
	 * Family, style and size behind DA, DS and the text metrics; every change assigns a new
	 * FontFamilyUtil instead of changing the old one.
	 */
	private FontFamilyUtil font;
	/**
	 * Resource name of the font drawText last used, written after the slash of the Tf operator in
	 * DA; prepareAppearance resets it to null before each drawing.
	 */
	private String appearanceStream;
	/**
	 * Line leading taken from DA by parseSpecific; createHandle uses it as the smallest line
	 * height, and it stays 0 unless DA gave a Color fill.
	 */
	private float defaultFontSize;

	/**
	 * Mirrored into DS as text-decoration and into the rich text by setUnderline; parseSpecific
	 * reads it from the first character of RC.
	 */
	private boolean underline;

	private boolean strikeThrough;

	/**
	 * Horizontal alignment as in the Q entry: 0 left, 1 center, 2 right; returned by getFontStyle.
	 */
	protected int alignment = 0;

	/** The color of the text */
	protected Color textColor = Color.BLACK;

	/** The default style of this text box */
	protected String defaultStyle;

	/**
	 * XFA rich text mirrored into RC, while super.contents holds the plain text; null when there
	 * is no rich text, in which case applyAttribute does nothing.
	 */
	protected String contents = "";

	/**
	 * These four case-insensitive patterns pull settings out of the DS string; fontPattern needs
	 * one or more words followed by a number ending in pt, as in "font: bold 'Arial' 12.0pt", and
	 * colorPattern needs exactly six hex digits after the hash.
	 */
	private static final Pattern textAlignPattern = Pattern.compile("text-align\\s*:\\s*\\w+",			Pattern.CASE_INSENSITIVE);
	private static final Pattern textValignPattern = Pattern.compile("text-valign\\s*:\\s*\\w+", Pattern.CASE_INSENSITIVE);
	private static final Pattern fontPattern = Pattern.compile("font\\s*:\\s*(\\S+\\s+)+\\d+(\\.\\d)*pt", Pattern.CASE_INSENSITIVE);
	private static final Pattern colorPattern = Pattern.compile("color\\s*:\\s*#[0-9a-f]{6}", Pattern.CASE_INSENSITIVE);

	/**
	 * Value 1 stands for centered text in alignment, matching Q and the DS value center.
	 */
	protected static final int ALIGN_CENTER2 = 1;

	/**
	 * Local frame of the box: the appearance BBox or the Rect size, set by readProperties and
	 * replaced by setLocalShapeBounds; getLocalRect and flipShape prefer it to the BBox and
	 * bounds.
	 */
	private Rectangle2D frameBounds;

	/**
	 * A key and PdfString that parseSpecific holds back instead of writing into the dictionary
	 * while reading; flushPending writes it once and clears it.
	 */
	private Object[] pendingUpdate = null;

	/**
	 * Property keys offered for a text box; the static block fills it with fifteen keys, and the
	 * typewriter list keeps only the six text keys.
	 */
	private static final Vector<StrokeStyle.PropertyKey> textStyles = new Vector<StrokeStyle.PropertyKey>();
	private static final Vector<StrokeStyle.PropertyKey> typewriterStyles;

	/**
	 * Form holding only the border, built by paint when null; recomputeAppearance sets it to null
	 * so the next paint rebuilds it.
	 */
	protected FormXObject cachedAppearance;

	static String defaultText;

	static {
		// getPropertyKeys hands out these shared vectors themselves, so the order added here is
		// the order callers see.
		textStyles.add(StrokeStyle.textColorKey);
		textStyles.add(StrokeStyle.fontKey);
		textStyles.add(StrokeStyle.boldKey);
		textStyles.add(StrokeStyle.italicKey);
		textStyles.add(StrokeStyle.underlineKey);
		textStyles.add(StrokeStyle.strikethroughKey);
		textStyles.add(StrokeStyle.alignHorizontalKey);
		textStyles.add(StrokeStyle.alignVerticalKey);
		textStyles.add(StrokeStyle.colorKey);
		textStyles.add(StrokeStyle.internalColorKey);
		textStyles.add(StrokeStyle.opacityKey);
		textStyles.add(StrokeStyle.borderStyleKey);
		textStyles.add(StrokeStyle.lineWidthKey);
		textStyles.add(StrokeStyle.canCloudKey);
		textStyles.add(StrokeStyle.roundableCornersKey);


		// A typewriter has no border or fill, so only the color, font and decoration keys are
		// listed.
		typewriterStyles = new Vector<StrokeStyle.PropertyKey>();
		typewriterStyles.add(StrokeStyle.textColorKey);
		typewriterStyles.add(StrokeStyle.fontKey);
		typewriterStyles.add(StrokeStyle.boldKey);
		typewriterStyles.add(StrokeStyle.italicKey);
		typewriterStyles.add(StrokeStyle.underlineKey);
		typewriterStyles.add(StrokeStyle.strikethroughKey);

		defaultText = "";
	}

	/**
	 * A copy made from a copy of the dictionary (a callout stays a callout, see create), as the
	 * other annotation classes' clone; null when the dictionary cannot be copied.
	 */
	@Override
	public PdfAnnotation clone() {
		try {
			return cloneAnnotation();
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			return null;
		}
	}

	/**
	 * Picks the class from the IT entry alone: FreeTextCallout yields a CalloutAnnotation, while
	 * any other name, a non-name IT, no IT, a null dictionary or a read failure yields a plain
	 * Annotation. The dictionary is not handed to either constructor.
	 */
	public static Annotation create(double pageHeight, PdfDictionary dictionary,
			PageResourceManager pageResources) {

		String intent = null;
		if(dictionary != null){
			try {
				PdfObject value = dictionary.getResolved("IT");
				if(value instanceof PdfName){
					intent = ((PdfName)value).getName();
				}
			} catch (PDFException e) {
				if(LicenseValidator.isDebugEnabled()){
					e.printStackTrace();
				}
			}
		}

		// isEmpty guards the equals call, so a null intent falls through to the plain box.
		if(!StringUtil.isEmpty(intent) && intent.equals("FreeTextCallout"))
			return new CalloutAnnotation(pageHeight, pageResources);
		else{
			return new Annotation(pageHeight, pageResources);
		}
	}

	/**
	 * Creates a free text annotation with the given text.
	 */
	public Annotation(String author, PageResourceManager resourceManager){
		super(0, resourceManager);

		// The creation time is both kept in the field returned by getTextDate and stamped into
		// CreationDate as a PDF date string.
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		cachedAppearance = null;

		// setAuthor goes through updateContents, so the argument becomes the plain Contents text
		// and is wrapped into RC using defaultStyle, which is still null at this point.
		setAuthor(author);
		// Starts with no fill; the free text fill goes through setInternalColor.
		setInteriorColor((Color)null);
		// Default font is Helvetica 12, neither bold nor italic, so DA and DS can be built before
		// any DA or DS is read.
		font = new FontFamilyUtil("Helvetica", false, false, 12);
		underline = false;
		strikeThrough = false;
	}

	/**
	 * Creates a free text annotation for a page of the given height.
	 */
	public Annotation(double pageHeight, PageResourceManager resourceManager){
		// Same setup as the author constructor but without setting any text, so contents stays the
		// empty string.
		super(pageHeight, resourceManager);

		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		cachedAppearance = null;
		setInteriorColor((Color)null);
		font = new FontFamilyUtil("Helvetica", false, false, 12);
		underline = false;
		strikeThrough = false;
	}

	/**
	 * Builds a fresh annotation instead of copying the dictionary, then carries over the title,
	 * the intent (setText stores the intent) and the font; setFont already rewrites RC, DA and DS,
	 * and updateDefaultStyle rebuilds DS once more.
	 */
	@Override
	public PdfAnnotation copyDeep() {
		Annotation copy = new Annotation((String)null, resourceManager);
		copyTitleTo(copy);
		// the copy keeps the intent and font: a typewriter's copy is a typewriter
		copy.setText(getText());
		copy.setFont(getFontInfo());
		copy.updateDefaultStyle();
		return copy;
	}

	/**
	 * Passes this object's rich text field to setAuthor, so the copy's updateContents takes the
	 * XFA branch when the text looks like XFA and derives its plain text from it. frameBounds is
	 * assigned, so both annotations refer to the same Rectangle2D object, and setRotate also
	 * writes or removes the Rotate entry.
	 */
	@Override
	public PdfAnnotation copy() {
		Annotation copy = (Annotation) super.copy();
		// The argument is the XFA form, not the plain text from getAuthor.
		copy.setAuthor(contents);
		copy.setRotate(rotate);
		// Plain field copies, so no appearance or dictionary entry is rebuilt for them here.
		copy.frameBounds = frameBounds;
		copy.rotation = rotation;

		return copy;
	}

	/**
	 * Runs after super.copyTo; setText copies the intent, not the text, setFontStyle copies the
	 * horizontal alignment and setAlignment the vertical one.
	 */
	@Override
	protected void copyTo(PdfAnnotation copy){
		super.copyTo(copy);

		Annotation ans = (Annotation)copy;

		/*add attributes not copies in super.copy*/
		ans.setText(getText());
		// Each of these setters ends in syncContents, so the copy's RC, DA and DS are rewritten
		// several times, and the last call made for each value wins.
		ans.setTextColor(getTextColor());
		ans.setUnderline(isUnderline());
		ans.setStrikeThrough(isStrikethrough());
		ans.setBorderColor(getBorderColor());
		ans.setFontStyle(getFontStyle());
		ans.setAlignment(getAlignment());
		ans.setFont(getFontInfo());
		ans.setPaintInfo(getPaintInfo());
	}

	/**
	 * Fills an annotation dictionary from an exported FreeText element.
	 */
	public static void fillDictionary(Attributes2 attrs, PdfDictionary dict) {
		// Delegates to applyProperties, which writes the Subtype, Q, IT, CL, LE and RD entries
		// from the attributes.
		applyProperties(attrs, dict);
	}

	/**
	 * Brings the RC, DA and DS entries up to date with the text and its style before an export.
	 */
	public void prepareExport() {
		syncContents();
	}

	/**
	 * Applies the FreeText properties from imported attributes to the annotation dictionary.
	 */
	protected static void applyProperties(Attributes2 attrs, PdfDictionary dict) {
		// Subtype is written first, so the dictionary is a FreeText one even when every later
		// attribute is absent.
		dict.putEntry("Subtype", new PdfName("FreeText"));

		// justification maps right to Q 2, center to Q 1, and anything else, including no
		// attribute, to Q 0.
		String justification = attrs.getAttribute("justification");
		if (StringUtil.equals(justification, "right"))
			dict.putEntry("Q", new PdfNumber2(2));
		else if (StringUtil.equals(justification, "center"))
			dict.putEntry("Q", new PdfNumber2(1));
		else
			dict.putEntry("Q", new PdfNumber2(0));

		// if the 'intent' attribute is present and is 'FreeTextTypewriter' then add IT/FreeTextTypewriter
		if (StringUtil.equals(attrs.getAttribute("IT"), "FreeTextTypewriter")){
			// Only the typewriter intent is carried over; any other IT value is ignored here.
			dict.putEntry("IT", new PdfName("FreeTextTypewriter"));
		}

		// A callout attribute is parsed as spaced numbers into CL, and the line ending is set to
		// OpenArrow.
		if (attrs.getAttribute("callout") != null){
			dict.putEntry("CL", CommentExport.parseSpacedNumbers(attrs.getAttribute("callout")));
			dict.putEntry("LE", new PdfName("OpenArrow"));
		}

		// fringe is a comma-separated list; "1, 2,3,4" becomes RD [1 2 3 4]. If a token fails to
		// parse, the whole catch skips the put, so no partial RD is written.
		String rd = attrs.getAttribute("fringe");
		try {
			if (rd != null) {
				PdfArray fringe = new PdfArray();
				StringTokenizer fringeTokenizer = new StringTokenizer(rd, ",");
				while(fringeTokenizer.hasMoreElements()){
					String nextToken = fringeTokenizer.nextToken();
					if(nextToken != null){
						double rdValue = StringUtil.parseDouble(nextToken.trim());
						fringe.add(new PdfNumber(rdValue));
					}
				}

				// RD is written only after every token parsed, and the number of values is not
				// checked here.
				dict.putEntry("RD", fringe);

			}
		} catch(Throwable e) {
			if(LicenseValidator.isDebugEnabled()){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reverses applyProperties: getFontStyle, which returns the horizontal alignment, gives 2 as
	 * right, 1 as center and anything else as left.
	 */
	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 props = new Attributes2("freetext");
		int align = getFontStyle();
		if (align == 2)
			props.setAttribute("justification", "right");
		else if (align == 1)
			props.setAttribute("justification", "center");
		else
			props.setAttribute("justification", "left");

		if (isTypewriter()) {
			props.setAttribute("IT", "FreeTextTypewriter");
		}

		// The fringe is exported only when RD has at least four elements; each is formatted with
		// CommentExport.DECIMAL_FORMAT and joined left, top, right, bottom with commas.
		if (dictionary != null) {
			PdfArray rd = (PdfArray) dictionary.getResolved("RD");

			if (rd != null && rd.size() >= 4) {
				String left = CommentExport.DECIMAL_FORMAT.format(rd.getElement(0).getDoubleValue());
				String top = CommentExport.DECIMAL_FORMAT.format(rd.getElement(1).getDoubleValue());
				String right = CommentExport.DECIMAL_FORMAT.format(rd.getElement(2).getDoubleValue());
				String bottom = CommentExport.DECIMAL_FORMAT.format(rd.getElement(3).getDoubleValue());
				props.setAttribute("fringe", left + "," + top + "," + right + "," + bottom);
			}
		}
		return props;
	}

	/**
	 * Returns the DS style string, not a font name; drawText parses it with XfaStyleUtil.parse and
	 * parseSpecific uses it to wrap plain RC text as XFA.
	 */
	@Override
	public String getFontName() {
		return defaultStyle;
	}


	/**
	 * Returns the effective scale of the component, which must be a ZoomableComponent; with no
	 * component the call on null throws.
	 */
	@Override
	public double getAreaWidth() {
		return ((ZoomableComponent)getComponent()).getEffectiveScale();
	}

	/**
	 * Page rotation minus rotate, brought into 0 to 359. Example: page rotation 90 and rotate 270
	 * gives 90 + 90 = 180; page rotation 0 and rotate 90 gives 270.
	 */
	@Override
	public int getFillAlpha() {
		int ans = getJoinStyle() + (360 - getCapStyle());

		while (ans >= 360)
			ans -= 360;

		while (ans < 0)
			ans += 360;

		return ans;
	}


	/**
	 * Returns the page rotation, or 0 when the annotation has no page yet.
	 */
	@Override
	public int getJoinStyle() {
		int rotation = 0;

		if (getPage() != null)
			rotation = getPage().getPageRotation();

		return rotation;
	}

	@Override
	public int getDashPhase() {
		// the rotation of the view the text is shown in, as the content editor's text gives it
		int viewRotation = 0;

		// The component is cast to AbstractWidget; with no component the result is 0.
		AbstractWidget widget = (AbstractWidget) getComponent();
		if (widget != null) {
			viewRotation = widget.getDocumentModel().getViewRotation();
		}

		return viewRotation;
	}


	/**
	 * @return 'FreeText'
	 */
	@Override
	public String getPdfSubtype() {
		return "FreeText";
	}

	/**
	 * A typewriter returns the shorter shared list, so panels offer no border, fill or alignment
	 * keys for it.
	 */
	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		if (isTypewriter())
			return typewriterStyles;

		return textStyles;
	}

	@Override
	public Date getTextDate() {
		return creationDate;
	}

	
	public boolean isResizable() {
		return true;
	}

	/**
	 * The IT name wins when one is set, so a typewriter reports FreeTextTypewriter instead of the
	 * inherited subtype name.
	 */
	@Override
	public String getSubtypeName() {
		if (intent != null)
			return intent;

		return super.getSubtypeName();
	}

	/**
	 * Localizes Typewriter or TextBox according to the intent.
	 */
	@Override
	public String defaultSubject() {
		if (isTypewriter())
			return Messages.Localizer.localize("Typewriter");

		return Messages.Localizer.localize("TextBox");
	}

	/**
	 * The visitor is cast to PdfViewerPanel for the editing component.
	 */
	@Override
	public JComponent createComponent(Point2D drawStart, ActionVisitor uiVisitor) {
		return new AnnotationComponent(this, drawStart, (PdfViewerPanel)uiVisitor);
	}

	/**
	 * Stores its argument as the intent and writes IT; a null argument clears the field but leaves
	 * any IT entry in the dictionary.
	 */
	@Override
	public void setText(String intent) {
		this.intent = intent;
		// The dictionary is checked here, unlike in setRotate, which writes to it without a check.
		if (dictionary != null && intent != null)
			dictionary.putEntry("IT", new PdfName(intent));
	}

	@Override
	public String getText() {
		return intent;
	}

	/**
	 * Compares with StringUtil.equals, the same test applyProperties uses for the IT attribute.
	 */
	@Override
	public boolean isTypewriter() {
		return StringUtil.equals(intent, "FreeTextTypewriter");
	}

	/**
	 * Returns rotate, the value of the Rotate entry, which getFillAlpha subtracts from the page
	 * rotation.
	 */
	@Override
	public int getCapStyle() {
		return rotate;
	}

	/**
	 * @param rotate  the rotate to set
	 */
	public void setRotate(int rotate) {
		this.rotate = rotate;
		// A zero rotation removes the entry instead of writing Rotate 0.
		if (this.rotate != 0)
			dictionary.putEntry("Rotate", new PdfNumber2(this.rotate));
		else
			dictionary.removeIgnoreCase("Rotate");
	}

	
	/**
	 * Fill and interior color are the same value, both stored through setInternalColor.
	 */
	public void setFillColor(Color color) {
		setInteriorColor(color);
	}

	
	public Color getFillColor() {
		return getInteriorColor();
	}

	/**
	 * The fill of a free text is C (its border color is in DA; the callout box fills with C), not
	 * the IC of the shapes: these keep the C mapping of PdfAnnotation.
	 */
	@Override
	public Color getInteriorColor() {
		return getInternalColor();
	}

	@Override
	public void setInteriorColor(Color c) {
		setInternalColor(c);
	}

	// The widget margin: the annotation is painted this far in from its widget's edge (AbstractWidget.getBorderWidth).
	public int getMargin() {
		if (getComponent() != null)
			return ((AbstractWidget) getComponent()).getBorderWidth();

		// With no component a margin of 1 is used.
		return 1;
	}

	// Space between the widget edge and the text box inset, so an inline editor lines up with getTextBounds.
	public double getTextPadding() {
		return getMargin();
	}

	/**
	 * Return the color of the border.
	 */
	@Override
	public Color getBorderColor(){
		return borderColor;
	}

	/**
	 * Set the color of the border.
	 *
	 * @param color
	 *            the new border color
	 */
	@Override
	public void setBorderColor(Color color){
		this.borderColor = color;

		// The border color is the rg color written into DA, so DA is rebuilt right away;
		// parseSpecific reads that DA color back into both borderColor and textColor.
		invalidateAppearance();
		updateDefaultAppearance();

	}

	/**
	 * The stroke of a free text is its border (C is the fill of a callout box), as the text box
	 * and callout defaults (strokeColor from the border color chooser) mean it.
	 */
	@Override
	public void setStrokeColor(Color color) {
		setBorderColor(color);
	}


	@Override
	public Rectangle2D.Double getCalloutBounds() {
		return calloutBounds;
	}

	@Override
	public void setCalloutBounds(Rectangle2D.Double bounds) {
		this.calloutBounds = bounds;
	}


	/**
	 * Updates the inherited width, rebuilds the border shape, then writes BS from a BasicStroke of
	 * the new width.
	 */
	@Override
	public void setBorderLineWidth(double width){
		super.setBorderLineWidth(width);

		recomputeAppearance();

		if (dictionary != null){
			// Negative widths are clamped to 0 before building the stroke; -2 is written as width
			// 0.
			BasicStroke stroke = new BasicStroke((float) Math.max(0.0, width));
			dictionary.putEntry("BS", CommentExport.strokeToBorder(stroke));
		}
	}

	/**
	 * Border width plus 4 units per intensity step; width 1 and intensity 2 give 9. applyClip uses
	 * the same formula.
	 */
	public double getInset() {
		return borderWidth + intensity * 4.0;
	}

	
	/**
	 * Returns getAuthor, which returns getContents.
	 */
	public String getPlainText()
	{
		return getAuthor();
	}

	
	public void setTextContents(String text)
	{
		updateContents(text, false);
	}

	/**
	 * forceRefresh matters only when the text is unchanged: a document-changed event is then still
	 * sent so views repaint.
	 */
	public void setTextAndRefresh(String text, boolean forceRefresh)
	{
		updateContents(text, forceRefresh);
	}

	/**
	 * Writes the entry queued by parseSpecific and clears it, so it is written at most once;
	 * updateContents and updateActions call this first, so the queued value reaches the dictionary
	 * before anything newer is written.
	 */
	public void flushPending()
	{
		if (pendingUpdate != null)
		{
			getDictionary().putEntry((String)pendingUpdate[0], (PdfString)pendingUpdate[1]);

			pendingUpdate = null;
		}
	}


	/**
	 * getAuthor and setAuthor carry the annotation text; there is no separate author value in this
	 * class.
	 */
	@Override
	public String getAuthor() {
		return getContents();
	}

	/**
	 * Routed through updateContents without a forced refresh.
	 */
	@Override
	public void setAuthor(String text){
		updateContents(text, false);
	}

	/**
	 * Keeps the plain and rich forms of the text in step and writes both entries, then tells the
	 * document model that the page changed.
	 */
	private void updateContents(String text, boolean forceRefresh)
	{
		// A Contents or RC write queued by parseSpecific is applied before the new text, so it
		// cannot overwrite the new text later.
		flushPending();
		invalidateAppearance();

		// contents holds the XFA rich text and super.contents the plain text. XFA input is
		// compared against contents, plain input against super.contents, and the other form is
		// derived from it.
		if (XfaConverter.looksLikeXfa(text))
		{
			// Unchanged XFA text returns early without writing any entry; the event of type 12 is
			// sent only when forced, and only when the component is an AbstractWidget with a page.
			if (StringUtil.isSameString(contents, text))
			{
				if (forceRefresh)
				{
					if ((getComponent() != null) && (getComponent() instanceof AbstractWidget))
					{
						AbstractWidget tfc = (AbstractWidget)getComponent();
						IPDFPage page = tfc.getPage();

						if (page != null)
							(tfc.getDocumentModel()).documentChanged(new DocumentEvent(null, 12, page.getPageIndex(), this));
					}
				}

				return;
			}

			// The plain text is derived from the new XFA; if xfaToFlat returns null, the rich text
			// is dropped too, so both entries are removed below.
			contents = text;
			super.contents = XfaConverter.xfaToFlat(contents);

			if (super.contents == null)
				contents = null;
		}
		else
		{
			if (StringUtil.isSameString(super.contents, text))
			{
				if (forceRefresh)
				{
					if ((getComponent() != null) && (getComponent() instanceof AbstractWidget))
					{
						AbstractWidget tfc = (AbstractWidget)getComponent();
						IPDFPage page = tfc.getPage();

						if (page != null)
							(tfc.getDocumentModel()).documentChanged(new DocumentEvent(null, 12, page.getPageIndex(), this));
					}
				}

				return;
			}

			// Plain input is compared with super.contents, then wrapped as XFA using the current
			// DS string.
			super.contents = text;
			contents = XfaConverter.wrapTextAsXfa(text, defaultStyle);
		}

		// A null form removes its entry instead of writing an empty string, so the Contents and RC
		// entries match the two fields.
		if (dictionary != null)
		{
			if (super.contents != null)
				dictionary.putEntry("Contents", new PdfString(super.contents));
			else
				dictionary.removeIgnoreCase("Contents");

			if (contents != null)
				dictionary.putEntry("RC", new PdfString(contents));
			else
				dictionary.removeIgnoreCase("RC");
		}

		// The same page-changed event as the forced refresh above, sent after a real change.
		if ((getComponent() != null) && (getComponent() instanceof AbstractWidget))
		{
			AbstractWidget tfc = (AbstractWidget) getComponent();
			IPDFPage page = tfc.getPage();

			if (page != null)
				(tfc.getDocumentModel()).documentChanged(new DocumentEvent(null, 12, page.getPageIndex(), this));
		}
	}

	/**
	 * Passes its argument to setAuthor, so it replaces the text contents; no font is changed.
	 */
	@Override
	public void setFontName(String fontName){
		setAuthor(fontName);
	}

	/**
	 * Returns the XFA form kept in step with RC, or null when there is none.
	 */
	@Override
	public String getRichTextContents() {
		return contents;
	}

	/**
	 * Load the annotation bounds from the given PDF dictionary.
	 *
	 * @param dict
	 *            the PDF dictionary to be used for reading data
	 */
	@Override
	protected void readProperties(PdfDictionary dict, PageResources pageObj, NamedDestinations docProps,
			double offset) throws PDFException{
		super.readProperties(dict, pageObj, docProps, offset);

		// Read the bounding rectangle
		FormXObject apForm = getAppearanceForm();

		// The frame takes the appearance BBox when there is an AP form; otherwise it is the Rect
		// size placed at the origin.
		if (apForm != null) {
			frameBounds = new Rectangle2D.Double(apForm.getBBox().getX(), apForm.getBBox().getY(), apForm.getBBox().getWidth(), apForm.getBBox().getHeight());
		} else {
			frameBounds = new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
		}

		// Read the border effects
		if(dict.getResolved("BS") == null && isTypewriter()){
			// A typewriter without a BS entry gets no border width, so its text bounds and clip
			// start at the box edge.
			borderWidth = 0.0;
		}
	}

	/**
	 * Load the annotation appearance from the given PDF dictionary.
	 *
	 * @param dict
	 *            the PDF dictionary to be used for reading data
	 */
	@Override
	protected void parseSpecific(PdfDictionary dict, PageResources pageObj, NamedDestinations docProps,
			double offset) throws PDFException{

		// Read the text alignment
		alignment = StringUtil.intValueOf(dict.getResolved("Q"));
		// Q and Rotate are read first; the DS and RC steps below may then override the alignment.
		rotate = StringUtil.intValueOf(dict.getResolved("Rotate"));
		PdfObject arotation = dict.getResolved("Rotation");
		// The Rotation entry is stored negated: Rotation 90 gives rotation -90, and setBorderType
		// writes -(-90) % 360 = 90 back.
		if (arotation != null)
			rotation = -arotation.getIntValue();

		// The intent is reset before reading, so an annotation read again without IT loses its old
		// intent.
		intent = null;
		if (dict.getResolved("IT") != null && dict.getResolved("IT") instanceof PdfName) {
			intent = ((PdfName) dict.getResolved("IT")).toString();

			// When StringUtil.equals accepts the name but isSameString does not, both the field
			// and the IT entry are rewritten to the exact name FreeTextTypewriter.
			if (StringUtil.equals("FreeTextTypewriter", intent) && !StringUtil.isSameString("FreeTextTypewriter", intent)) {
				intent = "FreeTextTypewriter";
				dict.putEntry("IT", new PdfName(intent));
			}
		}

		// DA resources come from the AP form when there is one, so a font name in DA resolves
		// against the appearance's own resources.
		if (dict.getResolved("DA") != null) {

			PageResources resources = null;

			if (getAppearanceForm() != null) {
				resources = getAppearanceForm().getResources();
			}

			FieldAppearance tmpAppearance = new FieldAppearance(dict, resources, resourceManager, null);

			// Font, size and leading are taken only when DA yields a Color fill; that color
			// becomes both the border and the text color. Bit 2 of the style flags becomes the
			// italic argument.
			if (tmpAppearance.getFillColor() instanceof Color) {
				borderColor = (Color) tmpAppearance.getFillColor();

				textColor = borderColor;

				font = new FontFamilyUtil(tmpAppearance.getAppearance().getFontName(), false,
						(tmpAppearance.getAppearance().getStyleFlags() & 2) != 0, tmpAppearance.getFontSize());

				// The DA leading becomes the minimum line height used by createHandle.
				defaultFontSize = tmpAppearance.getLeading();
			}
		}

		PdfObject value = dict.getResolved("DS");

		// Configure the attributes of the default style string
		if (value != null && value instanceof PdfString) {
			// DS is kept as given and mined for color, font, text-align and text-valign; each
			// setting found overrides what DA gave.
			defaultStyle = ((PdfString) value).getString();

			// The last six characters of the match are the hex digits: color:#1A2B3C gives red 26,
			// green 43 and blue 60.
			Matcher matcher = colorPattern.matcher(defaultStyle);
			if (matcher.find()) {
				String newColor = defaultStyle.substring(matcher.end() - 6,	matcher.end());

				textColor = new Color(
					Integer.parseInt(newColor.substring(0, 2), 16),
					Integer.parseInt(newColor.substring(2, 4), 16),
					Integer.parseInt(newColor.substring(4), 16));
			}

			// Everything after the colon up to the end of the match is the font description.
			// Example: "font: bold 'Arial' 12.0pt" gives the description "bold 'Arial' 12.0pt",
			// then "'Arial' 12.0pt" once bold is removed, so the name is 'Arial' with its quotes
			// and the size is 12.0.
			matcher = fontPattern.matcher(defaultStyle);
			if (matcher.find()) {
				int colon = defaultStyle.indexOf(':', matcher.start());
				if (colon > -1 && colon + 1 < matcher.end()) {
					// Bold and italic are removed only when at least one character follows the
					// word; the removal also drops the next character, normally the separating
					// space.
					String fontDesc = defaultStyle.substring(colon + 1, matcher.end()).trim();

					int style = Font.PLAIN;

					// These inner patterns are case-sensitive, so only the lowercase words italic
					// and bold set a style.
					Matcher m = Pattern.compile("(italic)").matcher(fontDesc);
					if (m.find()) {
						// We need 1 trailing space after the word Italic.
						if (m.end() + 1 < fontDesc.length()) {
							style = style | Font.ITALIC;
							fontDesc = fontDesc.substring(0, m.start())	+ fontDesc.substring(m.end() + 1);
						}
					}
					m = Pattern.compile("(bold)").matcher(fontDesc);
					if (m.find()) {
						// We need 1 trailing space after the word Bold.
						if (m.end() + 1 < fontDesc.length()) {
							style = style | Font.BOLD;
							fontDesc = fontDesc.substring(0, m.start())	+ fontDesc.substring(m.end() + 1);
						}
					}

					// The last blank splits the name from the size; with no blank, or a blank at
					// the end, the font is left as DA set it.
					int lastBlank = fontDesc.lastIndexOf(' ');
					if (lastBlank > 0 && lastBlank < fontDesc.length() - 1) {
						String fontName = fontDesc.substring(0, lastBlank);
						float fontSize = StringUtil.parseFloat(fontDesc.substring(lastBlank + 1).replaceAll("(pt)", ""));
						font = new FontFamilyUtil(fontName, style, fontSize);
					}
				}
			}

			// Match the text alignment of plain text.
			matcher = textAlignPattern.matcher(defaultStyle);
			// Maps center to 1 and right to 2, and any other value to 0, the same numbers as Q.
			if (matcher.find()) {
				int colon = defaultStyle.indexOf(':', matcher.start());
				if (colon > -1 && colon + 1 < matcher.end()) {
					String al = defaultStyle.substring(colon + 1, matcher.end());
					if (StringUtil.equals(al, "center"))
						alignment = ALIGN_CENTER2;
					else if (StringUtil.equals(al, "right"))
						alignment = 2;
					else
						alignment = 0;
				}
			}

			// middle gives 1 and bottom gives 2; any other value found, including top, gives 0.
			matcher = textValignPattern.matcher(defaultStyle);
			if (matcher.find()) {
				int colon = defaultStyle.indexOf(':', matcher.start());
				if (colon > -1 && colon + 1 < matcher.end()) {
					String val = defaultStyle.substring(colon + 1, matcher.end());
					if (StringUtil.equals(val, "middle"))
						verticalAlignment = 1;
					else if (StringUtil.equals(val, "bottom"))
						verticalAlignment = 2;
					else
						verticalAlignment = 0;
				}
			}
		}

		// Process the rich text (RC) entry if present
		boolean hadXfa = false;
		// The rich text is cleared first, so the result depends only on RC and Contents as read
		// now.
		contents = null;
		if (dict.getResolved("RC") != null) {
			String rcContent = ((PdfString) dict.getResolved("RC")).getString();
			// RC text that is not XFA is wrapped as XFA using the DS string, so contents always
			// holds XFA after this branch.
			if (XfaConverter.looksLikeXfa(rcContent))
			{
				contents = rcContent;
			}
			else
			{
				contents = XfaConverter.wrapTextAsXfa(rcContent, getFontName());
			}

			hadXfa = true;

			// If the plain text derived from RC differs from Contents, the field is replaced and
			// the Contents write is queued in pendingUpdate instead of being made during reading.
			String tmpPlainText = XfaConverter.xfaToFlat(contents);

			// isSameString decides whether the queued Contents write is needed at all.
			if (!StringUtil.isSameString(tmpPlainText, super.contents))
			{
				super.contents = tmpPlainText;
				pendingUpdate = new Object[] { "Contents", new PdfString(super.contents) };
			}
		}
		else if (super.contents != null)
		{
			// With only Contents, a DS is built first if none was read, so the generated RC
			// carries the current style; the RC write is queued.
			if ((defaultStyle == null) || (defaultStyle.isEmpty()))
			{
				updateDefaultStyle();
			}

			contents = XfaConverter.wrapTextAsXfa(super.contents, defaultStyle);

			pendingUpdate = new Object[] { "RC", new PdfString(contents) };
		}

		// Rebuilds the callout bounds and border shape from the width and frame read so far and
		// drops the cached form.
		recomputeAppearance();

		// The rich text is parsed into a styled document; its first paragraph and first character
		// override the alignment, colors, decoration and font read from Q, DA and DS.
		if (hadXfa) {
			PdfStyledEditorKit kit = new PdfStyledEditorKit(resourceManager.getReader());

			XfaFontDocument tmpDoc = null;

			try {
				tmpDoc = (XfaFontDocument)kit.createDefaultDocument();

				byte[] byts = contents.getBytes();

				if (byts.length > 0)
					XfaConverter.readXfaInto(new ByteArrayInputStream(byts), tmpDoc, 0);
			} catch (Exception e) {
			}

			// StyleConstants alignment values 0 left, 1 center and 2 right match the Q numbers
			// used in alignment.
			if (tmpDoc.getLength() > 0) {
				Element paraEle = tmpDoc.getParagraphElement(0);
				AttributeSet par = paraEle.getAttributes();
				Element le = tmpDoc.getCharacterElement(0);
				AttributeSet lastAs = le.getAttributes();

				// The paragraph alignment replaces the Q and DS values read above.
				alignment = StyleConstants.getAlignment(par);

				verticalAlignment = 0;
				Object vAlign = par.getAttribute("text-valign");
				if (vAlign != null && vAlign instanceof String) {
					String vA = (String) vAlign;
					if (vA.equals("middle"))
						verticalAlignment = 1;
					else if (vA.equals("bottom"))
						verticalAlignment = 2;
				}

				// Color, decoration and font come from the character at offset 0, so a text whose
				// later characters differ keeps only the first character's style here.
				textColor = StyleConstants.getForeground(lastAs);

				underline = StyleConstants.isUnderline(lastAs);
				strikeThrough = StyleConstants.isStrikeThrough(lastAs);

				boolean bold = StyleConstants.isBold(lastAs);
				boolean italic = StyleConstants.isItalic(lastAs);

				String fontName = StyleConstants.getFontFamily(lastAs);

				float fontSize = XfaStyleUtil.getFontSize(lastAs);

				font = new FontFamilyUtil(fontName, bold, italic, fontSize);
			}
		}

		// A DS is generated when the dictionary had none or an empty one, which also writes it
		// into the dictionary.
		if ((defaultStyle == null) || (defaultStyle.isEmpty())) {
			updateDefaultStyle();
		}
	}

	/**
	 * Same value as getFontName: the DS style string.
	 */
	public String getStyleText()
	{
		return defaultStyle;
	}

	/**
	 * Returns the horizontal alignment, the Q value; createExportElement and updateDefaultStyle
	 * read it through this method.
	 */
	@Override
	public int getFontStyle()
	{
		return alignment;
	}

	/**
	 * Writes Q, applies the alignment to every paragraph of the rich text, then syncContents
	 * rewrites RC, DA and DS.
	 */
	@Override
	public void setFontStyle(int alignment2) {
		alignment = alignment2;
		invalidateAppearance();

		if (dictionary != null) {
			dictionary.putEntry("Q", new PdfNumber2(alignment2));
		}

		// Start 0 and end -1 address the whole rich text; a position error is ignored, so the
		// field and Q still change.
		try {
			applyAttribute(0, -1, StyleConstants.Alignment, Integer.valueOf(alignment2));
		} catch (BadLocationException e) {
		}

		syncContents();
	}

	/**
	 * Returns the vertical alignment, not the horizontal one.
	 */
	@Override
	public int getAlignment()
	{
		return verticalAlignment;
	}

	/**
	 * There is no dictionary entry for vertical alignment; it reaches the PDF only through DS and
	 * the text-valign property of the rich text document.
	 */
	@Override
	public void setAlignment(int verticalAlignment2) {
		verticalAlignment = verticalAlignment2;
		invalidateAppearance();

		// applyAttribute turns the number into the document property top, middle or bottom.
		try {
			applyAttribute(0, -1, "text-valign", Integer.valueOf(verticalAlignment2));
		} catch (BadLocationException e) {
		}

		syncContents();
	}

	/**
	 * @return  the textColor
	 */
	@Override
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * @param textColor  the textColor to set
	 */
	@Override
	public void setTextColor(Color textColor) {
		this.textColor = textColor;

		invalidateAppearance();
		// DS is rebuilt here and again inside syncContents; the color is also applied to all
		// characters of the rich text.
		updateDefaultStyle();

		try {
			applyAttribute(0, -1, StyleConstants.Foreground, textColor);
		} catch (BadLocationException e) {
		}

		syncContents();
	}

	/**
	 * Set only by parseSpecific from DA.
	 */
	public float getDefaultFontSize() {
		return defaultFontSize;
	}

	@Override
	public FontFamilyUtil getFontInfo() {
		return font;
	}

	/**
	 * Applies family, size, bold and italic to the whole rich text in that order, then
	 * syncContents writes RC, DA and DS.
	 */
	public void setFont(FontFamilyUtil familyStyle) {
		this.font = familyStyle;

		try {
			applyAttribute(0, -1, StyleConstants.FontFamily, font.getFamily());
			applyAttribute(0, -1, StyleConstants.FontSize, Float.valueOf(font.getSize()));
			applyAttribute(0, -1, StyleConstants.Bold, Boolean.valueOf(font.isBold()));
			applyAttribute(0, -1, StyleConstants.Italic, Boolean.valueOf(font.isItalic()));
		} catch (BadLocationException e) {
		}

		syncContents();
	}


	/**
	 * Set the given font family for the whole text.
	 *
	 * @param family
	 *            the new font family
	 */
	public void setFontFamily(String family){
		// Keeps bold, italic and size and replaces only the family; setFontSize, setBold and
		// setItalic follow the same pattern for their one value.
		font = new FontFamilyUtil(family, font.isBold(), font.isItalic(), font.getSize());

		try {
			applyAttribute(0, -1, StyleConstants.FontFamily, font.getFamily());
		} catch (BadLocationException e) {
		}

		syncContents();
	}

	/**
	 * Set the font size for the whole text.
	 *
	 * @param size
	 *            the new font size
	 */
	public void setFontSize(float size){
		font = new FontFamilyUtil(font.getFamily(), font.isBold(), font.isItalic(), size);

		try {
			applyAttribute(0, -1, StyleConstants.FontSize, Float.valueOf(font.getSize()));
		} catch (BadLocationException e) {
		}

		syncContents();
	}

	/**
	 * Set whether the text is bold.
	 *
	 * @param isBold
	 *            if the text should be made bold
	 */
	public void setBold(boolean isBold){
		font = new FontFamilyUtil(font.getFamily(), isBold, font.isItalic(), font.getSize());

		try {
			applyAttribute(0, -1, StyleConstants.Bold, Boolean.valueOf(font.isBold()));
		} catch (BadLocationException e) {
		}

		syncContents();
	}

	/**
	 * Set whether the text is italic.
	 *
	 * @param isItalic
	 *            if the text should be made italic
	 */
	public void setItalic(boolean isItalic){
		font = new FontFamilyUtil(font.getFamily(), font.isBold(), isItalic, font.getSize());

		try {
			applyAttribute(0, -1, StyleConstants.Italic, Boolean.valueOf(font.isItalic()));
		} catch (BadLocationException e) {
		}

		syncContents();
	}

	/**
	 * Writes RC from the current rich text, then rebuilds DA and DS; the dictionary must already
	 * exist.
	 */
	private void syncContents()
	{
		// RC is written only when there is rich text, so a null contents leaves any existing RC
		// entry as it was.
		if (contents != null)
			dictionary.putEntry("RC", new PdfString(contents));

		// A queued RC write is older than the one just made, so it is dropped; a queued Contents
		// write stays.
		if ((pendingUpdate != null) && (pendingUpdate[0] == "RC"))
			pendingUpdate = null;

		// The appearance is invalidated after RC changes so the next drawing uses the new text.
		invalidateAppearance();
		updateDefaultAppearance();
		updateDefaultStyle();
	}

	/**
	 * Builds the DS string that parseSpecific reads back. Example: italic bold Helvetica 12, left,
	 * top, black, no decoration gives "font: italic bold  'Helvetica' 12.0pt; text-align:left;
	 * color:#000000", with two spaces because the format adds a leading space.
	 */
	public void updateDefaultStyle() {
		StringBuffer str = new StringBuffer("font: ");
		if (font.isItalic()) {
			str.append("italic ");
		}
		// Weight 400 writes nothing, 700 writes bold, and any other weight is written as its
		// number, such as 600.
		switch (font.getWeight()) {
		case 400:
			break;
		case 700:
			str.append("bold ");
			break;
		default:
			str.append(String.format("%d ", font.getWeight()));
		}
		// Locale.ROOT keeps a decimal point in the size whatever the default locale.
		str.append(String.format(Locale.ROOT, " '%s' %.1fpt", font.getFamily(), font.getSize()));
		str.append("; ");

		str.append("text-align:");
		switch (getFontStyle()) {
		case 1:
			str.append("center");
			break;
		case 2:
			str.append("right");
			break;
		default:
			str.append("left");
			break;
		}

		// Vertical alignment is written only for middle and bottom, so top is the value read when
		// text-valign is absent.
		switch (getAlignment()) {
		case 1:
			str.append("; ");
			str.append("text-valign:middle");
			break;
		case 2:
			str.append("; ");
			str.append("text-valign:bottom");
			break;
		}

		str.append("; ");
		str.append("color:");
		// Color is written as uppercase hex, which colorPattern reads back case-insensitively.
		str.append(String.format("#%02X%02X%02X", textColor.getRed(),
				textColor.getGreen(), textColor.getBlue()));

		// Both decorations together give "underline line-through"; with neither, no
		// text-decoration is written.
		if (underline || strikeThrough) {
			str.append("; ");
			str.append("text-decoration:");
			if (underline && strikeThrough) {
				str.append("underline line-through");
			} else if (underline) {
				str.append("underline");
			} else if (strikeThrough) {
				str.append("line-through");
			}
		}

		defaultStyle = str.toString();

		// DS is written each time, so the dictionary must already exist.
		dictionary.putEntry("DS", new PdfString(defaultStyle));
	}

	/**
	 * Builds a FontFamilyUtil from name and size and passes it to setFont, so the whole rich text
	 * and RC, DA and DS follow.
	 */
	@Override
	public void setFont(String name, float size)
	{
		setFont(new FontFamilyUtil(name, size));
	}

	/**
	 * The size is rounded before use: 10.6 becomes 11 in both the font and the rich text.
	 */
	public void setFont(String fontName, float size, boolean isBold, boolean isItalic) {
		font = new FontFamilyUtil(fontName, isBold, isItalic, Math.round(size));

		try {
			applyAttribute(0, -1, StyleConstants.FontFamily, fontName);
			applyAttribute(0, -1, StyleConstants.FontSize, Float.valueOf(Math.round(size)));
			applyAttribute(0, -1, StyleConstants.Bold, Boolean.valueOf(isBold));
			applyAttribute(0, -1, StyleConstants.Italic, Boolean.valueOf(isItalic));
		} catch (BadLocationException e) {
		}

		syncContents();
	}

	/**
	 * Parses the rich text into a styled document, sets one attribute over a range and writes the
	 * document back into contents; only the field changes, and the caller's syncContents writes
	 * RC. With no rich text it does nothing.
	 */
	public void applyAttribute(int start, int end, Object attribute, Object value)
			throws BadLocationException {
		// Null or empty rich text leaves nothing to style and no exception is thrown.
		if (contents == null || contents.isEmpty()) {
			return;
		}

		// A positive end that is not after start is rejected before any parsing; -1 and 0 pass
		// this check.
		if (end > 0 && end <= start)
			throw new BadLocationException("Bad startPos/endPos", start);

		PdfStyledEditorKit kit = new PdfStyledEditorKit(resourceManager.getReader());

		XfaFontDocument tmpDoc = null;

		// Any failure to read the XFA returns quietly and leaves contents unchanged.
		try {
			tmpDoc = (XfaFontDocument) kit.createDefaultDocument();

			byte[] byts = contents.getBytes();

			if (byts.length > 0)
				XfaConverter.readXfaInto(new ByteArrayInputStream(byts), tmpDoc, 0);
		}
		catch (Exception e) {
			return;
		}

		// Positions may go one past the document length.
		if (start > tmpDoc.getLength() + 1)
			throw new BadLocationException("Bad startPos", start);

		// -1 means to the end plus one: with 5 characters, start 0 gives end 6 and a range of 6.
		if (end == -1)
			end = tmpDoc.getLength() + 1;

		// An end of 0 leaves a range of 0 or less, which is rejected.
		int rangeLength = end - start;

		if (rangeLength <= 0)
			throw new BadLocationException("Bad positions", start);

		SimpleAttributeSet newAtts = new SimpleAttributeSet();

		// Character attributes are merged over the range without replacing other attributes, since
		// the last argument is false.
		if (attribute.equals(StyleConstants.FontFamily))
		{
			StyleConstants.setFontFamily(newAtts, (String)value);

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.FontSize))
		{
			XfaStyleUtil.setFontSize(newAtts, ((Float)value).floatValue());

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.LineSpacing))
		{
			StyleConstants.setLineSpacing(newAtts, ((Float)value).floatValue());

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.Bold))
		{
			StyleConstants.setBold(newAtts, ((Boolean)value).booleanValue());

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.Italic))
		{
			StyleConstants.setItalic(newAtts, ((Boolean)value).booleanValue());

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.Underline))
		{
			StyleConstants.setUnderline(newAtts, ((Boolean)value).booleanValue());

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.StrikeThrough))
		{
			StyleConstants.setStrikeThrough(newAtts, ((Boolean)value).booleanValue());

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.Subscript))
		{
			StyleConstants.setSubscript(newAtts, ((Boolean)value).booleanValue());

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.Superscript))
		{
			StyleConstants.setSuperscript(newAtts, ((Boolean)value).booleanValue());

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.Foreground))
		{
			StyleConstants.setForeground(newAtts, (Color)value);

			tmpDoc.setCharacterAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.FirstLineIndent))
		{
			// Indent and alignment are paragraph attributes, so they go to setParagraphAttributes
			// instead of the character runs.
			StyleConstants.setFirstLineIndent(newAtts, ((Float)value).floatValue());

			tmpDoc.setParagraphAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals(StyleConstants.Alignment))
		{
			StyleConstants.setAlignment(newAtts, ((Integer)value).intValue());

			tmpDoc.setParagraphAttributes(start, rangeLength, newAtts, false);
		}
		else if (attribute.equals("text-valign"))
		{
			// Vertical alignment is a document property, not a range attribute: 0 top, 1 middle, 2
			// bottom, and other numbers leave it unset.
			switch(((Integer)value).intValue())
			{
				case 0:
					tmpDoc.putProperty("text-valign", "top");
					break;
				case 1:
					tmpDoc.putProperty("text-valign", "middle");
					break;
				case 2:
					tmpDoc.putProperty("text-valign", "bottom");
					break;
			}
		}

		// An unlisted attribute changes nothing but the text is still written back; a write
		// failure leaves contents as it was.
		try
		{
			StringWriter sw = new StringWriter();

			XfaConverter.writeXfa(sw, tmpDoc, 0, tmpDoc.getLength());

			// contents now holds the serialized XFA with the new attribute.
			contents = sw.toString();
		}
		catch (Exception e) {}
	}

	@Override
	public boolean isUnderline() {
		return underline;
	}

	/**
	 * The field feeds DS text-decoration; the rich text gets the underline over its whole length.
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;

		try {
			applyAttribute(0, -1, StyleConstants.Underline, Boolean.valueOf(underline));
		} catch (BadLocationException e) {
		}

		syncContents();
	}

	@Override
	public boolean isStrikethrough() {
		return strikeThrough;
	}

	/**
	 * Same flow as setUnderline, for the line-through decoration.
	 */
	public void setStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;

		try {
			applyAttribute(0, -1, StyleConstants.StrikeThrough, Boolean.valueOf(strikeThrough));
		} catch (BadLocationException e) {
		}

		syncContents();
	}


	/**
	 * Looks up a font source for the current family, boldness and italics and builds metrics at
	 * the current size; metrics that are a FontSizeProvider return their font size, others return
	 * the maximum ascent.
	 */
	public float getAscent(){
		FontSource fontSource = resourceManager.getPageSet().getConfig().findFont(null, font.getFamily(), font.isBold(), font.isItalic());
		FontMetrics fm = new FontInfoFont(fontSource, font.getSize()).getFontMetrics();

		// The FontSizeProvider check decides which of the two values is returned.
		if (fm instanceof FontSizeProvider)
			return ((FontSizeProvider) fm).getFontSize();
		else
			return fm.getMaxAscent();
	}


	public FontBase2 getPaintInfo() {
		return null;
	}


	public void setPaintInfo(FontBase2 value) {
	}

	/**
	 * Writes the default appearance string (DA) from the border color and the font.
	 */
	private void updateDefaultAppearance() {
		// DA holds the border color as rg fill components in 0 to 1, then the font resource name
		// and the rounded size.
		StringBuffer appearance = new StringBuffer();
		if (borderColor != null) {
			double r = borderColor.getRed() / 255.0;
			double g = borderColor.getGreen() / 255.0;
			double b = borderColor.getBlue() / 255.0;
			// Red 255, green 0, blue 0 gives "1.0 0.0 0.0 rg"; with no border color the string
			// starts with the space before the font name.
			appearance.append(r + " " + g + " " + b + " rg");
		}
		// The size is rounded: 10.5 becomes 11 in "/name 11 Tf".
		appearance.append(" /" + appearanceStream + " " + Math.round(font.getSize()) + " Tf");

		// DA is replaced whole each time; nothing is kept from the previous string.
		dictionary.putEntry("DA", new PdfString(appearance.toString()));
	}

	/**
	 * Returns the display name of the font, while the DS and DA code use getFamily.
	 */
	@Override
	public String getFontFamily() {
		return font.getDisplayName();
	}


	@Override
	public float getFontSize() {
		return font.getSize();
	}

	public boolean isBold() {
		return font.isBold();
	}

	public boolean isItalic() {
		return font.isItalic();
	}

	/**
	 * Paints the cached border-only form into the annotation bounds; text is not drawn by this
	 * method.
	 */
	public void paint(Graphics2D g) throws PDFException{

		// The cached painting holds only the border. It is rebuilt after recomputeAppearance sets
		// it to null.
		if (cachedAppearance == null) {
			Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, getLocalRect().getWidth(), getLocalRect().getHeight());
			FormXObjectWriter writer = new FormXObjectWriter(bounds, getResourceManager());
			// Opacity below 1 paints through a SRC_OVER composite with that alpha.
			if (getOpacity() < 1.0f) {
				writer.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
			}
			drawBorder(writer);
			cachedAppearance = new FormXObject(writer.getContentStream(), null, resourceManager);
		}

		// The transform is saved and restored around the form painting so later painting on g is
		// not shifted.
		AffineTransform oldTransform = g.getTransform();
		cachedAppearance.paintInRect(new ContentProcessor(g), super.bounds);
		g.setTransform(oldTransform);

	}

	/**
	 * Draws the border before the text so the text lies over any fill.
	 */
	@Override
	protected void prepareAppearance(FormXObjectWriter writer) throws PDFException {
		// Cleared so drawText records the font it actually uses.
		appearanceStream = null;

		// the opacity (CA) is held by getOpacity; getBorderLineWidth is the border width
		if (getOpacity() < 1.0f) {
			writer.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
		}
		// Border first, then text; a border stroke drawn afterwards would cover the glyphs.
		drawBorder(writer);
		drawText(writer);

	}


	/**
	 * A typewriter draws neither border nor fill; other boxes draw only when there is a stroke
	 * width or a fill color.
	 */
	protected void drawBorder(FormXObjectWriter writer) throws PDFException{
		// Both colors and the stroke are set before either shape is drawn.
		if (!isTypewriter() && (getStroke().getLineWidth() > 0 || getFillColor() != null)) {
			writer.setStrokeColor(getBorderColor());
			writer.setFillColor(getInteriorColor());
			writer.setStroke(getStroke());

			writer.setLineWidth(getStroke().getLineWidth());
			// The fill goes first and the stroke over it; both use the border shape flipped into
			// PDF coordinates by flipShape.
			if (getFillColor() != null) {
				writer.fillShape(flipShape(pathShape));
			}

			if (getStroke().getLineWidth() != 0.0f) {
				writer.strokeShape(flipShape(pathShape));
			}
		}
	}

	/**
	 * Insets the callout rectangle by half the border width: local 100 by 50 with width 2 gives
	 * (1, 1, 98, 48). The border shape is built from it, and the cached form is dropped.
	 */
	@Override
	public synchronized void recomputeAppearance() {
		// calloutBounds is set before createBorderShape, which reads it.
		this.calloutBounds = new Rectangle2D.Double(borderWidth / 2.0, borderWidth / 2.0, getLocalRect().getWidth()
				- borderWidth, getLocalRect().getHeight() - borderWidth);

		// Built from the new calloutBounds.
		pathShape = createBorderShape();

		cachedAppearance = null;
	}

	/**
	 * Returns a cloudy path, a plain rectangle or a rounded rectangle from calloutBounds,
	 * according to the border style and radii.
	 */
	protected Shape createBorderShape() {
		GeneralPath path = new GeneralPath();
		Rectangle2D r = calloutBounds;

		// 'C' marks a cloudy border
		if (borderStyle == 'C') {
			double minX = r.getMinX();
			double minY = r.getMinY();
			double w = r.getWidth();
			double h = r.getHeight();

			// The cloud runs on a rectangle inset by 4 units per intensity step on each side:
			// calloutBounds (1, 1, 98, 48) with intensity 1 gives the corners (5, 5), (95, 5),
			// (95, 45) and (5, 45).
			double x1 = minX + intensity * 4, y1 = minY + intensity * 4;
			double x2 = x1 + w - intensity * 4 * 2;
			double y2 = y1 + h - intensity * 4 * 2;

			PathPoints pp = new PathPoints();
			pp.addPoint(x1, y1);
			pp.addPoint(x2, y1);
			pp.addPoint(x2, y2);
			pp.addPoint(x1, y2);

			// The first point is appended so the loop also draws the closing edge;
			// appendCurvedSegments adds the curves for each edge.
			if (pp.size() > 0) {
				Point2D p = pp.getPoint(0);
				pp.addPoint(p.getX(), p.getY());
				path.moveTo((float) (p.getX()), (float) (p.getY()));
				// Each pass joins point i - 1 to point i, so four corners plus the repeated first
				// point give four edges.
				for (int i = 1; i < pp.size(); i++) {
					Point2D apt = pp.getPoint(i - 1);
					Point2D pt = pp.getPoint(i);

					double x = (float) (pt.getX());
					double y = (float) (pt.getY());

					appendCurvedSegments((float) apt.getX(), x, (float) apt.getY(), y, path, 0, 0, pp, i - 1);
				}
				// The added closing point is removed after the loop.
				pp.removePoint(pp.size() - 1);
			}
			return path;
		}

		// With both radii 0, calloutBounds itself is returned, not a copy.
		if (horizontalRadius == 0 && verticalRadius == 0) {
			return r;
		}

		return new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), horizontalRadius,
				verticalRadius);
	}

	/**
	 * Insets the local rectangle by twice the border width plus 4 per intensity step: 100 by 50
	 * with width 1 and intensity 0 gives inset 2 and (2, 2, 96, 46).
	 */
	public Rectangle2D getTextBounds()
	{
		Rectangle2D outerBounds = getLocalRect();
		// This inset is larger than getInset, which counts the border width once.
		double inset = 2*borderWidth + intensity * 4;

		// The text origin is rounded to whole units; the size uses the exact inset.
		double innerX = Math.round(inset);
		double innerY = innerX;
		// Width and height are floored; a local width of 99.5 with inset 2 gives 95.
		double innerWidth = Math.floor(outerBounds.getWidth() - (2 * inset));
		double innerHeight = Math.floor(outerBounds.getHeight() - (2 * inset));

		// A box smaller than twice the inset gets an empty text area placed at the middle of the
		// bounds in that direction.
		if (innerWidth < 0)
		{
			innerX = super.bounds.getWidth() / 2;
			innerWidth = 0;
		}

		if (innerHeight < 0)
		{
			innerY = super.bounds.getHeight() / 2;
			innerHeight = 0;
		}

		return new Rectangle2D.Double(innerX, innerY, innerWidth, innerHeight);
	}

	/**
	 * Draw the textbox.
	 */
	protected void drawText(FormXObjectWriter writer) throws PDFException
	{
		// Style attributes come from the DS string, and the renderer draws the rich text into the
		// text bounds inside the local rectangle.
		XfaStyleUtil textAttrs = XfaStyleUtil.parse(getFontName(), null, null);
		AbstractTextRenderer text = new StyledAttributes(textAttrs.getCharacterAttributes());

		text.drawText(writer, contents, getLocalRect(), getTextBounds(), this);

		// The renderer reports the font resource it used, which becomes the name in DA.
		appearanceStream = text.getFontName();

		// An empty text draws no run, so no font; the box's font is then written to this
		// appearance's resources and named, so that DA names a font of them. A system font is
		// embedded (a subset of the space), not loaded unembedded: text typed later takes a
		// document font of its family that has its characters, and embeds its own otherwise.
		if (appearanceStream == null) {
			try {
				// The font source is looked up by family, boldness and italics, as in getAscent.
				FontSource fontSource = resourceManager.getPageSet().getConfig().findFont(null, font.getFamily(), font.isBold(), font.isItalic());
				AppearanceState lookUp = new AppearanceState();
				// A local font source is resolved at the high level, any other at the off level.
				lookUp.setLevel(fontSource.isLocal() ? AppearanceState.LEVEL_HIGH : AppearanceState.LEVEL_OFF);
				// Resolves a document font that covers only the space character against the form's
				// font resources.
				PdfFontResource usedFont = FontSource.resolve(writer.getFontResources().getResources(), lookUp, new HashSet<Character>(Collections.singleton(' ')), fontSource).getDocFont();
				writer.writeFontResource(usedFont);
				appearanceStream = writer.getResourceName(usedFont.getResourceKey());
			} catch (IOException e) {
				LicenseValidator.logThrowable(e);
			}
		}

		// DA is rewritten only when the annotation needs an appearance, so an existing DA keeps
		// its font name otherwise.
		if (needsAppearance)
			updateDefaultAppearance();

	}

	/**
	 * Clips to the area inside the border and the cloud inset: bounds 100 by 50, width 1 and
	 * intensity 0 give (1, 1, 97, 47), while a typewriter gives (1, 1, 98, 48).
	 */
	protected void applyClip(FormXObjectWriter writer) {
		ContentStreamWriter content = writer.getContentStream();

		// One extra unit is taken off the width and height except for a typewriter.
		int additional = 1;
		double inset = borderWidth + intensity * 4;

		if (isTypewriter())
			additional = 0;

		double x = inset;
		double y = inset;
		// The size comes from getBounds, not from getLocalRect.
		double width = getBounds().getWidth() - (2 * inset + additional);
		double height = getBounds().getHeight() - (2 * inset + additional);

		// Negative sizes are clamped to 0, and the clip is flipped into PDF coordinates like the
		// border.
		Shape clip = flipShape(new Rectangle2D.Double(x, y, Math.max(0, width), Math.max(0, height)));

		content.clipShape(clip);
	}

	private void drawOutlineRect(FormXObjectWriter writer,
			Rectangle outline, Color outlineStroke) {
		drawOutline(writer, outline.getBounds2D(), outlineStroke);
	}

	/**
	 * Strokes the rectangle with a 0.01-wide line in the given color.
	 */
	private void drawOutline(FormXObjectWriter writer,
			Rectangle2D outline, Color outlineStroke) {
		writer.setStrokeColor(outlineStroke);
		writer.setLineWidth(0.01f);
		writer.strokeShape(outline);
	}

	/**
	 * The text bounds with width and height rounded up, flipped about the local height: y becomes
	 * height - y, so (2, 2, 96, 46) in a 50-high box stays at y 2.
	 */
	@Override
	public Shape getOutline(){
		Rectangle2D bounds = getTextBounds();

		double w = Math.ceil(bounds.getWidth());
		double h = Math.ceil(bounds.getHeight());

		Rectangle2D.Double outline = new Rectangle2D.Double(bounds.getX(), bounds.getY(), w, h);

		// The flip turns the y-down text bounds into the y-up space of the appearance.
		AffineTransform flipper = new AffineTransform(1, 0, 0, -1, 0, getLocalRect().getHeight());

		return flipper.createTransformedShape(outline);
	}

	@Override
	public boolean isFilled() {
		return true;
	}

	/**
	 * Computes the line metrics; the descent is 20% of the font size and the
	 * line is at least as tall as the default font size.
	 */
	@Override
	public FontMetrics2 createHandle(TextRunView line, float topInset, float bottomInset)
	{
		// Example: size 10 with insets 2 and 1 gives bottom 2 and total 5, raised to 12 with
		// ascent 12 - 1 - 2 = 9; the last run then gets total 9 + 1 = 10.
		float height = line.getSize2D();

		float ascent = topInset;
		float descent = bottomInset;
		float bottom = height * 0.2f;
		float total = bottom + ascent + descent;

		float height2 = height + bottom;

		// The line is raised to the font size plus the 20% bottom, and the ascent takes up the
		// difference.
		if (total < height2)
		{
			total = height2;
			ascent = total - descent - bottom;
		}

		// A default font size of 0 leaves this check without effect.
		if (total < getDefaultFontSize())
		{
			total = getDefaultFontSize();
			ascent = total - descent - bottom;
		}

		// The last run drops the bottom from its total.
		if (line.isLastRun())
		{
			total = ascent + descent;
		}

		return new FontMetrics2(total, bottom, ascent, descent);
	}

	/**
	 * Sets rotation and writes Rotation as -rotation % 360, so -90 is written as 90 and 450 as
	 * -90. With an AP form, the bounds become the rotated BBox centered on the old bounds.
	 */
	@Override
	public void setBorderType(int angle) {
		this.rotation = angle;

		// Without an AP form only the field and this entry change.
		dictionary.putEntry("Rotation", new PdfNumber2(-rotation % 360));

		FormXObject form = getAppearanceForm();
		if (form != null) {
			// The rotated BBox is moved so its center sits on the current bounds' center, then
			// becomes the bounds and the Rect.
			Rectangle2D r1 = form.getBBox();
			Shape shape = getRotationTransform().createTransformedShape(r1);
			Rectangle2D r2 = shape.getBounds2D();
			r2 = AffineTransform.getTranslateInstance(getBounds().getCenterX() - r2.getCenterX(),
					getBounds().getCenterY() - r2.getCenterY()).createTransformedShape(r2)
					.getBounds2D();

			super.bounds.setFrame(r2);
			dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(super.bounds, pageHeight));
			// The form matrix turns the appearance by the same angle the bounds were fitted to.
			form.setMatrix(AffineTransform.getRotateInstance(Math.toRadians(rotation)));
		}
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	/**
	 * Rotates by rotation degrees about the origin when there is an AP form; otherwise identity.
	 */
	@Override
	public AffineTransform getRotationTransform(){
		if(getAppearanceForm() != null){
			return AffineTransform.getRotateInstance(Math.toRadians(rotation));
		}else{
			return new AffineTransform();
		}
	}

	/**
	 * When an appearance is needed, the rotation is always reapplied; otherwise only when the
	 * stored Rotation, negated, differs from the field.
	 */
	@Override
	public void loadLayerState() throws PDFException {
		super.loadLayerState();

		PdfObject aRotation = getDictionary().getResolved("Rotation");

		// Reapplying runs setBorderType, which rewrites Rotation and Rect.
		if (isNeedsAppearance())  {
			setBorderType(rotation);
		} else {

			// An absent Rotation counts as 0; Rotation 90 gives -90, which matches a field of -90,
			// so nothing is redone.
			int angle = aRotation == null ? 0 : -aRotation.getIntValue();
			if (rotation != angle)
				setBorderType(rotation);
		}
	}

	/**
	 * Returns the four corners in the order min/min, max/min, max/max and min/max.
	 */
	@Override
	public Point2D[] getPoints() {
		FormXObject form = getAppearanceForm();
		if(form != null){
			Rectangle2D r1 = form.getBBox();

			// With an AP form the BBox corners are turned by -rotation degrees about the BBox
			// center.
			AffineTransform rotator = AffineTransform.getRotateInstance(Math.toRadians(-rotation), r1.getCenterX(), r1.getCenterY());
			Rectangle2D r2 = rotator.createTransformedShape(r1).getBounds2D();

			// Then moved so the rotated box's center sits on the bounds' center, matching
			// setBorderType.
			rotator.preConcatenate(AffineTransform.getTranslateInstance(getBounds().getCenterX() - r2.getCenterX(), getBounds().getCenterY() - r2.getCenterY()));

			Point2D[] ans = new Point2D[]{
					new Point2D.Double(r1.getMinX(), r1.getMinY()),
					new Point2D.Double(r1.getMaxX(), r1.getMinY()),
					new Point2D.Double(r1.getMaxX(), r1.getMaxY()),
					new Point2D.Double(r1.getMinX(), r1.getMaxY()),
			};
			for(Point2D point : ans){
				rotator.transform(point, point);
			}
			return ans;
		}else{
			// Without an AP form the plain bounds corners are returned.
			Point2D[] ans = new Point2D[4];

			Rectangle2D r = getBounds();

			ans[0] = new Point2D.Double(r.getMinX(), r.getMinY());
			ans[1] = new Point2D.Double(r.getMaxX(), r.getMinY());
			ans[2] = new Point2D.Double(r.getMaxX(), r.getMaxY());
			ans[3] = new Point2D.Double(r.getMinX(), r.getMaxY());
			return ans;
		}
	}

	/**
	 * After the inherited transform, the frame is transformed at height dy, the border rebuilt and
	 * the rotation reapplied; a PDFException there is logged and the font step still runs.
	 */
	@Override
	public void applyTransform(AffineTransform at, double dy) {
		super.applyTransform(at, dy);

		try {
			// The frame is replaced by the bounding box of the transformed frame.
			setLocalShapeBounds(transformShapeAtHeight(at, getLocalShapeBounds(), dy).getBounds2D());
			recomputeAppearance();
			invalidateAppearance();
			loadLayerState();
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}

		// A vertical scale changes the font size, floored: 12 by 1.5 gives 18, and 12 by 0.9 gives
		// 10.
		if(font != null && at.getScaleY() != 1.0){
			float newDefaultFontSize = (float)Math.floor(font.getSize() * at.getScaleY());
			setFontSize(newDefaultFontSize);

			// The open editor gets the same size; the component must be an AnnotationComponent.
			if(getComponent() != null){
				((AnnotationComponent)getComponent()).setEditorFontSize(newDefaultFontSize);
			}
		}

	}

	/**
	 * Replaces the frame used by getLocalRect and flipShape; the appearance is not rebuilt here.
	 */
	@Override
	public void setLocalShapeBounds(Rectangle2D bounds) {
		frameBounds = bounds;
	}

	@Override
	public Rectangle2D getLocalShapeBounds() {
		return frameBounds;
	}

	/**
	 * A typewriter always uses the bounds size; other boxes use the frame size, then the AP BBox
	 * as it is, then the bounds size.
	 */
	@Override
	Rectangle2D getLocalRect(){
		if(isTypewriter()){
			return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
		} else if (frameBounds != null) {
			return new Rectangle2D.Double(0, 0, frameBounds.getWidth(), frameBounds.getHeight());
		} else {

			FormXObject form = getAppearanceForm();
			if(form != null){
				return form.getBBox();
			}else{
				return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
			}
		}
	}

	/**
	 * The shape is flipped against the frame first, then the AP BBox, then the bounds, in the same
	 * order as getLocalRect.
	 */
	@Override
	public Shape flipShape(Shape pathShape){
		if(frameBounds != null){
			return flipShapeToRect(pathShape, frameBounds);
		}else{
			FormXObject form = getAppearanceForm();
			if(form != null){
				return flipShapeToRect(pathShape, form.getBBox());
			}else{
				return flipShapeToRect(pathShape, super.bounds);
			}
		}
	}

	/**
	 * Draws the appearance through the rotated variant of the inherited drawing.
	 */
	@Override
	protected void drawAppearance( Graphics2D g2d ) {
		super.drawAppearanceRotated(g2d);
	}

	/**
	 * Applies a queued Contents or RC write before the inherited action update uses the
	 * dictionary.
	 */
	@Override
	public void updateActions(PdfDictionary actions) throws PDFException {
		flushPending();
		super.updateActions(actions);
	}
}
