/*
 * Models a rubber-stamp annotation whose look comes from a named preset, free text, an AWT image,
 * styled text runs, a placed image or the content of a PDF page. Constructors record the source
 * and size the bounds to it. prepareAppearance later draws that source into a form XObject, and
 * generateAppearance does this unrotated and at full opacity before restoring both. Rotation is
 * tracked by four corner points: computeTransform turns them into the form matrix, and setBounds,
 * rotatePoints and rescalePoints keep the points, the bounds and the /Rect entry in step. Opacity
 * is applied by wrapping the drawn form in an outer form with an alpha composite, and static
 * helpers move the appearance dictionary to and from a base64 XFDF element.
 */
package com.solvalio.pdf.annots.impl;

import com.solvalio.pdf.annotation.TextRunList;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annots.IStampAnnotation;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.render.RenderSettings;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.io.Base64;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.DisplayColors;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PageTokens;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PlacedImage;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.AppearanceState;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Rubber stamp annotation.
 */
public class StampAnnotation extends AbstractAnnotation implements IStampAnnotation {
	/**
	 * Icon name, mirrored into /Name by setName; when no text is set, applyPreset derives the text
	 * and color from it.
	 */
	private String name; //	The name of the icon that will be used.
	/**
	 * Stamp text, possibly several newline-separated lines with tokens that PageTokens expands
	 * from substitutions before measuring or drawing.
	 */
	private String text;
	/**
	 * Rotation in degrees, mirrored into /Rotate when nonzero; it changes only in applyRotation
	 * and parseSpecific, which keep the corner points in step with it.
	 */
	private int rotation;
	/**
	 * Token values for PageTokens.expandTokens; copySubstitutions gives each copy a fresh Calendar
	 * and the next $counter.
	 */
	private Hashtable<String, Object> substitutions;
	/**
	 * Horizontal text inset: text starts at this x, and measureWidth adds it on both sides of the
	 * widest line.
	 */
	private static final int DEFAULT_SIZE = 15;
	private static final int DEFAULT_BORDER = 4;
	private static final int DEFAULT_INSET = 4;
	/**
	 * Inset added twice to the measured text height and taken off the rounded outline;
	 * applyFastSignature sets it to 0 in fast signature mode and back to DEFAULT_INSET otherwise.
	 */
	private int padding = DEFAULT_INSET;
	public static float DEFAULT_FONT_SIZE = 32.0f;
	/**
	 * AWT style bits; only BOLD and ITALIC are read, and createFont uses them to pick a standard
	 * font.
	 */
	public static int DEFAULT_FLAGS =Font.BOLD | Font.ITALIC;
	float fontSize = DEFAULT_FONT_SIZE;
	private int flags = DEFAULT_FLAGS;

	private boolean showBorder = true;
	private boolean showRoundedBox = true;
	/**
	 * Read by drawTextLines: 0 keeps each line at the left inset, 1 centers it and 2 right-aligns
	 * it.
	 */
	private int alignment = 0;

	private double scale = 1;
	/**
	 * Scaled metrics of the current font, built lazily by getTextMetrics; only applyFastSignature
	 * clears it.
	 */
	private FontBase2 textMetrics;
	/**
	 * Corners (0,0), (0,h), (w,h), (w,0) of the unrotated box, later rotated and rescaled in
	 * place. computeTransform turns them into the appearance matrix, and getBoundsSize turns them
	 * into the rotated extent. While null, the rotation transform is the identity.
	 */
	private Point2D[] points;
	/**
	 * Opacity is the only editable property listed for stamps.
	 */
	private static final Vector<StrokeStyle.PropertyKey> propertyKeys = new Vector<StrokeStyle.PropertyKey>();
	static {
		propertyKeys.add(StrokeStyle.opacityKey);
	}

	/**
	 * Localized display texts, read from the message bundle once when the class loads; applyPreset
	 * and getIconNames pair each one with its icon name.
	 */
	public static final String ASIS_TEXT = Messages.bundle.getString("ASIS");
	public static final String APPROVED_TEXT = Messages.bundle.getString("APPROVED");
	public static final String CONFIDENTIAL_TEXT = Messages.bundle.getString("CONFIDENTIAL");
	public static final String DEPARTMENTAL_TEXT = Messages.bundle.getString("DEPARTMENTAL");
	public static final String DRAFT_TEXT = Messages.bundle.getString("DRAFT");
	public static final String EXPERIMENTAL_TEXT = Messages.bundle.getString("EXPERIMENTAL");
	public static final String EXPIRED_TEXT = Messages.bundle.getString("EXPIRED");
	public static final String FINAL_TEXT = Messages.bundle.getString("FINAL");
	public static final String FOR_COMMENT_TEXT = Messages.bundle.getString("FORCOMMENT");
	public static final String FOR_PUBLIC_RELEASE_TEXT = Messages.bundle.getString("FORPUBLICRELEASE");
	public static final String NOT_APPROVED_TEXT = Messages.bundle.getString("NOTAPPROVED");
	public static final String NOT_FOR_PUBLIC_RELEASE_TEXT = Messages.bundle.getString("NOTFORPUBLICRELEASE");
	public static final String SOLD_TEXT = Messages.bundle.getString("SOLD");
	public static final String TOP_SECRET_TEXT = Messages.bundle.getString("TOPSECRET");
	public static final String INFORMATION_ONLY_TEXT = Messages.bundle.getString("INFORMATIONONLY");
	public static final String PRELIMINARY_RESULTS_TEXT = Messages.bundle.getString("PRELIMINARYRESULTS");
	public static final String VOID_TEXT = Messages.bundle.getString("VOID");
	public static final String COMPLETED_TEXT = Messages.bundle.getString("COMPLETED");

	/**
	 * GREEN carries an alpha of 128. drawTextBox and drawTextRuns rebuild every color from its RGB
	 * parts using the stamp opacity, so this alpha does not reach the drawn content.
	 */
	private static final Color GREEN = new Color(64, 174, 73, 128);
	private static final Color RED = new Color(239, 63, 35);
	private static final Color BLUE = new Color(0, 114, 188);
	private static final Color GRAY = new  Color(217, 217, 217);

	/**
	 * Preset colors that applyPreset picks for each icon name; unrecognised names fall back to
	 * RED.
	 */
	private static final Color AS_IS_COLOR = RED;
	private static final Color CONFIDENTIAL_COLOR = RED;
	private static final Color APPROVED_COLOR = GREEN;
	private static final Color DEPARTMENTAL_COLOR = BLUE;
	private static final Color DRAFT_COLOR = RED;
	private static final Color EXPERIMENTAL_COLOR = BLUE;
	private static final Color EXPIRED_COLOR = RED;
	private static final Color FINAL_COLOR = RED;
	private static final Color FOR_COMMENT_COLOR = GREEN;
	private static final Color FOR_PUBLIC_RELEASE_COLOR = GREEN;
	private static final Color NOT_APPROVED_COLOR = RED;
	private static final Color NOT_FOR_PUBLIC_RELEASE_COLOR = RED;
	private static final Color SOLD_COLOR = BLUE;
	private static final Color TOP_SECRET_COLOR = RED;
	private static final Color INFORMATION_ONLY_COLOR = BLUE;
	private static final Color PRELIMINARY_RESULTS_COLOR = BLUE;
	private static final Color VOID_COLOR = RED;
	private static final Color COMPLETED_COLOR = GREEN;

	/**
	 * When non-null, the image outranks text, name and text runs in prepareAppearance, and it is
	 * checked right after an existing appearance form in computeWidth and computeHeight.
	 */
	private Image image;// option 1
	/**
	 * Render settings handed to the writer's drawImage together with the image.
	 */
	private RenderSettings colorSpace;

	// XFDF Constants
	private static final String DICT_TAG = "DICT", STREAM_TAG = "STREAM",
			ARRAY_TAG = "ARRAY", NAME_TAG = "NAME", VAL_TAG = "VAL",
			INT_TAG = "INT", BOOL_TAG = "BOOL", FIXED_TAG = "FIXED",
			DATA_TAG = "DATA", MODE_TAG = "MODE", RAW_TAG = "RAW",
			FILTERED_TAG = "FILTERED", ENCODING_TAG = "ENCODING",
			HEX_TAG = "HEX", ASCII_TAG = "ASCII", STRING_TAG = "STRING";

