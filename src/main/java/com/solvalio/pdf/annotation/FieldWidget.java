/*
 * Base class for PDF form-field widget annotations: it keeps a widget's look (highlight mode,
 * colors, border, rotation, alignment, caption, font and default appearance string) in fields and
 * mirrors each change into the widget dictionary's H, MK, BS, Q and DA entries. createWidget picks
 * a concrete subclass from the field's type, loads its dictionary through readProperties, attaches
 * the parsed AP appearance and then calls the initAfterLoad hook. Font handling runs through a
 * FieldAppearance, which is the widget's own one or else the field's. The font size and the DA
 * string are rebuilt together by applyTextFormat, setTextColor and updateFontSize. The class also
 * moves field keys from a merged widget/field dictionary into a separate field dictionary,
 * deep-copies a widget into a new field of the same kind, and reports the widget's rectangle and
 * page.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.font3.FontBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontMappings;
import com.solvalio.font3.StandardFont;
import com.solvalio.font.StandardFonts;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.FontEncoding;
import com.solvalio.font.embed.PlainFontEncoding;
import com.solvalio.util.Debug;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.annotations.WidgetListener;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.EndMarkedContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.CheckField;
import com.solvalio.pdf.form.field.FieldAppearance;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.field.ListField;
import com.solvalio.pdf.form.field.PushButton;
import com.solvalio.pdf.form.field.RadioButtonGroup;
import com.solvalio.pdf.form.field.RadioField;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.objects.Parseable;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.LayerManager;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class FieldWidget extends PdfAnnotation implements WidgetAnnotation {
	/**
	 * Locale.US fixes the decimal separator to a dot whatever the default locale is, because the
	 * result goes into PDF content strings; 12 formats as "12.0" and 9.25 as "9.25".
	 */
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0######", new DecimalFormatSymbols(Locale.US));
	/**
	 * Uses the same 0 to 4 codes as setHighlightMode; 0 means none until readProperties replaces
	 * it with the dictionary's value, or with 1 (invert) when H is absent.
	 */
	private int highlightMode = 0;
	/**
	 * -1 means no widget-level Q value, so getHorizontalAlign falls back to the field's alignment.
	 */
	private int quadding = -1;
	private Color backgroundColor;
	/**
	 * Stored as given; getRotation normalizes it on every read.
	 */
	private int rotation = 0;
	private float[] dashPattern = null;
	private Color borderColor;
	protected String caption;
	private FontBase2 textFormat;
	/**
	 * Default appearance text built by updateFontSize or copied from the FieldAppearance while
	 * loading; it is kept apart from the DA entry in the dictionary.
	 */
	private String appearanceString;

	private FieldAppearance fieldAppearance = null;
	/**
	 * Set by readProperties when the DA entry read from the file differs from the text
	 * FieldAppearance reports; restoreAppearanceString writes DA back only while this is true.
	 */
	private boolean appearanceChanged = false;
	
	/**
	 * Together with generationNumber, this identifies the widget's indirect object, and
	 * findPageIndex matches it against page annotations.
	 */
	private int objectNumber;
	private int generationNumber;

	protected FormField field;
	private WidgetListener listener;

	/**
	 * Auto font size is this share of the box height. For example, a 20-point-high box gives 12.4.
	 */
	protected static final double FONT_SIZE_RATIO = 0.62;

	/**
	 * Shared by every instance and returned directly by getPropertyKeys, so changing the returned
	 * vector changes it for all widgets.
	 */
	private static final Vector<StrokeStyle.PropertyKey> typeChoices = new Vector<>();

	static {
		typeChoices.add(StrokeStyle.colorKey);
		typeChoices.add(StrokeStyle.lineWidthKey);
		typeChoices.add(StrokeStyle.internalColorKey);
		typeChoices.add(StrokeStyle.textColorKey);
	}

	/**
	 * The border width is zeroed here; readProperties sets it to 1 when MK has a BC color, and a
	 * positive BS W value overrides that. setField ignores a field that is not a FormField, which
	 * would leave field null.
	 */
	public FieldWidget(double pageHeight, FormField field, PageResourceManager pageResourceManager) {
		super(pageHeight, pageResourceManager);
		borderWidth = 0;
		setField((AcroFormField) field);
	}

	/**
	 * Return true if you should allow the user to edit the given field, false
	 * if they should be ignored.
	 */
	@Override
	public boolean isEditAllowed() {

		// A widget whose form has no document stays editable; only a document whose permissions
		// forbid form filling blocks editing.
		IPDFDocument doc = field.getForm().getDocument();
		if (doc != null && !doc.getPDFPermissions().isFillFormFieldsAllowed(true)) {
			return false;
		}

		return true;
	}

	@Override
	public int getRotation() {
		return StringUtil.normalizeRotation(rotation);
	}

	@Override
	public void setRotation(int rotation) {
		// The MK R entry is dropped at 0, so an unrotated widget carries no R entry.
		this.rotation = rotation;

		invalidateAppearance();

		if (this.rotation == 0) {
			setMKEntry("R", null);
		} else {
			setMKEntry("R", new PdfInteger(this.rotation));
		}
	}

	@Override
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	@Override
	public Color getBorderColor() {
		return borderColor;
	}

	@Override
	public int getHighlightMode() {
		return highlightMode;
	}

	/**
	 * @return the appearance state of this widget (its AS entry), or null.
	 */
	@Override
	public String getState() {
		return getAppearanceState();
	}

	/**
	 * @return true when this widget belongs to a form field.
	 */
	public boolean isField() {
		return field != null;
	}

	@Override
	public AcroFormField getField() {
		return field;
	}

	@Override
	public String getPdfSubtype() {
		return "Widget";
	}

	@Override
	public void setHighlightMode(int highlightMode) {
		// Any value outside 0 to 4 is stored, but the H entry is left as it was.
		this.highlightMode = highlightMode;
		
		// 0 none, 1 invert (the default, so no entry), 2 outline, 3 push, 4 toggle
		if (this.highlightMode == 1) {
			// Invert is the default when H is absent, so removing the entry encodes mode 1.
			dictionary.remove("H");
		} else if (this.highlightMode == 0) {
			dictionary.putEntry("H", new PdfName("N"));
		} else if (this.highlightMode == 2) {
			dictionary.putEntry("H", new PdfName("O"));
		} else if (this.highlightMode == 3) {
			dictionary.putEntry("H", new PdfName("P"));
		} else if (this.highlightMode == 4) {
			dictionary.putEntry("H", new PdfName("T"));
		}
	}

	@Override
	public void setBackgroundColor(Color backgroundColor) {
		// A null color removes MK BG instead of writing an empty entry.
		this.backgroundColor = backgroundColor;
		if (backgroundColor != null) {
			setMKEntry("BG", CommentExport.colorToArray(backgroundColor));
		} else {
			setMKEntry("BG", null);
		}
	}

	@Override
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		if (borderColor != null) {
			setMKEntry("BC", CommentExport.colorToArray(borderColor));
		} else {
			setMKEntry("BC", null);
		}
	}

	@Override
	public void setBorderStyle(char borderStyle) {
		super.setBorderStyle(borderStyle);
		// The style char becomes a one-letter name, so 'D' is written as /D.
		setBSEntry("S", new PdfName(String.valueOf(borderStyle)));
	}

	@Override
	public void setBorderWidth(double borderWidth) {
		super.setBorderWidth(borderWidth);
		setBSEntry("W", new PdfNumber(borderWidth));
	}

	public void setDashPattern(float[] dashPattern) {
		this.dashPattern = dashPattern;
		// A null pattern removes BS D; otherwise each value is written as one number in a flat
		// array.
		if (dashPattern != null) {
			PdfArray array = new PdfArray();
			for (int iDash = 0; iDash < dashPattern.length; iDash++) {
				array.add(new PdfNumber(dashPattern[iDash]));
			}
			setBSEntry("D", array);
		} else {
			setBSEntry("D", (PdfObject) null);
		}
	}

	public float[] getDashPattern() {
		return dashPattern;
	}

	@Override
	public void setCaption(String caption) {
		// Only the field changes here; MK CA is read by readProperties but not written by this
		// setter.
		this.caption = caption;
	}

	@Override
	public abstract void rebuildAppearance() throws PDFException;

	
	public boolean isOptional() {
		return !isRequired();
	}

	@Override
	public boolean isRequired() {
		// Requires a field; a widget whose field was never set fails here.
		return field.isRequired();
	}

	@Override
	public void setRequired(boolean required) {
		field.setRequired(required);
	}

	public int getGenerationNumber() {
		return generationNumber;
	}

	public void setGenerationNumber(int generationNumber) {
		this.generationNumber = generationNumber;
	}

	/**
	 * Scans the whole list and keeps the last index of each kind. For example, operators [q, BMC,
	 * Tf, EMC, Q] give bmcIndex 1 and emcIndex 3. With no EMC, emcIndex is the list size; with a
	 * null list, both are -1.
	 */
	public Hashtable<String, Integer> markedContentIndexes(List<ContentOperator> operations) {
		int beginOedIndex = -1, endMarkedIndex = -1;

		if (operations != null) {
			endMarkedIndex = operations.size();
			ContentOperator operator;
			for (int i = 0; i < operations.size(); i++) {
				
				operator = operations.get(i);
				
				if (operator instanceof MarkedContentOperator) {
					beginOedIndex = i;
				}

				if (operator instanceof EndMarkedContentOperator) {
					endMarkedIndex = i;
				}
			}
		}
		Hashtable<String, Integer> indices = new Hashtable<>();
		indices.put("bmcIndex", beginOedIndex);
		indices.put("emcIndex", endMarkedIndex);
		return indices;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public void setObjectNumber(int objectNumber) {
		this.objectNumber = objectNumber;
	}

	@Override
	public void setField(AcroFormField fld) {
		// Any other AcroFormField type is ignored, and the current field stays in place.
		if (fld instanceof FormField) {
			field = (FormField) fld;
		}
	}

	@Override
	public void paintAppearance(Graphics2D g) {
		//draw the appearance
		if(getAppearance() != null) {
			// The normal appearance is either one form XObject or a table of them keyed by state
			// names. A table is used only when the widget has an appearance state, so a table
			// without a state paints nothing.
			Object app = getAppearance().getNormal();
			if(app != null) {
				FormXObject xob = null;
				
				if (app instanceof FormXObject) {
					xob = (FormXObject) app;
				} else if (app instanceof Hashtable  && getAppearanceState() != null) {
					Object obj = ((Hashtable<?, ?>) app).get(getAppearanceState());
					
					if (obj != null) {
						xob = (FormXObject) obj;
					}
				}
				
				if (xob != null) {
					ContentProcessor cp = new ContentProcessor(g);
					// The form is scaled into this widget's bounds rectangle.
					xob.paintInRect(cp, bounds);
				}
			}
		}
	}

	@Override
	public void recomputeAppearance() {
		
	}

	public FontBase2 getTextFormat() {
		return textFormat;
	}

	@Override
	public JComponent getOverlay() {
		// Only a WidgetComponent has an overlay; the cast fails for any other component type.
		return getComponent() != null ? ((WidgetComponent)getComponent()).getOverlay() : null;
	}

	@Override
	public int getQuadding() {
		return getHorizontalAlign();
	}

	@Override
	public int getHorizontalAlign() {
		// -1 means this widget has no Q value of its own, so the field's alignment is used.
		return quadding == -1 ? field.getAlignment() : quadding;
	}

	/**
	 * Set the alignment of this widget.
	 */
	@Override
	public void setHorizontalAlign(int quadding) {
		// Setting the current value again writes nothing to the dictionary.
		if (this.quadding == quadding) {
			return;
		}
		this.quadding = quadding;
		if (dictionary != null) {
			dictionary.putEntry("Q", new PdfInteger(quadding));
		}
	}

	public void setTextFormat(FontBase2 textFormat) {
		this.textFormat = textFormat;
	}

	@Override
	public Color getTextColor() {
		// The cast assumes the fill color is a java.awt.Color.
		return (Color) getFieldAppearance().getFillColor();
	}

	@Override
	public void setTextColor(Color textColor) {
		// A widget-level FieldAppearance is created from the field's dictionary and the form's
		// resources and DA. If creating it fails, getFieldAppearance keeps falling back to the
		// field's appearance.
		if(fieldAppearance == null) {
			try {
				fieldAppearance = new FieldAppearance(field.getDict(), field.getForm().getResources(), resourceManager, field.getForm().getDefaultAppearance());
			} catch (Exception e) {
				//ignore
			}
		}
		
		// getComponents returns the color components plus alpha; the last value (alpha) is
		// dropped. An sRGB color gives three values and the "rg" operator, a gray color gives one
		// and "g", and a CMYK color gives four and "k". textColor must not be null.
		float[] oldComponents = textColor.getComponents(null);
		float[] newComponents = new float[oldComponents.length - 1];
		for (int iComp = 0; iComp < newComponents.length; iComp++) {
			newComponents[iComp] = oldComponents[iComp];
		}

		getFieldAppearance().setColorComponents(newComponents);
		
		getFieldAppearance().setFillColor(textColor);
		
		StringBuffer colorString = new StringBuffer();
		for (int iString = 0; iString < newComponents.length; iString++) {
			// Each component is followed by one space. For example, pure red gives "1.0 0.0 0.0
			// rg".
			colorString.append(newComponents[iString] + " ");
		}
		if (newComponents.length == 4) {
			getFieldAppearance().setFillColorSpace(CmykColorSpace.getInstance());
			colorString.append("k");
		} else if (newComponents.length == 1) {
			getFieldAppearance().setFillColorSpace(Colors.getInstance());
			colorString.append("g");
		} else {
			getFieldAppearance().setFillColorSpace(PdfNull.getInstance());
			colorString.append("rg");
		}
		
		// The DA is rebuilt from the current font name and size plus the new color. For example,
		// font F1 at size 10 in red gives "/F1 10.0 Tf 1.0 0.0 0.0 rg"; any other operators in the
		// old DA are dropped.
		String defaultAppearanceString = "/" + getFieldAppearance().getFontName() + " "
				+ DECIMAL_FORMAT.format(getFieldAppearance().getFontSize()) + " Tf "
				+ colorString.toString();

		getDictionary().putEntry("DA", new PdfString(defaultAppearanceString));
		// The widget wrote DA itself, so restoreAppearanceString must not overwrite it.
		appearanceChanged = false;
		getFieldAppearance().setDefaultAppearance(defaultAppearanceString);
	}

	public void applyTextFormat(FontBase2 textFormat) {
		if(fieldAppearance == null) {
			try {
				fieldAppearance = new FieldAppearance(field.getDict(), field.getForm().getResources(), resourceManager, field.getForm().getDefaultAppearance());
			} catch (Exception e) {
				//ignore
			}
		}
		// Used as a fallback name with spaces removed, in case the form resources cannot name the
		// font dictionary.
		String fontName = textFormat.getFontName().replace(" ", "");
		//get the name of the font of the format we were passed.
		try {
			// The resource name under which the form's resources hold this font replaces the
			// fallback, so the DA refers to a name that exists in the resources.
			fontName = field.getForm().getResources().nameFont(textFormat.getFontDict(), null);
		} catch (PDFException e) {
			Debug.log(e);
		}

		//set the default appearance to have the new format
		getFieldAppearance().setAppearance(textFormat);
		getFieldAppearance().setFontName(fontName);
		getFieldAppearance().setFontSize(textFormat.getSize());
		
		//update the existing default appearance string based on new format
		String defaultAppearance = getFieldAppearance().getDefaultAppearance();
		// Everything from " Tf" onward (operator and color) is kept. For example, "/F1 10.0 Tf 0
		// g" with new font F2 at size 14 becomes "/F2 14.0 Tf 0 g". The existing DA must contain "
		// Tf".
		int tfIndex = defaultAppearance.indexOf(" Tf");			
		String defaultAppearanceString = "/" + getFieldAppearance().getFontName() + " " +
				DECIMAL_FORMAT.format(getFieldAppearance().getFontSize()) + defaultAppearance.substring(tfIndex);
		
		//store the default appearance string on the widget dictionary.
		getDictionary().putEntry("DA", new PdfString(defaultAppearanceString));
		appearanceChanged = false;
		getFieldAppearance().setDefaultAppearance(defaultAppearanceString);
		
		// Size 0 means auto size. It uses the same rule as autoSizeFont but starts from the passed
		// format; for example, a single-line box 30 points high gives min(42, 18.6) = 18.6.
		if (textFormat.getSize() == 0) {
			float fontSize = (float) (getBounds().getHeight() * FONT_SIZE_RATIO);					
			// After normalization this is true only for 90 and 270 degrees, where the box's width
			// is its text height.
			if (getRotation() % 90 == 0 && getRotation() % 180 != 0) {						
				fontSize = (float) (getBounds().getWidth() * FONT_SIZE_RATIO);
			}
			
			if (field instanceof TextField && ((TextField) field).isMultiline()) {
				fontSize = Math.min(12, fontSize);
			} else {
				fontSize = Math.min(42, fontSize);
			}
			
			this.textFormat = textFormat.deriveFont(fontSize);
			updateFontSize(fontSize);		
		} else {
			this.textFormat = textFormat;
		}
		
		// Adds the new font to the normal appearance stream's resources so the stream can use it.
		refreshAppearance();
	}

	public String getAppearanceString() {
		return appearanceString;
	}

	public void updatePageHeight(double pageHeight) {
		if (this.pageHeight != pageHeight) {
			// Flips y between top-down and bottom-up page coordinates: y' = H - (y + h). For
			// example, H = 792, y = 100 and h = 20 give y' = 672. Nothing changes when the height
			// is the same.
			bounds.y = pageHeight - (bounds.y + bounds.height);
			this.pageHeight = pageHeight;
		}
	}
	
	
	public void setShowFocusFrame(boolean isFocused) {
		JComponent comp = getComponent();
		// Only a WidgetComponent can show the focus frame; other components are left as they are.
		if(comp instanceof WidgetComponent){
			((WidgetComponent)comp).setShowFocusFrame(isFocused);
		}
	}

	/**
	 * Create the appropriate field widget from the given dictionary.
	 */
	public static FieldWidget createWidget(FormField fld, PdfDictionary dict, PageResourceManager pageResourceManager,
										NamedDestinations destinations, PageResources pdfResources, int objectNumber, int generationNumber) throws PDFException {
		// A null dictionary or a field without a type yields null instead of a widget.
		if (dict == null) {
			return null;
		}
		
		FieldWidget widget = null;
		
		if (fld.getFieldType() != null) {
			if (fld instanceof RadioButtonGroup) {
				// Each subclass is created with page height 0; the real geometry comes from
				// loadFromDictionary below. The order of the instanceof checks decides the
				// subclass, and any other typed field gets an EmptyAnnotation.
				widget = new RadioButtonField(0, fld, pageResourceManager);
			} else if (fld instanceof ListField) {
				widget = new CheckBoxField(0, fld, pageResourceManager);
			} else if (fld instanceof PushButton) {
				widget = new PushButtonWidget(0, fld, pageResourceManager);
			} else if (fld instanceof TextField) {
				widget = new TextFieldWidget(0, fld, pageResourceManager);
			} else if (fld instanceof CheckField) {
				widget = new ComboBoxAnnotation(0, fld, pageResourceManager);
			} else if (fld instanceof RadioField) {
				widget = new ListBoxWidget(0, fld, pageResourceManager);
			} else if (fld instanceof com.solvalio.pdf.form.field.SignatureWidget) {
				widget = new SignatureField(0, fld, pageResourceManager);
			} else {
				widget = new EmptyAnnotation(0, fld, pageResourceManager);
			}
		}
		
		if (widget == null) {
			return null;
		}
		
		// The dictionary has to be in place before loading, because the setters and readProperties
		// write into dictionary.
		widget.dictionary = dict;
		// The object and generation numbers are set after loading; findPageIndex uses them later
		// to locate the widget.
		widget.loadFromDictionary(dict, pdfResources, destinations, 0);
		widget.setObjectNumber(objectNumber);
		widget.setGenerationNumber(generationNumber);
		widget.initAfterLoad();

		// The AP entry is turned into an appearance only after initAfterLoad runs. If building it
		// fails, the error is printed only when debugging is on, and the widget is returned
		// without an appearance.
		PdfDictionary ap = (PdfDictionary) dict.getResolved("AP");
		if (ap != null) {
			try {
				widget.appearance = CommentExport.buildAppearance(ap, pageResourceManager, pdfResources, false);
			} catch (PDFException e) {
				if (Debug.isEnabled()) {
					e.printStackTrace();
				}
			}
		}
		
		// The widget keeps the appearance loaded from the file instead of asking for a new one.
		widget.needsAppearance = false;
		
		// Update the radiobutton appearance
		if (widget instanceof RadioButtonField) {
			((RadioButtonField)widget).updateMode();
		}
		
		return widget;
	}

	@Override
	protected void readProperties(PdfDictionary dict, PageResources pageResources, NamedDestinations destinations, double yPageHeight) throws PDFException {
		// 0 none, 1 invert (default), 2 outline, 3 push, 4 toggle
		int h = 1;
		// Letters match case-insensitively; an unknown H letter leaves the default 1 (invert).
		PdfObject hObj = dict.getResolved("H");
		if (hObj != null) {
			String str = hObj.getText();
			if("I".equalsIgnoreCase(str)) {
				h = 1;
			} else if("O".equalsIgnoreCase(str)) {
				h = 2;
			} else if("P".equalsIgnoreCase(str)) {
				h = 3;
			} else if("T".equalsIgnoreCase(str)) {
				h = 4;
			} else if("N".equalsIgnoreCase(str)) {
				h = 0;
			}
		}
		highlightMode = h;


		// May give -1 when the widget has no Q, and then the field's alignment applies.
		quadding = FormField.readAlignment(dict);
		

		PdfDictionary mk = (PdfDictionary) dict.getResolvedExact("MK");
		if (mk != null) {
			// A border color alone implies a 1-point border; a positive BS W value read below
			// replaces it.
			Color bc = CommentExport.toColor((PdfArray) mk.getResolvedExact("BC"));
			if (bc != null) {
				borderColor = bc;
				borderWidth = 1;
			}

			Color bg = CommentExport.toColor((PdfArray) mk.getResolvedExact("BG"));
			if (bg != null) {
				backgroundColor = bg;
			}

			if (mk.getResolvedExact("CA") != null) {
				caption = ((PdfString) mk.getResolvedExact("CA")).getText();
			}
			
			if (mk.getResolvedExact("R") != null) {
				rotation = ((PdfInteger) mk.getResolvedExact("R")).getIntValue();
			}
		}

		PdfDictionary bs = (PdfDictionary) dict.getResolved("BS");
		if (bs != null) {
			// A zero or negative W keeps the width set earlier (0, or 1 from BC).
			if (bs.getResolved("W") != null && StringUtil.toFloat(bs.getResolved("W")) > 0) {
				borderWidth = StringUtil.toFloat(bs.getResolved("W"));
			}

			PdfArray dArray = (PdfArray) bs.getResolved("D");
			// D may hold a nested array as its first element, or plain numbers. In the second case
			// only the first number is kept, so D [3 2] gives the pattern {3}.
			if (dArray != null && dArray.size() > 0) {
				PdfObject obj = dArray.get(0);
				if (obj instanceof PdfArray) {
					PdfArray array = (PdfArray) obj;
					dashPattern = new float[array.size()];
					for (int iDash = 0; iDash < array.size(); iDash++) {
						dashPattern[iDash] = (float) array.get(iDash).getDoubleValue();
					}
				} else {
					dashPattern = new float[1];
					dashPattern[0] = (float) obj.getDoubleValue();
				}
			}
		}

		PdfObject da = dict.getResolved("DA");
		if (da != null) {
			// Prefer the resources of an existing appearance stream that has fonts
			PageResources pdfApResources = null;
			// The fonts of the first appearance form whose resources contain fonts are used, so
			// the DA font name resolves against what that stream already uses. Otherwise the page
			// resources are used.
			if(getAppearance() != null) {
				List apList = getAppearanceForms();
				while(pdfApResources == null && !apList.isEmpty()) {
					FormXObject app = null;
					// Items are removed from the list as they are checked; the list is assumed to
					// be a fresh copy.
					Object appObj = apList.remove(0);
					if(appObj != null && appObj instanceof FormXObject) {
						app = (FormXObject) appObj;
						if(app.getResources().getResources() != null && !app.getResources().getFonts().isEmpty()) {
							pdfApResources = app.getResources();
						}
					}
				}
			}

			if(pdfApResources == null) {
				pdfApResources = pageResources;
			}

			fieldAppearance = new FieldAppearance(dict, pdfApResources, resourceManager, null);

			// Records whether the raw DA text differs from the DA the FieldAppearance reports, so
			// restoreAppearanceString can write the original text back.
			appearanceChanged = !StringUtil.sameText(da.getText(), fieldAppearance.getDefaultAppearance());
		}

		// This runs even without a DA entry; getFieldAppearance then returns the field's
		// appearance.
		textFormat = getFieldAppearance().getAppearance();
		if (textFormat.getSize() == 0) {
			// autoSizeFont already gave textFormat the computed size, so updateFontSize puts that
			// same size into appearanceString.
			autoSizeFont();
			updateFontSize(textFormat.getSize());						
		} else {
			appearanceString = getFieldAppearance().getDefaultAppearance();
		}
	}


	protected void autoSizeFont() {
		// For example, a single-line box 100 points high gives 62, capped to 42; a multiline box
		// 15 points high gives min(12, 9.3) = 9.3.
		float fontSize = (float) (getBounds().getHeight() * FONT_SIZE_RATIO);					
		if (getRotation() % 90 == 0 && getRotation() % 180 != 0) {						
			fontSize = (float) (getBounds().getWidth() * FONT_SIZE_RATIO);
		}
		
		if (field instanceof TextField && ((TextField) field).isMultiline()) {
			fontSize = Math.min(12, fontSize);
		} else {
			fontSize = Math.min(42, fontSize);
		}
		
		textFormat = getFieldAppearance().getAppearance().deriveFont(fontSize);
	}
	
	/**
	 * Override to initialize after a dictionary has been loaded.
	 */
	protected void initAfterLoad() {

	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		// Returns null, so there is no export element for widgets.
		return null;
	}

	public void notifyListener() throws PDFException {
		if (listener == null) {
			// Loading the annotations of the widget's page may set the listener
			PdfObject pageObj = dictionary.getRaw("P");
			if (pageObj instanceof PdfReference) {
				BasePage page = ((PDFDocumentBase) field.getForm().getDocument()).findPageByRef((PdfReference) pageObj);
				if (page != null) {
					page.getAnnotations();
				}
			}
		}
		if (listener != null) {
			listener.visit(this);
		}
	}
	
	public void setListener(WidgetListener listener) {
		this.listener = listener;
	}

	/**
	 * Add the given resources to the appearance stream's Resources dictionary.
	 */
	protected void mergeResources(PdfStream appearance, PdfDictionary resources) throws PDFException {
		// Null resources change nothing. When the stream has no Resources yet, it gets a copy of
		// the given dictionary; otherwise the entries are merged into the existing one.
		if (resources != null) {
			PdfDictionary apResources = (PdfDictionary) appearance.getResolved("Resources");
			if (apResources == null) {
				appearance.putEntry("Resources", resources.copy());
			} else {
				PdfDictionary.merge(apResources, resources);
			}
		}
	}

	/**
	 * Copy the fonts selected by the given operators into the appearance stream's Resources dictionary.
	 */
	protected void copyFontResources(PdfStream appearance, PdfDictionary resources, Vector<ContentOperator> operators)
			throws PDFException {
		// Only fonts named by Tf operators are copied; a name that is not in the source Font
		// dictionary is skipped.
		if (resources != null && resources.getResolved("Font") != null) {
			PdfDictionary sourceFonts = (PdfDictionary) resources.getResolved("Font");
			PdfDictionary apResources = (PdfDictionary) appearance.getResolved("Resources");
			if (apResources == null) {
				apResources = new PdfDictionary();
				appearance.putEntry("Resources", apResources);
			}
			PdfDictionary apFonts = (PdfDictionary) apResources.getResolved("Font");
			if (apFonts == null) {
				apFonts = new PdfDictionary();
				apResources.putEntry("Font", apFonts);
			}
			String unusedName = "";
			for (int i = 0; i < operators.size(); i++) {
				if (operators.get(i) instanceof FontOperator) {
					String fontName = ((FontOperator) operators.get(i)).getFontName();
					PdfObject font = sourceFonts.getRaw(fontName);
					if (font instanceof PdfReference) {
						// A referenced font is shared as it is; an inline font dictionary is first
						// registered as an indirect object and then referenced.
						apFonts.putEntry(fontName, font);
					} else if (font instanceof PdfDictionary) {
						PdfReference fontRef = resources.getOwner().addIndirectObject(font);
						resources.putEntry(fontName, fontRef);
						apFonts.putEntry(fontName, fontRef);
					}
				}
			}
		}
	}

	@Override
	public void updateVisibility(boolean isVisible) {
		//All widgets should be visible, even in forms outside the viewer.
		super.updateVisibility(true);
	}

	
	public void setValue(String val) {
		
	}

	/**
	 * Set the font and size of the field.
	 * 
	 * @param fontSize
	 */
	protected void updateFontSize(float fontSize) {
		FieldAppearance fieldAppearance = getFieldAppearance();
		String da = fieldAppearance.getDefaultAppearance(); // e.g. /Helv 0 Tf 0 g
		// Without a DA, the string holds only the font name and size, with no Tf operator.
		if(da == null) {
			appearanceString = "/" + fieldAppearance.getFontName() + " " + DECIMAL_FORMAT.format(fontSize);
		} else {			
			int namePos = da.indexOf(getFieldAppearance().getFontName());
			int tfIndex = da.indexOf(" Tf");

			// When the DA does not name the current font, the font and size are put in front. For
			// example, with font F2, size 9 and DA "/F1 0 Tf 0 g", the result is "/F2 9.0"
			// followed by the DA from " Tf", giving "/F2 9.0 Tf 0 g".
			if (namePos == -1) {
				//The font name wasn't provided in the given DA string, so use the current one.
				appearanceString = "/" + fieldAppearance.getFontName() + " " + DECIMAL_FORMAT.format(fontSize) +
						(tfIndex == -1 ? " Tf " : "") + da.substring(Math.max(0, tfIndex));
			} else {
				// Keeps what comes before the name and from " Tf" onward, so "/F1 0 Tf 0 g" with
				// size 12.4 becomes "/F1 12.4 Tf 0 g".
				appearanceString = da.substring(0, namePos) + getFieldAppearance().getFontName() + " " +
						DECIMAL_FORMAT.format(fontSize) + da.substring(tfIndex);
			}
		}
		
		//update the regular appearance as well.
		textFormat = textFormat.deriveFont(fontSize);
	}
	
	protected char[] encodeText(String text, FontBase2 fontBase) {
		char[] chars = null;
		// Empty or null text gives an empty array, not null.
		if(text == null || text.length() == 0) {
			chars = new char[0];
		} else {
			// The font encodes the text; when that fails, a TrueType font switches to a plain
			// encoding and the raw characters are used, while any other font returns null.
			byte[] bytes = fontBase.encodeString(text, fontBase.isTrueTypeEngine());
			if(bytes == null) {
				//The font could not encode the text; TrueType fonts switch to a plain encoding
				if (fontBase.isTrueTypeEngine()) {
					fontBase.setEncoding(new PlainFontEncoding((FontEncoding)fontBase.getEncoding()));
					chars = text.toCharArray();
				}
			} else {
				chars = PdfString.toChars(bytes);
			}
		}
		
		return chars;
	}
	
	protected char[] encodeTextWithFont(String text, CharEncoding encoder) {
		char[] chars = null;
		if (text == null || text.length() == 0) {
			chars = new char[0];
		} else {
			// Returns null when the encoder cannot encode the text.
			byte[] bytes = encoder.encode(text, true);
			if (bytes != null) {
				chars = PdfString.toChars(bytes);
			}
		}

		return chars;
	}

	/**
	 * Run the format script if it exists.
	 * 
	 * @param text
	 * @return
	 * @throws PDFException 
	 */
	protected String applyFormatScript(String text) throws PDFException {
		// The action from the field's getCalcAction is run as a format event, only when a
		// JavaScript handler exists and is not inactive. The event's value replaces the text; a
		// null event keeps the text unchanged.
		QJavaScriptHandler js = ((PDFDocumentBase) field.getForm().getDocument()).getJavaScriptHandler();
		JavaScriptAction format = field.getCalcAction();
		if (format != null && js != null && js.getState() != QJavaScriptHandler.State.INACTIVE) {
			Event event = js.runFormatEvent(format, js.getFieldObject(getField()), 0, getField().getName(), Boolean.FALSE, text);
			if (event != null) {
				text = StringUtil.asString(event.jsGet_value());
			}
		}
		return text;
	}

	@Override
	protected void loadActions(PdfDictionary dict, Vector<? super Action2> actionList, NamedDestinations destinations, LayerManager layerManager) throws PDFException {
		ActionUtil.collectActions(dict, actionList, destinations, resourceManager.getCacheStore());
	}

	@Override
	public boolean hasScriptActions() {
		// True when either the widget or its field has script actions.
		if(!super.hasScriptActions() && !field.hasJavaScriptActions()) return false;
		return true;
	}


	public FieldAppearance getFieldAppearance() {
		// The widget's own FieldAppearance takes precedence; otherwise the field's appearance is
		// shared.
		return fieldAppearance != null ? fieldAppearance : field.getAppearance();
	}

	protected void setMKEntry(String entryName, PdfObject value) {
		if (dictionary != null) {
			PdfDictionary mk = null;
			try {
				// An MK dictionary is created on demand; a null value removes the entry. Without a
				// dictionary, nothing is written.
				mk = (PdfDictionary) dictionary.getResolved("MK");
				if (mk == null) {
					mk = new PdfDictionary();
					dictionary.putEntry("MK", mk);
				}
				if (value != null) {
					mk.putEntry(entryName, value);
				} else {
					mk.removeExact(entryName);
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
	}

	protected void setBSEntry(String entryName, PdfObject value) {
		if (dictionary != null) {
			PdfDictionary bs = null;
			
			try {
				// If reading BS fails, bs stays null, and a new empty BS replaces the entry before
				// the value is written.
				bs = (PdfDictionary) dictionary.getResolved("BS");
			} catch (PDFException e) {
				e.printStackTrace();
			}
			if (bs == null) {
				bs = new PdfDictionary();
				dictionary.putEntry("BS", bs);
			}
			if (value != null) {
				bs.putEntry(entryName, value);
			} else {
				bs.removeExact(entryName);
			}
		}
	}
	
	/**
	 * Move the field specific entries from the widget to a new field dictionary
	 * when the widget dictionary is the field dictionary, then attach the widget to the given field.
	 * @param fld
	 */
	public void replaceField(FormField fld) { 
		try {
			// Only when the widget and the field share one dictionary are the field keys moved
			// into a new field dictionary. Errors are printed, and the field may then not be
			// switched.
			if(getDictionary() == field.getDict()) {
				field.replaceFieldDict(moveFieldKeys(new PdfDictionary()));
			}
			setField((AcroFormField) fld);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a value the field still holds back into its dictionary: a text field defers its V
	 * entry until it is flushed. Other fields keep no pending value.
	 */
	public void commitValue() {
		if (getField() instanceof TextField) {
			((TextField) getField()).flushPendingValue();
		}
	}

	/**
	 * Remove the field specific entries from the widget dictionary and put them into the given field dictionary.
	 * @param fieldDict
	 */
	public PdfDictionary moveFieldKeys(PdfDictionary fieldDict) throws PDFException {
		// The pending text value is flushed first, so the V moved below is the current one.
		if(getField() instanceof TextField) {
			((TextField)getField()).flushPendingValue();
		}
		PdfObject objVal;
		PdfDictionary widgetDict = getDictionary();
		// Each field key is removed from the widget and written to fieldDict. A null fieldDict
		// just strips the keys from the widget.
		if ((objVal = widgetDict.getResolved("FT")) != null) {
			widgetDict.remove("FT");
			if(fieldDict != null) fieldDict.putEntry("FT", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("T")) != null) {
			widgetDict.remove("T");
			if(fieldDict != null) fieldDict.putEntry("T", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("Parent")) != null) {
			widgetDict.remove("Parent");
			// Parent is stored as a reference to the parent dictionary, not as the resolved
			// dictionary.
			if(fieldDict != null) fieldDict.putEntry("Parent", ((PdfDictionary)objVal).getReference()); 
		}
		
		if ((objVal =widgetDict.getResolved("TU")) != null) {
			widgetDict.remove("TU");
			if(fieldDict != null) fieldDict.putEntry("TU", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("TM")) != null) {
			widgetDict.remove("TM");
			if(fieldDict != null) fieldDict.putEntry("TM", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("Ff")) != null){
			widgetDict.remove("Ff");
			if(fieldDict != null) fieldDict.putEntry("Ff", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("V")) != null) {
			widgetDict.remove("V");
			if(fieldDict != null) fieldDict.putEntry("V", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("DV")) != null) {
			widgetDict.remove("DV");
			if(fieldDict != null) fieldDict.putEntry("DV", objVal);
		}
		
		// DA is copied but also stays on the widget
		if ((objVal = widgetDict.getResolved("DA")) != null) {
			if(fieldDict != null) fieldDict.putEntry("DA", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("RV")) != null) {
			widgetDict.remove("RV");
			if(fieldDict != null) fieldDict.putEntry("RV", objVal);
		}
		
		// DS is copied but also stays on the widget
		if ((objVal = widgetDict.getResolved("DS")) != null) {
			if(fieldDict != null) fieldDict.putEntry("DS", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("MaxLen")) != null) {
			widgetDict.remove("MaxLen");
			if(fieldDict != null) fieldDict.putEntry("MaxLen", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("Opt")) != null) {
			widgetDict.remove("Opt");
			if(fieldDict != null) fieldDict.putEntry("Opt", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("I")) != null) {
			widgetDict.remove("I");
			if(fieldDict != null) fieldDict.putEntry("I", objVal);
		}
		
		if ((objVal = widgetDict.getResolved("TI")) != null) {
			widgetDict.remove("TI");
			if(fieldDict != null) fieldDict.putEntry("TI", objVal);
		}
		
		//If we have an additional actions dictionary we need to copy only the actions that belong with the field and not the widget.
		if((objVal = widgetDict.getResolved("AA")) != null) {
			// Only format, validate, calculate and keystroke actions belong to the field. Other
			// triggers stay on the widget, and AA leaves the widget only when it ends up empty.
			PdfDictionary aa = (PdfDictionary)objVal;
			PdfDictionary aaCopy = new PdfDictionary();
			boolean mustCopyAA = false;
			if((objVal = aa.getResolved(ActionEventMap.ON_FORMAT)) != null) {
				mustCopyAA = true;
				aa.remove(ActionEventMap.ON_FORMAT);
				((PdfDictionary)objVal).setParser((Parseable)null);
				aaCopy.putEntry(ActionEventMap.ON_FORMAT, objVal);
			}
			if((objVal = aa.getResolved(ActionEventMap.ON_VALIDATE)) != null) {
				mustCopyAA = true;
				aa.remove(ActionEventMap.ON_VALIDATE);
				((PdfDictionary)objVal).setParser((Parseable)null);
				aaCopy.putEntry(ActionEventMap.ON_VALIDATE, objVal);
			}
			if((objVal = aa.getResolved(ActionEventMap.ON_CALCULATE)) != null) {
				mustCopyAA = true;
				aa.remove(ActionEventMap.ON_CALCULATE);
				((PdfDictionary)objVal).setParser((Parseable)null);
				aaCopy.putEntry(ActionEventMap.ON_CALCULATE, objVal);
			}
			if((objVal = aa.getResolved(ActionEventMap.ON_KEYSTROKE)) != null) {
				mustCopyAA = true;
				aa.remove(ActionEventMap.ON_KEYSTROKE);
				((PdfDictionary)objVal).setParser((Parseable)null);
				aaCopy.putEntry(ActionEventMap.ON_KEYSTROKE, objVal);
			}
			// When none of the four triggers is present, the widget's AA is left untouched and the
			// field gets no AA.
			if(mustCopyAA) {			
				if(fieldDict != null) fieldDict.putEntry("AA", aaCopy);
				if(aa.size() == 0) widgetDict.remove("AA");
			}
		}
		return fieldDict;

	}

	/**
	 * Make sure our active appearance stream's font has a reference in the Resources dictionary.
	 */
	protected void refreshAppearance() {
		try {
			// An empty AP is added when none exists, but a font reference is added only when the
			// normal appearance is a single stream, not a state table.
			PdfDictionary ap = (PdfDictionary) getDictionary().getResolved("AP");
			if(ap == null) {
				ap = new PdfDictionary();
				getDictionary().putEntry("AP", ap);
			}
			PdfObject n = ap.getResolved("N");
			if(n != null && n instanceof PdfStream) {
				addDefaultFont((PdfStream) n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Make sure a reference to the font in use exists in the given
	 * appearance stream's Resources dictionary.
	 * @param appearance
	 * @throws PDFException
	 */
	protected void addDefaultFont(PdfStream appearance) throws PDFException {
		PdfDictionary resources = (PdfDictionary) appearance.getResolved("Resources");
		if(resources == null) {
			resources = new PdfDictionary();
			appearance.putEntry("Resources", resources);
		}

		// A new Font dictionary with the single current font replaces any existing Font entry in
		// the resources.
		PdfDictionary fonts = new PdfDictionary();
		// A font with its own dictionary is referenced directly. A vertical or standard font
		// without one gets a font from the form, and that reference is stored on the appearance so
		// the next call takes the first branch. If neither case applies, Font is left empty.
		if(getFieldAppearance().getAppearance().getFontDict() != null) {
			fonts.putEntry(getFieldAppearance().getFontName(), getFieldAppearance().getAppearance().getFontDict());
		} else if(getFieldAppearance().getAppearance().isVerticalText() || FontMappings.getStandardFont(getFieldAppearance().getAppearance().getFontName()) != null) {
			// Without a font dictionary, a vertical font or a standard one (a check box's ZapfDingbats)
			// gets a font added to the form
			StandardFont standFd = FontMappings.getStandardFont(getFieldAppearance().getAppearance().getFontName());

			PdfDictionary fontDict = field.getForm().getOrCreateFont(standFd, true);
			fonts.putEntry(getFieldAppearance().getFontName(), fontDict.getReference());
			getFieldAppearance().getAppearance().setFontDict(fontDict.getReference());
		}
		
		resources.putEntry("Font", fonts);
	}

	@Override
	public PdfAnnotation copyDeep() {
		PdfAnnotation copy = null;
		PdfDictionary fieldDict = (PdfDictionary) field.getDict().cloneObject();
		// With several widgets, the field's entries are put on a clone of this widget's dictionary
		// without Parent, so the copy keeps this widget's own entries. Errors here leave the plain
		// field clone.
		if (getField().getWidgets().size() > 1) {
			// With several widgets, the copy starts from this widget's own dictionary
			try {
				PdfDictionary widgetDict = (PdfDictionary) getDictionary().cloneObject();
				widgetDict.remove("Parent");
				widgetDict.putAllEntries(fieldDict, new Hashtable<PdfObject, PdfReference>());
				fieldDict = widgetDict;
			} catch (Exception e) {
			}
		}
		// The copy must not point to this widget's page, kids or parent, so these entries are
		// removed.
		fieldDict.remove("P");
		fieldDict.remove("Kids");
		// An empty AP makes the copy build its own appearance; its on-state name is copied from
		// this widget below, since the empty AP no longer holds it.
		fieldDict.putEntry("AP", new PdfDictionary());
		fieldDict.remove("Parent");
		AcroForm form = field.getForm();
		String name = getField().getName();
		fieldDict.putEntry("T", new PdfString(name));
		try {
			// The copy is the first widget of a new field of the same kind, with the same name.
			// Check box and radio copies get this widget's state, and a push-button copy is marked
			// as sharing state. Any other widget kind gives null.
			if (this instanceof CheckBoxField) {
				copy = (PdfAnnotation) ListField.createCheckBox(form, field.getParent(), fieldDict, name, null, 0.0, 0).getWidgets().get(0);
				((CheckBoxField) copy).setState(((CheckBoxField) this).getState());
			} else if (this instanceof PushButtonWidget) {
				PushButton button = PushButton.createPushButton(form, field.getParent(), fieldDict, name, null, 0.0, 0);
				((FieldWidget) button.getWidgets().get(0)).setSharedState(true);
				copy = (PdfAnnotation) button.getWidgets().get(0);
			} else if (this instanceof RadioButtonField) {
				copy = (PdfAnnotation) RadioButtonGroup.createRadioGroup(form, field.getParent(), fieldDict, name, null, 0.0, 0).getWidgets().get(0);
				((RadioButtonField) copy).setSharedState(((RadioButtonField) this).isSharedState());
				((RadioButtonField) copy).setState(((RadioButtonField) this).getState());
			} else if (this instanceof ComboBoxAnnotation) {
				copy = (PdfAnnotation) CheckField.createComboBox(form, field.getParent(), fieldDict, name, null, 0.0, 0).getWidgets().get(0);
			} else if (this instanceof ListBoxWidget) {
				copy = (PdfAnnotation) RadioField.createListBox(form, field.getParent(), fieldDict, name, null, 0.0, 0).getWidgets().get(0);
			} else if (this instanceof TextFieldWidget) {
				copy = (PdfAnnotation) com.solvalio.pdf.form.field.TextFieldWidget.createField(form, field.getParent(), fieldDict, name, null, 0.0, 0).getWidgets().get(0);
			} else if (this instanceof SignatureField) {
				copy = (PdfAnnotation) com.solvalio.pdf.form.field.SignatureWidget.create(form, field.getParent(), fieldDict, name, null, 0.0, 0).getWidgets().get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (copy != null) {
			// The copy writes its own action dictionaries instead of sharing the source's.
			if (copy.actions != null) {
				copy.actions.setDirty(true);
			}
			if (copy.additionalActions != null) {
				copy.additionalActions.setModified(true);
			}
			// The copy gets its own rectangle, so moving one widget does not move the other.
			if (bounds != null) {
				copy.setBounds((Rectangle2D) bounds.clone());
			} else {
				copy.setBounds(bounds);
			}
		}
		return copy;
	}

	@Override
	public void setContents(String contents) {
		
	}

	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return typeChoices;
	}

	@Override
	public String toString() {
		// Requires a field; the name comes from the field, not from the widget.
		return getField().getName();
	}

	@Override
	protected boolean isAdditionalActionsAllowed() {
		// Not allowed only when the widget shares the field dictionary and the field has an alternate name
		return (getDictionary() != field.getDict() || getField().getAlternateName() == null || getField().getAlternateName().isEmpty());
	}
	
    public QJavaScriptHandler getJavaScriptHandler() {
    	// Assumes the form's document is a PDFDocumentBase.
    	return ((PDFDocumentBase) field.getForm().getDocument()).getJavaScriptHandler();
    }
    
	@Override
	public void generateAppearance() throws PDFException {

	}
	
	public void generateBaseAppearance() throws PDFException {
		// Runs the base annotation's appearance generation, which this class's own
		// generateAppearance leaves out.
		super.generateAppearance();
	}

	@Override
	public boolean isShowable() {
		return false;
	}

	protected void restoreAppearanceString() {
		// Restore the original Default Appearance String
		if (appearanceChanged) {
			// The original DA comes back only if the loaded DA differed and no later setter
			// cleared the flag.
			getDictionary().putEntry("DA", new PdfString(getFieldAppearance().getDefaultAppearance()));
		}		
	}

	
	public Attributes2 describe() throws PDFException {
		Attributes2 attrs = new Attributes2("widget");
		
		PdfArray rectArray = (PdfArray) dictionary.getResolved("Rect");
		// The four Rect values are written in array order as left, top, right, bottom; a Rect with
		// fewer than four entries fails here.
		String strLeft = CommentExport.DECIMAL_FORMAT.format(rectArray.get(0).getDoubleValue());
		String strTop = CommentExport.DECIMAL_FORMAT.format(rectArray.get(1).getDoubleValue());
		String strRight = CommentExport.DECIMAL_FORMAT.format(rectArray.get(2).getDoubleValue());
		String strBottom = CommentExport.DECIMAL_FORMAT.format(rectArray.get(3).getDoubleValue());
		
		attrs.setAttribute("rect", strLeft + "," + strTop + "," + strRight + "," + strBottom);
		
		int pageIndex = findPageIndex();
		if(pageIndex >= 0) {
			// The page number is 1-based; when the widget is not found on any page, the attribute
			// is left out.
			attrs.setAttribute("page", pageIndex + 1);
		}
		attrs.setAttribute("name", getName());
		attrs.setAttribute("rotation", getRotation());
	
		return attrs;
	}

	private int findPageIndex() throws PDFException {
		PDFDocumentBase doc = (PDFDocumentBase) ((FormField)getField()).getForm().getDocument();
		// Loads the annotations of every page until one has the same object and generation numbers
		// as this widget; the cost grows with pages times annotations, and -1 means no match.
		for (int pageIndex = 0; pageIndex < doc.getPageCount(); ++pageIndex) {
			BasePage page = ((BasePage) doc.getIPage(pageIndex));
			List anns = page.getAnnotations();
			for(int annIndex = 0; annIndex < anns.size(); ++annIndex) {				
				PdfReference ref = ((PdfAnnotation) anns.get(annIndex)).getDictionary().getReference();
				if(ref.getObjectNumber() == getObjectNumber() && ref.getGenerationNumber() == getGenerationNumber()) {
					return pageIndex;
				}
			}
		}
		return -1;
	}

	/**
	 * Whether this button widget shares its state with the field's other widgets; copyDeep sets
	 * it on the copies it makes. The flag lives with the widget object only.
	 */
	private boolean sharedState;

	public void setSharedState(boolean sharedState) {
		this.sharedState = sharedState;
	}

	public boolean isSharedState() {
		return sharedState;
	}
}