	/**
	 * Drawn by drawTextRuns only when no image, text or name is set.
	 */
	private TextRunList textRuns;// option 2
	/**
	 * Box of the page form used as the appearance; initFromPage and setPageBounds set it, and copy
	 * uses it to recognise a page-based stamp.
	 */
	private Rectangle2D pageBounds;

	/**
	 * When on, createFont embeds the font named by encodingName, padding drops to 0 and
	 * defaultSubject switches its text.
	 */
	private boolean fastSignature = false;
	/**
	 * Font name that createFont looks up among local fonts; while null, the standard fonts are
	 * used.
	 */
	private String encodingName = null;
	private String description = null;

	/**
	 * Page that resetPage rebuilds the appearance from; resetPage clears it on every call.
	 */
	private IPDFPage page;

	/**
	 * Create a new rubber stamp annotation with no visual appearance.
	 */
	public StampAnnotation(double pageHeight, PageResourceManager resourceManager) {
		// Produces a stamp with no source: /CreationDate holds the current time, the color is red
		// and the printable flag is set.
		super(pageHeight, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		setColor(Color.red);
		setPrintable(true);
	}

	/**
	 * Create a rubber stamp with the given specific named icon
	 * @param name		The name of the icon to be used in displaying the annotation.
	 * 					Some predefined names are: Approved, Confidential, etc.
	 */
	public StampAnnotation(String name, PageResourceManager resourceManager) {
		// setName must run before applyPreset, because applyPreset looks the text and color up
		// from the name; the corners are then built from the fitted bounds.
		super(0, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setName(name);
		applyPreset(true);
		if (name != null) {
			points = unitCorners(bounds.getWidth(), bounds.getHeight());
		}
	}

	/**
	 * Create a rubber stamp using the given text runs for its contents.
	 *
	 * @param textRuns
	 *            a text runs document containing the stamp's contents.
	 */
	public StampAnnotation(TextRunList textRuns, PageResourceManager resourceManager, Hashtable<String, Object> substitutions) {
		// measureRuns expands tokens through the substitutions field, so the field is assigned
		// before the runs are measured.
		super(0, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		this.textRuns = textRuns;
		this.substitutions = substitutions;
		setBounds(measureRuns(this.textRuns));
		points = unitCorners(bounds.getWidth(), bounds.getHeight());
	}
	/**
	 * Builds the appearance from the given page's content and sizes the bounds to its form box;
	 * resetPage works only after setPage has attached a page.
	 */
	public StampAnnotation(IPDFPage page, PageResourceManager resourceManager) throws PDFException {
		super(0, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		initFromPage(page, true);
	}

	/**
	 * Create a text stamp.
	 */
	public StampAnnotation(String text, Color color, PageResourceManager resourceManager) {
		// Uses DEFAULT_FONT_SIZE and the bold italic DEFAULT_FLAGS.
		this(text, color, resourceManager, DEFAULT_FONT_SIZE, DEFAULT_FLAGS);
	}

	/**
	 * Create a text stamp.
	 */
	public StampAnnotation(String text, Color color, PageResourceManager resourceManager, float fontSize, int flags) {
		this(text, color, resourceManager, fontSize, flags, null);
	}

	/**
	 * A non-null encoding names a local font to embed and switches on fast signature mode with its
	 * own subject.
	 */
	public StampAnnotation(String text, Color color, PageResourceManager resourceManager, float fontSize, int flags, String encoding) {
		this(0, resourceManager);
		// Size and flags are set before the text is fitted, so the measured bounds use the final
		// font; both setters regenerate only when an appearance already exists.
		setFontSize(fontSize);
		setFlags(flags);
		// Fast signature mode is applied before the text, so its zero padding and embedded font
		// count in the measurement that follows.
		if (encoding != null) {
			applyFastSignature(true, encoding);
			setSubject(defaultSubject());
		}
		// Stores the text and color and fits the bounds to the measured text; the corners are then
		// built from those bounds.
		applyText(text, color, true);
		if(text!=null) {
			points = unitCorners(bounds.getWidth(), bounds.getHeight());
		}
	}

	/**
	 * Create a new image stamp.
	 *
	 * @param image
	 *            a java.awt.Image object for contents of the stamp.
	 */
	public StampAnnotation(Image image, PageResourceManager resourceManager) {
		this(image, resourceManager, null);
	}

	/**
	 * Bounds take the image's pixel size at one unit per pixel; AWT reports -1 for a side that is
	 * not yet known.
	 */
	public StampAnnotation(Image image, PageResourceManager resourceManager, RenderSettings colorSpace) {
		this(0, resourceManager);
		this.image = image;
		setBounds(0, 0, image.getWidth(null), image.getHeight(null));
		points = unitCorners(bounds.getWidth(), bounds.getHeight());
		this.colorSpace = colorSpace;
	}

	/**
	 * Replaces the token map only; no appearance is regenerated here.
	 */
	@Override
	public void setSubstitutions(Hashtable<String, Object> substitutions) {
		this.substitutions = substitutions;
	}

	/**
	 * Maps the icon name to its localized text and color, and draws an unrecognised name as its
	 * own text in RED. With fitToText true, the bounds are refitted to that text.
	 */
	private void applyPreset(boolean fitToText) {
		String text;

		Color color = null;
		if(StringUtil.isEqual(getName(), "Approved")) {
			text = APPROVED_TEXT;
			color = APPROVED_COLOR;
		} else if(StringUtil.isEqual(getName(), "AsIs")) {
			text = ASIS_TEXT;
			color = AS_IS_COLOR;
		} else if(StringUtil.isEqual(getName(), "Confidential")) {
			text = CONFIDENTIAL_TEXT;
			color = CONFIDENTIAL_COLOR;
		} else if(StringUtil.isEqual(getName(), "Departmental")) {
			text = DEPARTMENTAL_TEXT;
			color = DEPARTMENTAL_COLOR;
		} else if(StringUtil.isEqual(getName(), "Draft")) {
			text = DRAFT_TEXT;
			color = DRAFT_COLOR;
		} else if(StringUtil.isEqual(getName(), "Experimental")) {
			text = EXPERIMENTAL_TEXT;
			color = EXPERIMENTAL_COLOR;
		} else if(StringUtil.isEqual(getName(), "Expired")) {
			text = EXPIRED_TEXT;
			color = EXPIRED_COLOR;
		} else if(StringUtil.isEqual(getName(), "Final")) {
			text = FINAL_TEXT;
			color = FINAL_COLOR;
		} else if(StringUtil.isEqual(getName(), "ForComment")) {
			text = FOR_COMMENT_TEXT;
			color = FOR_COMMENT_COLOR;
		} else if(StringUtil.isEqual(getName(), "ForPublicRelease")) {
			text = FOR_PUBLIC_RELEASE_TEXT;
			color = FOR_PUBLIC_RELEASE_COLOR;
		} else if(StringUtil.isEqual(getName(), "NotApproved")) {
			text = NOT_APPROVED_TEXT;
			color = NOT_APPROVED_COLOR;
		} else if(StringUtil.isEqual(getName(), "NotForPublicRelease")) {
			text = NOT_FOR_PUBLIC_RELEASE_TEXT;
			color = NOT_FOR_PUBLIC_RELEASE_COLOR;
		} else if(StringUtil.isEqual(getName(), "Sold")) {
			text = SOLD_TEXT;
			color = SOLD_COLOR;
		} else if(StringUtil.isEqual(getName(), "TopSecret")) {
			text = TOP_SECRET_TEXT;
			color = TOP_SECRET_COLOR;
		} else if(StringUtil.isEqual(getName(), "InformationOnly")) {
			text = INFORMATION_ONLY_TEXT;
			color = INFORMATION_ONLY_COLOR;
		} else if(StringUtil.isEqual(getName(), "PreliminaryResults")) {
			text = PRELIMINARY_RESULTS_TEXT;
			color = PRELIMINARY_RESULTS_COLOR;
		} else if(StringUtil.isEqual(getName(), "Void")) {
			text = VOID_TEXT;
			color = VOID_COLOR;
		} else if (StringUtil.isEqual(getName(), "Completed")) {
			text = COMPLETED_TEXT;
			color = COMPLETED_COLOR;
		} else {
			text = getName();
			color = RED;
		}

		applyText(text, color, fitToText);
	}

	/**
	 * Sets the text and color together; when fitToText is false, the current bounds are kept.
	 */
	private void applyText(String text, Color color, boolean fitToText) {
		this.text = text;
		this.color = color;
		if (fitToText) {
			fitToText(text);
		}
	}

	/**
	 * Resizes the box at (0,0) to the measured text: the width is the widest line plus 30, and the
	 * height comes from measureHeight.
	 */
	public void fitToText(String str) {
		setBounds(0, 0, measureWidth(str), measureHeight(str));
	}

	/**
	 * Picks the source to copy by priority: name, image, text, text runs, then page bounds. A
	 * named stamp has text after applyPreset, so it is still copied through the name branch. A
	 * stamp with none of these yields null.
	 */
	@Override
	public PdfAnnotation copy() {
		StampAnnotation copy = null;

		if (getName() != null) {
			copy = new StampAnnotation(getName(), resourceManager);
			copy.setSubstitutions(copySubstitutions());
		} else if (image != null) {
			copy = new StampAnnotation(image, resourceManager, colorSpace);
			copy.setSubstitutions(copySubstitutions());
		} else if (getText() != null) {

			copy = new StampAnnotation(getText(), getColor(), resourceManager, getFontSize(), getFlags());
			copy.setSubstitutions(copySubstitutions());
			// Refits the copy to its text expanded with the copy's own substitutions, so an
			// incremented $counter is measured with its new digits.
			copy.fitToText(PageTokens.expandTokens(copy.text, copy.substitutions));
		} else if (textRuns != null) {
			copy = new StampAnnotation(textRuns, resourceManager, substitutions);
		} else if (pageBounds != null) {
			// Page stamps are cloned instead of rebuilt, then given this stamp's page bounds,
			// bounds and page.
			copy = (StampAnnotation) clone();
			copy.pageBounds = pageBounds;
			copy.setBounds(pageBounds);
			copy.page=page;
		}

		// The title and the scale, rounded box, border and alignment settings are carried over for
		// every kind of source.
		if (copy != null) {
			copyTitleTo(copy);
		}

		return copy;
	}

	/**
	 * Returns a copy of the substitutions for a new stamp, with Calendar reset to now and $counter
	 * incremented, so 3 becomes 4; returns null when there is no map.
	 */
	public Hashtable<String, Object> copySubstitutions() {
		if (substitutions != null) {
			Hashtable<String, Object> copy = new Hashtable<String, Object>(substitutions);
			copy.put("Calendar", new GregorianCalendar());
			copy.put("$counter", StringUtil.toInt(copy.get("$counter")) + 1);
			return copy;
		}

		return null;
	}

	/**
	 * Clones the annotation state, then re-applies fast signature so the clone's padding, metrics
	 * cache and fitted bounds follow its encoding. When cloning fails, the error is logged and
	 * null is returned.
	 */
	@Override
	public PdfAnnotation clone() {
		try {
			StampAnnotation clone = (StampAnnotation) cloneAnnotation();
			if (isFastSignature()) {
				clone.applyFastSignature(true, encodingName);
			}
			return clone;
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		return null;
	}

	/**
	 * Passing false to the setters stores each setting without regenerating the copy's appearance
	 * once per call.
	 */
	@Override
	public void copyTitleTo(PdfAnnotation copy) {
		super.copyTitleTo(copy);
		StampAnnotation stampAnnotation = (StampAnnotation) copy;
		stampAnnotation.setScale(getScale());
		stampAnnotation.setShowRoundedBox(getShowRoundedBox(), false);
		stampAnnotation.setShowBorder(getShowBorder(), false);
		stampAnnotation.setAlignment(getAlignment(), false);
	}

	public String getText() {
		return text;
	}

	/**
	 * Builds an image stamp from a PlacedImage stream, sized in points from inches, so a 2 by 1
	 * inch image gives 144 by 72. The writer is scaled by the width and height before the image is
	 * drawn. The result is stored as /AP /N and set as the appearance with needsAppearance false.
	 */
	public static StampAnnotation loadStamp(InputStream input, PageResourceManager resourceManager) throws PDFException, IOException {
		PlacedImage pi = PlacedImage.read(input);
		double width = pi.getWidthInches() * 72;
		double height = pi.getHeightInches() * 72;
		Rectangle2D.Double bbox = new Rectangle2D.Double(0, 0, width, height);
		FormXObjectWriter writer = new FormXObjectWriter(bbox, resourceManager);
		writer.transform(AffineTransform.getScaleInstance(width, height));
		writer.drawImageXObject(pi);

		StampAnnotation stampAnnotation = new StampAnnotation(0, resourceManager);
		stampAnnotation.setBounds(0, 0, width, height);
		// Corners are set here directly because this constructor builds none.
		stampAnnotation.points = stampAnnotation.unitCorners(width, height);
		PdfDictionary dict = new PdfDictionary();
		dict.addIndirect("N", writer.getContentStream());
		stampAnnotation.getDictionary().putEntry("AP", dict);

		FormXObject form = new FormXObject(writer.getContentStream(), null, resourceManager);
		stampAnnotation.setAppearance(new AnnotationMaps(form));
		stampAnnotation.setNeedsAppearance(false);
		return stampAnnotation;
	}

	@Override
	public String getPdfSubtype() {
		return "Stamp";
	}

	@Override
	public JComponent createComponent(Point2D pageSize, ActionVisitor pageHandler) {
		return new AnnotationComponent(this, pageSize, pageHandler);
	}

	/**
	 * Rasterizes the appearance into an ARGB image of the bounds times zoom, truncated to whole
	 * pixels, and returns null when either side is 0 or less. A result that exceeds a positive
	 * limit is smoothly scaled down.
	 */
	@Override
	public Image renderImage(double zoom, int maxWidth, int maxHeight) {
		int imageWidth = (int) (bounds.width * zoom);
		int imageHeight = (int) (bounds.height * zoom);

		if (imageWidth <= 0 || imageHeight <= 0) {
			return null;
		}

		BufferedImage bi = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);

		Graphics2D graphics = bi.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		// When ColorMode is on, the image is first filled with the display background instead of
		// staying transparent.
		if (ColorMode.isEnabled()) {
			graphics.setRenderingHint(RenderHints.KEY_STROKE_CONTROL, RenderHints.VALUE_STROKE_NORMALIZE);
			graphics.setColor(DisplayColors.getInstance().getBackgroundColor());
			graphics.fillRect(0, 0, imageWidth, imageHeight);
		}

		// Zoom is applied to the graphics, so paintAppearance works in annotation units.
		graphics.scale(zoom, zoom);
		paintAppearance(graphics);

		if ((imageWidth > maxWidth || imageHeight > maxHeight) && (maxWidth > 0 || maxHeight > 0)) {
			// Fits within maxWidth and maxHeight and keeps the aspect ratio.
			// With a 400x200 image and limits 100x100 the result is 100x50.
			int max = Math.min(maxWidth, maxHeight * imageWidth / imageHeight);
			return bi.getScaledInstance(max, max * imageHeight / imageWidth, Image.SCALE_SMOOTH);
		} else {
			return bi;
		}
	}

	/**
	 * Generates the appearance on first paint, then draws it; when a PDFException is thrown, it is
	 * logged and the draw is skipped.
	 */
	@Override
	public void paintAppearance (Graphics2D graphics) {
		try {
			if (getAppearance() == null) {
				needsAppearance= true;
				generateAppearance();
			}
			drawAppearance(graphics);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	/**
	 * Draws the stamp source into the widget form, checking image, then text, then name, then text
	 * runs. With no source at all it falls back to a DRAFT stamp in DRAFT_COLOR and sizes the
	 * corners to that text.
	 */
	@Override
	protected void prepareAppearance(FormXObjectWriter widgetWriter) throws PDFException {
		if (image == null && text == null && name == null && textRuns == null) {
			// Create default DRAFT stamp
			text = DRAFT_TEXT;
			color = DRAFT_COLOR;
			points=unitCorners(measureWidth(text),measureHeight(text));
			rescalePoints();
		}

		if (image != null) {
			// The image is drawn only when both the bounds and the pixel size are positive; the
			// writer is scaled so the image fills the whole box.
			if (bounds.width > 0 && bounds.height > 0) {
				double bboxwidth = bounds.width;
				double bboxheight = bounds.height;

				int imgwidth = image.getWidth(null);
				int imgheight = image.getHeight(null);

				if (bboxwidth > 0 && bboxheight > 0 && imgwidth > 0 && imgheight > 0) {
					widgetWriter.transform(AffineTransform.getScaleInstance(bboxwidth, bboxheight));
					widgetWriter.drawImage(image, colorSpace);
				}
			}
		} else if (text != null) {
			drawTextBox(widgetWriter, text, color);
		} else {
			// A name without text is resolved to its preset text without refitting, and a second
			// call then draws it through the text branch.
			if (name != null) {
				applyPreset(false);
				if (text != null) {
					// Prepare appearance again now that the text is set.
					prepareAppearance(widgetWriter);
				}
			} else {
				if (textRuns != null) {
					drawTextRuns(widgetWriter, textRuns);
				}
			}
		}
	}

	/**
	 * Draws the text lines, optionally with a gray drop shadow and a rounded outline, and draws
	 * nothing when the bounds are empty. Colors keep their RGB but take their alpha from opacity,
	 * which generateAppearance has set to 1 for the draw.
	 */
	private void drawTextBox(FormXObjectWriter widgetWriter, String text, Color color) throws PDFException {
		double width = bounds.width;
		double height = bounds.height;

		if (width > 0 && height > 0) {
			if (substitutions != null) {
				text = PageTokens.expandTokens(text, substitutions);
			}
			// Content is placed through the matrix derived from the corner points.
			widgetWriter.transform(getRotationTransform());
			Color col = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (opacity * 255f));
			Color gray = new Color(GRAY.getRed(), GRAY.getGreen(), GRAY.getBlue(), (int) (opacity * 255f));

			PdfFontResource fr = createFont(text);
			widgetWriter.writeFontResource(fr);

			double boxheight = measureHeight(text);
			double boxwidth = measureWidth(text);

			double textX = DEFAULT_SIZE;
			// Baseline of the first line is the box height minus the ascent, the line gap and the
			// padding. With a line height of 40, an ascent of 30 and padding 4, one line gives a
			// box 68 high and a baseline at 68 - 30 - 10 - 4 = 24.
			double textY = boxheight - getTextMetrics().getAscent() - getLineGap() - padding;

			// The shadow is the same lines in light gray, 3 to the right and 1 below, drawn first
			// so the colored text covers it.
			if (showBorder) {
				widgetWriter.getContentStream().writeFloatsOperator("rg", gray.getColorComponents(null));
				drawTextLines(text, widgetWriter, textX + 3, textY - 1, boxwidth);
			}

			widgetWriter.getContentStream().writeFloatsOperator("rg", col.getColorComponents(null));
			drawTextLines(text, widgetWriter, textX, textY, boxwidth);

			// Outline with stroke width 4, inset by half the stroke, its width and height reduced
			// by the padding, with corner arcs of 25.
			if (showRoundedBox) {
				widgetWriter.setStrokeColor(col);
				widgetWriter.setLineWidth(DEFAULT_BORDER);
				widgetWriter.strokeShape(new RoundRectangle2D.Double(DEFAULT_BORDER / 2, DEFAULT_BORDER / 2, boxwidth - padding, boxheight - padding, 25, 25));
			}
		}
	}

	/**
	 * Draws each newline-separated line one line height below the previous one; StringTokenizer
	 * skips empty lines here and in measureHeight alike, so the line count matches the box. In a
	 * box 230 wide, a line measuring 130 (its width plus the 30 inset) starts at 15 + 230 - 130 =
	 * 115 when right-aligned, or at 15 + 50 = 65 when centered.
	 */
	private void drawTextLines(String textToDraw, FormXObjectWriter writer, double textX, double textY, double boxwidth) throws PDFException {
		int i = 0;
		StringTokenizer st = new StringTokenizer(textToDraw, "\n");
		double x = textX;
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			double y = textY - i++ * getTextMetrics().getLineHeight();
			// alignment 2 puts the line at the right edge, 1 centers it
			if (2 == getAlignment()) {
				x = textX + boxwidth - measureWidth(line);
			} else if (1 == getAlignment()) {
				x = textX + (boxwidth - measureWidth(line)) / 2;
			}

			// The font resource is built from the whole text, so an embedded font covers the
			// characters of every line.
			drawTextRun(writer, createFont(textToDraw), line, new Point2D.Double(x, y), getFontSize());
		}
	}

	/**
	 * Takes the widest line in glyph units, truncated to an int, and adds 15 on each side; lines
	 * of 200.7 and 150 give 230.
	 */
	private double measureWidth(String textToDraw) {
		int maxwidth = 0;
		StringTokenizer st = new StringTokenizer(textToDraw, "\n");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			maxwidth = Math.max(maxwidth, (int)getTextMetrics().measureGlyphs(line.toCharArray(), new GraphicsParams()));
		}

		maxwidth += DEFAULT_SIZE * 2;
		return maxwidth;
	}

	/**
	 * Line count times line height, plus a line gap above and below and padding on both sides: two
	 * lines of height 40 with padding 4 give 80 + 20 + 8 = 108.
	 */
	private double measureHeight(String textToDraw) {
		return new StringTokenizer(textToDraw, "\n").countTokens() * getTextMetrics().getLineHeight() + getLineGap() * 2 + padding * 2;
	}

	/**
	 * Writes one text run at the given point using only a translation, so it is drawn upright. If
	 * the font cannot encode the text, the platform default bytes of the string are written
	 * instead.
	 */
	private void drawTextRun(FormXObjectWriter writer, PdfFontResource fontName, String text, Point2D point, float fontSize) throws PDFException {
		ContentStreamWriter.TextRun tr = writer.getContentStream().new TextRun();

		tr.fontResName = writer.getResourceName(fontName.getResourceKey());
		tr.pointSize = fontSize;
		try {
			tr.encodedText = fontName.encodeText(text, false);
		} catch (Exception e) {
			tr.encodedText = text.getBytes();
		}
		tr.xform = AffineTransform.getTranslateInstance(point.getX(), point.getY());
		List<ContentStreamWriter.TextRun> textRuns = new Vector<ContentStreamWriter.TextRun>();
		textRuns.add(tr);
		writer.getContentStream().writeTextRuns(textRuns);
	}

	/**
	 * Draws each run at its own font size, first in gray shifted 3 right and 1 down, then in the
	 * stamp color at x 15. The baseline starts 4 below the measured top and moves down by each
	 * run's ascent. A rounded outline is then stroked around the measured box.
	 */
	private void drawTextRuns(FormXObjectWriter widgetWriter, TextRunList textRuns) throws PDFException {
		Color col = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (opacity * 255f));
		Color gray = new Color(GRAY.getRed(), GRAY.getGreen(), GRAY.getBlue(), (int) (opacity * 255f));

		Rectangle2D box = measureRuns(textRuns);
		int y = (int)box.getHeight() - DEFAULT_INSET;
		List<TextRunList.TextRun> runs = textRuns.getRuns();
		for (int ii = 0; ii < runs.size(); ++ii) {
			TextRunList.TextRun run = runs.get(ii);
			String line = run.getText();
			float fontSize = run.getFont().getSize2D();

			if (substitutions != null) {
				line = PageTokens.expandTokens(line, substitutions);
			}

			PdfFontResource fontName = createFont(line);
			widgetWriter.writeFontResource(fontName);

			y -= fontName.getScaledDescriptor(fontSize).getAscent();
			widgetWriter.getContentStream().writeFloatsOperator("rg", gray.getColorComponents(null));
			drawTextRun(widgetWriter, fontName, line, new Point2D.Double(DEFAULT_SIZE + 3, y - 1), fontSize);
			widgetWriter.getContentStream().writeFloatsOperator("rg", col.getColorComponents(null));
			drawTextRun(widgetWriter, fontName, line, new Point2D.Double(DEFAULT_SIZE, y), fontSize);
		}

		widgetWriter.setStrokeColor(col);
		widgetWriter.setLineWidth(DEFAULT_BORDER);
		widgetWriter.strokeShape(new RoundRectangle2D.Float(DEFAULT_BORDER / 2, DEFAULT_BORDER / 2, (int)box.getWidth() - DEFAULT_BORDER, (int)box.getHeight() - DEFAULT_BORDER, 25, 25));
	}

	/**
	 * Starts at 30 wide and 8 high, widens to the widest expanded run plus 30 and adds each run's
	 * string height; runs 120 and 80 wide with heights 20 and 15 give 150 by 43.
	 */
	private Rectangle2D.Double measureRuns(TextRunList textRuns) {
		double width = DEFAULT_SIZE * 2;
		double height = DEFAULT_INSET * 2;
		List<TextRunList.TextRun> runs = textRuns.getRuns();
		for (int ii = 0; ii < runs.size(); ++ii) {
			TextRunList.TextRun run = runs.get(ii);
			String line = run.getText();
			Font font = run.getFont();

			if (substitutions != null) {
				line = PageTokens.expandTokens(line, substitutions);
			}

			Rectangle2D r = font.getStringBounds(line, new FontRenderContext(new AffineTransform(), true, true));
			width = Math.max(width, r.getWidth() + DEFAULT_SIZE * 2);
			height += r.getHeight();
		}

		return new Rectangle2D.Double(0, 0, width, height);
	}

	@Override
	public void onRemove() {
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Keeps /Name in step with the field, and a null name removes the entry; while the dictionary
	 * is still null, only the field changes.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
		if (dictionary != null) {
			if (name != null)
				dictionary.putEntry("Name", new PdfName(name));
			else
				dictionary.removeEntry("Name");
		}
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Builds the form at opacity 1 and rotation 0, then restores both. The rotation is restored
	 * without re-rendering, which only resets the form matrix, and restoring an old opacity other
	 * than 1 re-wraps the form through setOpacity.
	 */
	@Override
	public void generateAppearance() throws PDFException {
		float fOldOpacity = getOpacity();
		int nRotation = getRotation();
		setOpacity(1);
		applyRotation(0, true, false);

		super.generateAppearance();

		applyRotation(nRotation, true, false);
		setOpacity(fOldOpacity);
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(int rotation) {
		setRotation(rotation, true);
	}

	public void setRotation(int rotation, boolean keepCenter) {
		applyRotation(rotation, keepCenter, true);
	}

	/**
	 * Does nothing when the angle is unchanged. With doAP set, an appearance is generated first so
	 * there is a form to rotate. The corners are then turned by the negated change, /Rotate is
	 * written (or removed at 0), and the widget form matrix is reset from the corners.
	 */
	private void applyRotation(int rotation, boolean keepCenter, boolean doAP) {
		if (this.rotation == rotation) {
			return;
		}

		if (doAP && getAppearance() == null) {
			try {
				needsAppearance= true;
				generateAppearance();
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
		// Turning from 0 to 90 turns a 100 by 50 corner set into a 50 by 100 extent; with
		// keepCenter the bounds then shift 25 in x and -25 in y so the center stays put.
		rotatePoints((rotation - this.rotation) * -1, keepCenter);
		this.rotation = rotation;
		if (dictionary != null) {
			if (this.rotation != 0) {
				dictionary.putEntry("Rotate", new PdfNumber2(this.rotation));
			} else {
				dictionary.removeEntry("Rotate");
			}
		}

		FormXObject widgetForm = getWidgetFormAppearance();
		if (widgetForm != null) {
			widgetForm.setMatrix(getRotationTransform());

			// Opacity is stored by setOpacity. When it is not 1 the
			// outer form wraps the widget, so its BBox has to follow the rotated one.
			if (getOpacity() != 1) {
				getAppearanceForm().setBBox(widgetForm.getTransformedBBox());
				getAppearanceForm().setMatrix(ContentProcessor.DEFAULT_MATRIX);
			}
		}
	}

    /**
     * Smallest x among the points; the array must hold at least one point.
     */
    private double minX(final Point2D[] points2) {
        double minX = points2[0].getX();
        for (int i = 1; i < points2.length; i++) {
        	if(points2[i].getX()<minX){
                minX = points2[i].getX();
            }
        }
        return minX;
    }

    /**
     * Smallest y among the points, with the same non-empty requirement.
     */
    private double minY(final Point2D[] points2) {
        double minY = points2[0].getY();
        for (int i = 1; i < points2.length; i++) {
        	if(points2[i].getY()<minY){
                minY = points2[i].getY();
            }
        }
        return minY;
    }

    /**
     * Shifts the points in place so their smallest x and y are 0, then solves for the affine map
     * that takes the outline corners (0,0), (0,h) and (w,h) onto the first three points. With
     * a=(p1x-p0x)/h, b=(p1y-p0y)/h, c=(p2x-p1x)/w and d=(p2y-p1y)/w, unrotated corners give the
     * identity.
     */
    private AffineTransform computeTransform(final Point2D[] points2) {
		Point2D[] outlined=unitCorners(computeWidth(),computeHeight());
    	double minX = -1 * minX(points2);
        double minY = -1 * minY(points2);
        for (int i = 0; i < points2.length; i++) {
            points2[i].setLocation(points2[i].getX() + minX, points2[i].getY() + minY);
        }

        // For a 100 by 50 outline turned 90 degrees, the shifted points are (50,0), (0,0), (0,100)
        // and (50,100). This gives a=-1, b=0, c=0, d=1 and a translation of (50,0), so (x,y) maps
        // to (50-y, x).
        double x0 = points2[0].getX();
        double y0 = points2[0].getY();
        double a = (outlined[1].getX()*points2[2].getX() - outlined[1].getX()*points2[0].getX()  - outlined[2].getX()*points2[1].getX()  + outlined[2].getX()*points2[0].getX() ) / ( outlined[1].getX()*outlined[2].getY() - outlined[2].getX()*outlined[1].getY() ) ;
        double b = (outlined[1].getX()*points2[2].getY() - outlined[1].getX()*points2[0].getY()  - outlined[2].getX()*points2[1].getY()  + outlined[2].getX()*points2[0].getY() ) / ( outlined[1].getX()*outlined[2].getY() - outlined[2].getX()*outlined[1].getY() ) ;
        double c = ( points2[2].getX() - points2[0].getX()  - a*outlined[2].getY()  ) / outlined[2].getX() ;
        double d = ( points2[2].getY() - points2[0].getY()  - b*outlined[2].getY()  ) / outlined[2].getX() ;

        AffineTransform transform = new AffineTransform();
        transform.setTransform(c, d, a, b, x0, y0);

        return transform;
    }

    /**
     * Corners of a box at the origin, in the order the other point methods expect: indexes 0 and 2
     * are opposite, as are 1 and 3.
     */
    private Point2D[] unitCorners(double width, double height) {
        return new Point2D[] {
                new Point2D.Double(0, 0),
                new Point2D.Double(0, height),
                new Point2D.Double(width, height),
                new Point2D.Double(width, 0)
        };
    }

    /**
     * Writes /Rect only when it is missing or differs from the stored one, so an equal Rect is
     * left untouched. The corners are rescaled only when a dictionary exists and no PDFException
     * occurs; the exception is printed only when debugging is enabled.
     */
    @Override
	public void setBounds(Rectangle2D bounds) {
        this.bounds.setFrame(bounds);
        if (dictionary != null) {
        	try {
				Rectangle2D r = PdfConversions.toFlippedRectangle((PdfArray)dictionary.getResolved("Rect"), pageHeight);
				if (r != null) {
					if (!this.bounds.equals(r)) {
						dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(this.bounds,pageHeight));
					}
				} else {
					dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(this.bounds, pageHeight));
				}
				// Resize the rotated bounds
				rescalePoints();
			} catch (PDFException e) {
				if (LicenseValidator.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
        }
    }

	/**
	 * Skips all work when the frame is unchanged; otherwise it updates /Rect and rescales the
	 * corners.
	 */
	@Override
	public void setBounds(double x, double y, double width, double height) {
		if (x != bounds.x || y != bounds.y || width != bounds.width || height != bounds.height) {
        	bounds.setFrame(x, y, width, height);
        	if (dictionary != null) {
        		dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds,pageHeight));
        	}
        	rescalePoints();
		}
    }

	/**
	 * Stretches the corners so their extent matches the bounds: 100 by 50 corners in bounds of 200
	 * by 50 scale by 2 and 1. Nothing changes while either ratio is 0, for example with empty
	 * bounds.
	 */
	private void rescalePoints() {
		if(points!=null){
			double scalex = bounds.getWidth() / getBoundsSize().getX();
			double scaley = bounds.getHeight() / getBoundsSize().getY();
			if (scalex != 0 && scaley != 0) {
				AffineTransform transform = AffineTransform.getScaleInstance(scalex, scaley);
				for (int i = 0; i < 4; i++) {
					transform.transform(points[i], points[i]);
				}
			}
		}
	}

    /**
     * Rotates the corners about the origin by minus the given angle. With keepCenter, the bounds
     * are resized to the rotated extent around their old center, and setBounds in turn rescales
     * the corners to that extent.
     */
    private void rotatePoints(int rotation, boolean keepCenter) {
        if (points != null && rotation != 0) {
            AffineTransform transform = AffineTransform.getRotateInstance(-Math.toRadians(rotation));
            for (int i = 0; i < 4; i++) {
                transform.transform(points[i], points[i]);
            }

            if (keepCenter) {
                // Resize the rotated bounds
                setBounds(bounds.getX() + (bounds.getWidth() - getBoundsSize().getX()) / 2,
                        bounds.getY() + (bounds.getHeight() - getBoundsSize().getY()) / 2,
                        getBoundsSize().getX(),
                        getBoundsSize().getY());
            }
        }
    }

    /**
     * Extent of the corner set measured across its two diagonals; a 100 by 50 box turned 90
     * degrees gives 50 wide and 100 high from both diagonals.
     */
    private Point2D getBoundsSize() {
        double xWidth = Math.max(Math.abs(points[3].getX() - points[1].getX()), Math.abs(points[2].getX() - points[0].getX()));
        double yHeight = Math.max(Math.abs(points[2].getY() - points[0].getY()), Math.abs(points[1].getY() - points[3].getY()));

        return new Point2D.Double(xWidth, yHeight);
    }

	/**
	 * Reads /Name, /Rotate and /Rect. The corners start at the natural size, taken from the
	 * appearance box when there is one. An existing appearance is assumed to carry the rotation in
	 * its matrix, so that matrix is applied to the corners; otherwise they are turned by /Rotate.
	 * /Rect then sets the bounds and rescales the corners.
	 */
	@Override
	protected void parseSpecific(PdfDictionary pdfDictionary, PageResources resources, NamedDestinations namedDestinations, double pageHeight)
	throws PDFException {
		PdfObject obj = pdfDictionary.getResolved("Name");
		if (obj != null) {
			name = obj.getText();
		}
		bounds = new Rectangle2D.Double();
		points = unitCorners(computeWidth(), computeHeight());
		int newRotation = StringUtil.toInt(pdfDictionary.getResolved("Rotate"));
		Rectangle2D r = PdfConversions.toFlippedRectangle((PdfArray)pdfDictionary.getResolved("Rect"), pageHeight);
		if (getAppearanceForm()!=null){
			for (int i = 0; i < 4; i++) {
				AffineTransform apMatrix = getWidgetFormAppearance().getMatrix();
				apMatrix.transform(points[i], points[i]);
			}
		}else{
			rotatePoints((newRotation - rotation) * -1, true);
		}
		rotation = newRotation;

		if (r != null) {
			setBounds(r);
		}
	}

	/**
	 * Returns an XFDF stamp element whose appearance child holds the /AP entry as text, base64
	 * encoded; without a dictionary or an /AP entry there is no child.
	 */
	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 elt = new Attributes2("stamp");

		if (dictionary != null) {
			PdfObject ap = dictionary.getResolved("AP");
			if (ap != null) {
				String encoded = Base64.encode(ap.toDictionaryEntry("AP").toString().getBytes(), false);
				Attributes2 app = new Attributes2("appearance");
				app.setText(encoded);
				elt.addChild(app);
			}
		}

		return elt;
	}

	/**
	 * Sets /Subtype to Stamp, and replaces /Name with the icon attribute only when the dictionary
	 * already has a Name entry. The appearance child is decoded from base64, read as UTF-8 after a
	 * leading EF BB BF mark or as ISO-8859-1 otherwise, parsed into an element tree and rebuilt as
	 * PDF objects under the dictionary. Any failure is rethrown as a PDFException.
	 */
	public static void applyExportElement(Attributes2 elt, PdfDictionary dictionary)
	throws PDFException{

		dictionary.putEntry("Subtype", new PdfName("Stamp"));
		String name = elt.getAttribute("icon");
		if (dictionary.getResolved("Name") != null) {
			dictionary.putEntry("Name", new PdfName(name));
		}

		Attributes2 appearance = elt.getChild("appearance");
		if (appearance != null && appearance.getText() != null) {
			try {
				String dict = null;
				byte[] bytes = Base64.decode(appearance.getText().getBytes());
				if (bytes.length > 3 && bytes[0] == (byte)0xEF && bytes[1] == (byte)0xBB && bytes[2] == (byte)0xBF) {
					// Convert UTF-8 to Java/Unicode String.
					dict = new String(bytes, 3, bytes.length - 3, "UTF-8");
				} else {
					// Otherwise read the bytes as ISO-8859-1
					dict = new String(bytes, 0, bytes.length, "ISO-8859-1");
				}

				Attributes2 dictElt = new Attributes2();
				dictElt.parse(dict);

				applyXfdfElement(dictElt, dictionary);
			} catch (Exception e) {
            	throw new PDFException("Exception in AnnotUtil.createAnnot parsing stamp appearance dictionary", e);
			}
		}

	}

	/**
	 * Turns an element tree into PDF objects under the given parent. Containers are attached first
	 * and then filled from their children, DATA children are written into a stream, and streams
	 * become indirect objects. Under a dictionary a KEY attribute is needed for the object to be
	 * attached; under an array it is appended. Unnamed elements are skipped.
	 */
	private static void applyXfdfElement (Attributes2 elt, PdfContainer parent) throws PDFException{
		if (StringUtil.isEmpty((Object) elt.getName())) {
			return;
		}

		// Create the element object
		PdfObject newObj = createPdfObject(elt);
		String key = elt.getAttribute("KEY");

		// Append to parent, if there is one
		if (newObj instanceof PdfContainer) {
			if (newObj instanceof PdfStream) {
				// Streams are added as indirect objects
				if (parent instanceof PdfDictionary && !StringUtil.isEmpty((Object) key)) {
					((PdfDictionary) parent).addIndirect(key, newObj);
				} else if (parent instanceof PdfArray) {
					((PdfArray) parent).addIndirect(newObj);
				}
			} else {
				if (parent instanceof PdfDictionary && !StringUtil.isEmpty((Object) key)) {
					((PdfDictionary) parent).putEntry(key, newObj);
				} else if (parent instanceof PdfArray) {
					((PdfArray) parent).add(newObj);
				}
			}
			// Recurse for each of our children; DATA children fill the stream
			Vector<Attributes2> children = elt.getChildren();
			for (int ii = 0; ii < children.size(); ++ii) {
				Attributes2 e = children.get(ii);
				if (!DATA_TAG.equalsIgnoreCase(e.getName())) {
					applyXfdfElement(e, (PdfContainer)newObj);
				} else {
					writeDataElement((PdfStream)newObj, e);
				}
			}
		} else {
			// Append as leaf
			if (parent instanceof PdfArray) {
				((PdfArray) parent).add(newObj);
			} else {
				if (parent instanceof PdfDictionary && !StringUtil.isEmpty((Object) key)) {
					((PdfDictionary) parent).putEntry(key, newObj);
				}
			}
		}
	}

	/**
	 * RAW with HEX stores the decoded bytes as the stream's raw data, and FILTERED with ASCII
	 * stores the text bytes as its data; any other pair only prints a debug note. Attribute values
	 * must match the tags exactly, case included.
	 */
	private static void writeDataElement(PdfStream newObj, Attributes2 elt) throws PDFException{
		if (elt.getText() == null) {
			return;
		}

		String mode = elt.getAttribute(MODE_TAG);
		String encoding = elt.getAttribute(ENCODING_TAG);
		if (RAW_TAG.equals(mode) && HEX_TAG.equals(encoding)) {
			newObj.setRawData(hexToBytes(elt.getText()));
		} else if (FILTERED_TAG.equals(mode) && ASCII_TAG.equals(encoding)) {
			newObj.setData(elt.getText().getBytes());
		} else {
			LicenseValidator.debugPrint("XFDF import DATA element mode=" + mode +
					", encoding=" + encoding + " not supported");
		}
	}

	/**
	 * Removes CR and LF, then reads two hex digits per byte, high digit first, so "4F\n2a" gives
	 * 0x4F, 0x2A.
	 */
	private static byte[] hexToBytes(String hexString) {
        hexString = hexString.replaceAll("\r", "");
        hexString = hexString.replaceAll("\n", "");
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return bytes;
    }

	/**
	 * Tag names match regardless of case, except STRING, which must match exactly and takes its
	 * value from the NAME attribute; the other leaves read VAL. Unknown tags give null.
	 */
	private static PdfObject createPdfObject (Attributes2 elt) {
		if (DICT_TAG.equalsIgnoreCase(elt.getName())) {
			return new PdfDictionary();
		} else if (STREAM_TAG.equalsIgnoreCase(elt.getName())) {
			return new PdfStream();
		} else if (ARRAY_TAG.equalsIgnoreCase(elt.getName())) {
			return new PdfArray();
		} else if (NAME_TAG.equalsIgnoreCase(elt.getName())) {
			return new PdfName(elt.getAttribute(VAL_TAG));
		} else if (INT_TAG.equalsIgnoreCase(elt.getName())) {
			return new PdfNumber2(elt.getIntAttribute(VAL_TAG));
		} else if (FIXED_TAG.equalsIgnoreCase(elt.getName())) {
			return new PdfNumber(elt.getFloatAttribute(VAL_TAG));
		} else if (BOOL_TAG.equalsIgnoreCase(elt.getName())) {
			return new PdfBoolean(elt.getBooleanAttribute(VAL_TAG, "true", "false", true));
		} else if (STRING_TAG.equals(elt.getName())) {
			return new PdfString(elt.getAttribute("NAME"));
		} else {
			LicenseValidator.debugPrint("No PDFObject for XFDF element " + elt.getName());
		}
		return null;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	@Override
	public String defaultSubject() {
		return isFastSignature() ? Messages.bundle.getString("FastSignature")
				: Messages.bundle.getString("RubberStamp");
	}

	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return propertyKeys;
	}

	@Override
	public AffineTransform getRotationTransform() {
		// Identity until corners exist; otherwise the matrix is solved from them, which also
		// shifts the stored corners.
		if (points == null) {
			return new AffineTransform();
		}
		return computeTransform(points);
	}

	/**
	 * Natural width, taken from the appearance form box first, then the image pixels, the expanded
	 * text, a name's preset text or the text runs; 0 when none applies. The name branch stores the
	 * preset text and color as a side effect.
	 */
	private double computeWidth() {
		if(getAppearanceForm()!=null){
			return getWidgetFormAppearance().getBBox().getWidth();
		}else if (image != null) {
			return image.getWidth(null);
		} else if (text != null) {
			return measureWidth(PageTokens.expandTokens(text, substitutions));
		} else if (name != null) {
			applyPreset(false);
			if (text != null) {
				return measureWidth(text);
			}
		} else if(textRuns != null) {
			return measureRuns(textRuns).getWidth();
		}
		return 0;
	}

	/**
	 * Uses the same order, except that a name without text goes through applyPreset(true), which
	 * also refits the bounds.
	 */
	private double computeHeight() {
		if(getAppearanceForm()!=null){
			return getWidgetFormAppearance().getBBox().getHeight();
		}else if (image != null) {
			return image.getHeight(null);
		} else if (name != null || text != null) {
			if(text==null){
				applyPreset(true);
			}
			return measureHeight(text);
		} else if (textRuns != null) {
			return measureRuns(textRuns).getHeight();
		}
		return 0;
	}

	/**
	 * This utility method allows getting a model for displaying all text names available for the stamp.
	 * @return a map of all the Names for the stamp annotation mapped to the stamp annotation names.
	 */
	public static Hashtable<String, String> getIconNames() {
		// Reverse of applyPreset, from localized text to icon name; if two translations were
		// equal, the later entry would win.
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put(APPROVED_TEXT, "Approved");
		map.put(ASIS_TEXT, "AsIs");
		map.put(CONFIDENTIAL_TEXT, "Confidential");
		map.put(DEPARTMENTAL_TEXT, "Departmental");
		map.put(DRAFT_TEXT, "Draft");
		map.put(EXPERIMENTAL_TEXT, "Experimental");
		map.put(EXPIRED_TEXT, "Expired");
		map.put(FINAL_TEXT, "Final");
		map.put(FOR_COMMENT_TEXT, "ForComment");
		map.put(FOR_PUBLIC_RELEASE_TEXT, "ForPublicRelease");
		map.put(NOT_APPROVED_TEXT, "NotApproved");
		map.put(NOT_FOR_PUBLIC_RELEASE_TEXT, "NotForPublicRelease");
		map.put(SOLD_TEXT, "Sold");
		map.put(TOP_SECRET_TEXT, "TopSecret");
		map.put(INFORMATION_ONLY_TEXT, "InformationOnly");
		map.put(PRELIMINARY_RESULTS_TEXT, "PreliminaryResults");
		map.put(VOID_TEXT, "Void");
		map.put(COMPLETED_TEXT, "Completed");

		return map;
	}
	/**
	 * Ignores an unchanged value; otherwise writes /CA and rebuilds the opacity wrapper around the
	 * current appearance.
	 */
	@Override
	public void setOpacity(float opacity) {
		if (this.opacity == opacity) {
			return;
		}
		this.opacity = opacity;
		if (dictionary != null) {
			dictionary.putEntry("CA", new PdfNumber(opacity));
		}
		try {
			regenerateForm();
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	public RenderSettings getColorSpace() {
		return colorSpace;
	}

	public void setColorSpace(RenderSettings colorSpace) {
		this.colorSpace = colorSpace;
	}

	public TextRunList getPopupBounds() {
		return textRuns;
	}

	/**
	 * If the current appearance draws an inner form named MWFOForm, that inner form is reused, so
	 * a second change wraps it rather than the old wrapper. Below opacity 1, a new form the size
	 * of the inner form's transformed box draws it with an alpha composite, and the inner form is
	 * marked as a group. At opacity 1 the inner form becomes /AP /N again. Nothing happens without
	 * an appearance form.
	 */
	private void regenerateForm() throws PDFException {
		FormXObject oldform = getAppearanceForm();
		if (oldform != null) {
			FormXObject oldFormXObject = oldform;
			List<?> ops = oldFormXObject.getOperators();
			for (int i = 0; i < ops.size(); i++) {
				if (ops.get(i) instanceof XObjectOperator && StringUtil.isEqual(((XObjectOperator)ops.get(i)).getXObjectName(), "MWFOForm")) {
					oldFormXObject = ((XObjectOperator)ops.get(i)).getXObject();
					break;
				}
			}

			if (oldFormXObject != null) {
				if (getOpacity() != 1) {
					Rectangle2D.Double fBBox = new Rectangle2D.Double(0, 0, oldFormXObject.getTransformedBBox().getWidth(), oldFormXObject.getTransformedBBox().getHeight());

					FormXObjectWriter writer = new FormXObjectWriter(fBBox, getResourceManager());
					String encodedName = writer.getResources().
							nameFormPreferred(oldFormXObject.getDictionary().getReference(), "MWFOForm");
					writer.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
					writer.getContentStream().drawXObject(encodedName);
					oldFormXObject.setGroup(true);
					oldFormXObject = new FormXObject(writer.getContentStream(), null, getResourceManager());
				}

				((PdfDictionary) getDictionary().getResolved("AP")).addIndirect("N", oldFormXObject.getDictionary());
				setAppearance(new AnnotationMaps(oldFormXObject));
			}
		}
	}

	private FontBase2 getTextMetrics() {
		if (textMetrics == null) {
			try {
				// Built from the font for the current text at the current size; after a failure
				// the cache stays null and the next call tries again.
				textMetrics = createFont(text).getScaledDescriptor(getFontSize());
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}

		return textMetrics;
	}

	@Override
	public void recomputeAppearance() {

	}

	@Override
	public void setFontSize(float fontSize) {
		// Regenerates only when an appearance exists; otherwise the size takes effect when one is
		// first built.
		this.fontSize = fontSize;
		if (getAppearance() != null) {
			try {
				needsAppearance= true;
				generateAppearance();
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	@Override
	public float getFontSize() {
		return fontSize;
	}

	@Override
	public void setFlags(int flags) {
		// Same rule as setFontSize: the style bits reach the drawing only through createFont on
		// the next generation.
		this.flags = flags;
		if (getAppearance() != null) {
			try {
				needsAppearance= true;
				generateAppearance();
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	@Override
	public int getFlags() {
		return flags;
	}

	/**
	 * With an encoding name, embeds that local font, limited to the characters of the text when
	 * text is given, and falls back to a standard font on any exception. The bold and italic bits
	 * pick one of four standard faces, each with WinAnsiEncoding, so the default bold italic flags
	 * select 7.
	 */
	private PdfFontResource createFont(String textToDraw) throws PDFException {
		if (encodingName != null) {
			try {
				AppearanceState state = new AppearanceState();
				Set<Character> used = null;
				if(textToDraw!=null){
					used = new HashSet<Character>();
					for(char c: textToDraw.toCharArray()){
						used.add(c);
					}
				}
				com.solvalio.pdf.font2.OpenTypeFont otf = com.solvalio.pdf.font2.LocalFonts.getFont(StringUtil.normalize(encodingName), false, false);
				return resourceManager.getPageSet().embedFont(otf.getFilePath(), otf.getFontIndex(), state, used);
			} catch (Exception e) {
				// fall back to a standard font
			}
		}
		boolean bold=(getFlags()&Font.BOLD)==Font.BOLD;
		boolean italic=(getFlags()&Font.ITALIC)==Font.ITALIC;
		// standard font: 4 plain, 5 bold, 6 italic, 7 bold italic
		int stdmask=4;
		if(bold){
			if(italic){
				stdmask=7;
			}else{
				stdmask=5;
			}
		}else{
			if(italic){
				stdmask=6;
			}
		}
		return resourceManager.getPageSet().getStandardFont(stdmask, "WinAnsiEncoding");
	}

	public boolean isFastSignature() {
		return fastSignature;
	}

	public void applyFastSignature(boolean mode, String controlTag) {
		// Cached metrics are dropped because the font may change; padding becomes 0 when on and 4
		// when off, and existing text is refitted with its tokens expanded.
		textMetrics = null;
		encodingName = controlTag;
		fastSignature = mode;
		padding = mode ? 0 : DEFAULT_INSET;
		if (text != null) {
			fitToText(PageTokens.expandTokens(text, substitutions));
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean getShowBorder() {
		return showBorder;
	}

	@Override
	public void setShowBorder(boolean showBorder) {
		setShowBorder(showBorder, true);
	}

	/**
	 * With regenAppearance false only the flag is stored; copyTitleTo relies on this to avoid
	 * regenerating.
	 */
	public void setShowBorder(boolean showBorder, boolean regenAppearance) {
		this.showBorder = showBorder;
		if (regenAppearance) {
			if (getAppearance() != null) {
				try {
					needsAppearance= true;
					generateAppearance();
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
		}
	}

	@Override
	public boolean getShowRoundedBox() {
		return showRoundedBox;
	}

	@Override
	public void setShowRoundedBox(boolean showRoundedBox) {
		setShowRoundedBox(showRoundedBox, true);
	}

	/**
	 * With regenAppearance false only the flag is stored; otherwise an existing appearance is
	 * rebuilt.
	 */
	public void setShowRoundedBox(boolean showRoundedBox, boolean regenAppearance) {
		this.showRoundedBox = showRoundedBox;
		if (regenAppearance) {
			if (getAppearance() != null) {
				try {
					needsAppearance= true;
					generateAppearance();
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
		}
	}

	@Override
	public int getAlignment() {
		return alignment;
	}

	@Override
	public void setAlignment(int alignment) {
		setAlignment(alignment, true);
	}

	/**
	 * Alignment 0, 1 or 2 as read by drawTextLines; with regenAppearance false only the value is
	 * stored.
	 */
	public void setAlignment(int alignment, boolean regenAppearance) {
		this.alignment = alignment;
		if (regenAppearance) {
			if (getAppearance() != null) {
				try {
					needsAppearance= true;
					generateAppearance();
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
		}
	}

	/**
	 * Margin around the text: a quarter of the line height.
	 */
	private double getLineGap() {
		// A line height of 40 gives 10, which measureHeight adds above and below the lines.
		return getTextMetrics().getLineHeight() / 4.0;
	}

	public void setPageBounds(Rectangle2D pageBounds) {
		// Marks the stamp as page-based for copy, which hands these bounds to the clone.
		this.pageBounds = pageBounds;
	}

	@Override
	public boolean isSingleton() {
		// Always reports true for stamps.
		return true;
	}

	@Override
	public Date getCreationTime() {
		return creationDate;
	}

	/**
	 * Loads the stamp image from base64 encoded image data.
	 */
	public void loadFromXfdf(String image) {

		// Replaces the image from base64 data. The bounds already hold the rotated extent, so for
		// 90 or 270 degrees the width and height are swapped to get the unrotated corners. Those
		// corners are then turned by the current rotation without moving the bounds. Errors are
		// logged.
		try {
			byte[] bytes = Base64.decode(image.getBytes());
			InputStream in = new ByteArrayInputStream(bytes);
			this.image = ImageIO.read(in);
			if (rotation % 180 != 0) {
				points = unitCorners(bounds.getHeight(), bounds.getWidth());
			} else {
				points = unitCorners(bounds.getWidth(), bounds.getHeight());
			}

			rotatePoints(rotation * -1, false);
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}
	}
	
	/**
	 * Wraps the page content as a form XObject, publishes it as /AP /N and as the appearance, and
	 * clears needsAppearance. With resize set, the bounds, corners and pageBounds take the form's
	 * box; resetPage passes false to keep the current placement.
	 */
	private void initFromPage(IPDFPage page, boolean resize) throws PDFException{

		if (page != null) {
			// The page must be a BasePage for its content to be turned into a form stream.
			PdfStream pdfStream = ((BasePage)page).createFormXObject();
			// setup the basic form dictionary values
			pdfStream.putEntry("Type", new PdfName("XObject"));
			pdfStream.putEntry("Subtype", new PdfName("Form"));
			pdfStream.putEntry("FormType", new PdfNumber2(1));

			PdfDictionary APDictionary = new PdfDictionary();
			APDictionary.addIndirect("N", pdfStream);
			getDictionary().addIndirect("AP", APDictionary);
			FormXObject formXObject = new FormXObject(pdfStream, null, getResourceManager());
			setAppearance(new AnnotationMaps(formXObject));
			setNeedsAppearance(false);
			
			if (resize) {
				setBounds(0, 0, formXObject.getBBox().getWidth() , formXObject.getBBox().getHeight());
				points = unitCorners(bounds.getWidth(), bounds.getHeight());
				pageBounds = new Rectangle2D.Double(0,0, formXObject.getBBox().getWidth(),formXObject.getBBox().getHeight());
			}
			setColor(Color.RED);
		}
	}
	
	/**
	 * Rebuilds the appearance from the attached page, then detaches the page.
	 * @throws PDFException
	 */
	public void resetPage() throws PDFException{

		// Runs the form calculations and updates the document before rebuilding the form from the page.
		// The page is always detached afterwards.
		if (page != null) {
			((PDFDocumentBase)page.getIDocument()).runFieldActions((AcroFormField) null);
			// update = flattening the stamp page (widgets, printed ones), so that the calculated field
			// values stand in the page content the form is built from.
			DocumentUtils.flattenPage((PDFDocumentBase)page.getIDocument(), 0, true, false);
			// Rebuilt from the flattened page without resizing, so the bounds and corners are
			// kept.
			initFromPage(page, false);
		}
		
		// The page is detached even when none was attached.
		page = null;
	}

	public void setPage(IPDFPage page) {
		// Attaches the page that resetPage rebuilds the appearance from.
		this.page = page;
	}
	
	public IPDFPage getStampPage() {
		return page;
	}
}
