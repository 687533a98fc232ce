/*
 * Keeps a text field's state: its plain value, an XFA rich-text value, the text flags, its maximum
 * length and the date or picture formats read from its XFA template node. Values come in through
 * updateChildDict and mergeDictionary when the field dictionary is read, and through the setters,
 * calculation results and XFA import. All of these go through applyValue, which runs keystroke and
 * validate scripts, writes V/RV into the dictionary, pushes the value into the bound XFA data node
 * and notifies listeners. A dictionary entry derived during loading is held in pendingValue until
 * flushPendingValue writes it, and applyValue always flushes it first. Layout getters (insets,
 * line height, vertical alignment) read the same XFA template node.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.font.embed.PdfDocEncoding;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.javascript.QJSUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.annotation.XfaConverter;
import com.solvalio.pdf.action.TextFieldEditor;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * AcroForm TextField defines a text input data entry field
 * 
 */
public class TextFieldWidget extends FormField implements TextField {
	/**
	 * Indicates the current value of the text field
	 */
	private String value;
	/**
	 * XFA rich-text form of the value; only kept in step with value while the rich-text flag is
	 * set, otherwise it is empty or null.
	 */
	private String richValue;
	
	/**
	 * Default style for rich text
	 */
	public static String DEFAULT_STYLE = "font-family:Helvetica; font-size:12pt; font-weight:normal; font-style:normal; color:#000000; text-align:left; text-valign:top";
	/**
	 * Built lazily by getStyle, or taken from the field's DS entry in updateChildDict, and then
	 * reused for every later wrap of plain text into rich text.
	 */
	private String cachedStyle;

	/**
	 * Indicates the maximum number of characters this field can contain
	 */
	private int maxLength;
	
	/**
	 * Renderer used for barcode fields
	 */
	private TextPainter barcodeRenderer;

	/**
	 * Contains the listeners to be notified when text of this field is changed
	 */
	private Vector<FieldListener> fieldListeners;
	
	/**
	 * Date formats built in onActionHandler from the template's format/validate/bind/ui pictures
	 * and from the bind picture; they stay null unless the UI node has a dateTimeEdit child.
	 */
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat bindDateFormat;
	private SimpleDateFormat keystrokeFormat;
	/**
	 * Created only when the template has a format child and no date format was built, so a field
	 * has at most one of the two.
	 */
	private TextMaskFormatter pictureFormat;
	
	public static final String FIELD_TYPE_TEXT = "Tx";
	public static final String TEXT_FIELD = "TextField";
	public static final String BARCODE = "Barcode";
	
	/**
	 * One dictionary entry deferred during loading, stored as {key name, PdfString}, with the key
	 * being "V" or "RV"; flushPendingValue writes it and clears it.
	 */
	private Object[] pendingValue = null;

	public TextFieldWidget(AcroForm acroForm, FormField parent, PdfDictionary fieldDict, PageResources res, int x, int y, NamedDestinations namedDests) throws PDFException {
		super(acroForm, parent, fieldDict, res, x, y, namedDests);

		// If value is still null after the superclass constructor returns, both values start as
		// empty strings so later comparisons and wrapping have text to work with.
		if (value == null) {
			value = "";
			richValue = "";
		}
	}

	public TextPainter getBarcodeRenderer() {
		return barcodeRenderer;
	}
	
	@Override
	public String getFieldType() {
		return FIELD_TYPE_TEXT;
	}

	@Override
	public String getValue() {
		return value;
	}
	
	@Override
	public String getRichValue() {
		// Non-rich fields report no rich value at all, even though richValue may hold an empty
		// string.
		return isRichText() ? richValue : null;
	}
	
	/**
	 * Returns the representation that matches the rich-text flag; the dictionary writers, XML
	 * export and listeners all use this.
	 */
	public String getCurrentValue() {
		return isRichText() ? richValue : value;
	}
	
	/**
	 * Builds a CSS-like style once from the appearance font, fill colour and alignment. For
	 * example, a bold 10pt Helvetica in red, centred, gives
	 * "font-family:Helvetica;font-size:10.0;font-weight:bold;color:#FF0000;text-align:center".
	 * Black and left alignment are omitted. Without an appearance, DEFAULT_STYLE is used.
	 */
	public String getStyle() {
		if (cachedStyle == null) {
			FieldAppearance fappr = getAppearance();
			if (fappr == null) {
				cachedStyle = DEFAULT_STYLE;
			} else {
				cachedStyle="";
				if (fappr.getAppearance() != null) {
					FontBase2 f = fappr.getAppearance();							
					cachedStyle += String.format("font-family:%s", f.getDisplayName());
					cachedStyle += String.format(";font-size:%.1f", f.getSize());
					// Bit 1 of the style flags marks bold and bit 2 marks italic; both can be set
					// together.
					int styleFlags = f.getStyleFlags();
					// bold
					if ((styleFlags & 1) != 0) {
						cachedStyle += ";font-weight:bold";
					}
					// italic
					if ((styleFlags & 2) != 0) {
						cachedStyle += ";font-style:italic";
					}
				}
				
				Color clr = (Color)fappr.getFillColor();
				if (!clr.equals(Color.BLACK)) {
					cachedStyle += String.format(";color:#%02X%02X%02X",  clr.getRed(), clr.getGreen(), clr.getBlue());
				}
				
				// 1 = centered, 2 = right aligned
				if (getAlignment() == 1) {
					cachedStyle += ";text-align:center";
				} else if (getAlignment() == 2) {
					cachedStyle += ";text-align:right";
				}
			}
		}
		
		return cachedStyle;
	}
	
	@Override
	protected void appendValueXml(StringBuffer xml, boolean bUseDefault) throws UnsupportedEncodingException {
		// hasValue is true when the value is empty, so an empty field contributes nothing unless
		// defaults are requested. When it does, it writes an empty value.
		if (!bUseDefault && hasValue()) {
			return;
		}
		
		// Produces a URL-encoded pair, e.g. full name "Name" with value "a b" gives "Name=a+b".
		String val = hasValue() ? "" : getCurrentValue();
		xml.append(URLEncoder.encode(getFullName(), "UTF-8") + "=" + URLEncoder.encode(val, "UTF-8"));
	}
	
	/**
	 * Reads para/lineHeight from the template and converts it to points by dividing by 25.4 and
	 * multiplying by 72, so a parsed 25.4 becomes 72. Falls back to def when there is no template
	 * node, para child or attribute.
	 */
	public double getLineHeight(double def) {
		if (jsDict != null) {
    		Attributes2 paraAttrs = jsDict.getChild("para");
    		if (paraAttrs != null) {
    			String lineHeight = paraAttrs.getAttr("lineHeight");
    			if (lineHeight != null) {
    				return (LengthParser.parseLength(lineHeight) / 25.4) * 72;
    			}
    		} 
		}
		return def;
	}
	
	/**
	 * Uses the same lookup as getLineHeight, so a true result means getLineHeight will not return
	 * its default.
	 */
	public boolean hasLineHeight() {
		if (jsDict != null) {
    		Attributes2 paraAttrs = jsDict.getChild("para");
    		if (paraAttrs != null) {
    			String lineHeight = paraAttrs.getAttr("lineHeight");
    			if (lineHeight != null) {
    				return true;
    			}
    		} 
		}
		return false;
	}
	
	/**
	 * Once a template node exists, def is ignored: a missing para or vAlign, or any value other
	 * than middle or bottom, yields TOP.
	 */
	public int getVerticalAlignment(int def) {		
		if (jsDict != null) {
    		Attributes2 paraAttrs = jsDict.getChild("para");
    		if (paraAttrs != null) {
    			String vAlign = paraAttrs.getAttr("vAlign");
    			if (vAlign != null) {
    				if (vAlign.equalsIgnoreCase("middle")) {
    					return SwingConstants.CENTER;
    				} else if (vAlign.equalsIgnoreCase("bottom")) {
    					return SwingConstants.BOTTOM;
    				}
    			}
    		}
    		return SwingConstants.TOP;
		}
		return def;
	}

	/**
	 * Checks names in array order and returns the first child found, so the order of UI_TYPES
	 * decides which UI element wins when several are present.
	 */
	private Attributes2 findFirstChild(Attributes2 attrs, String[] children) {
		for (int i = 0; i < children.length; i++) {
			Attributes2 child = attrs.getChild(children[i]);
			if (child != null) {
				return child;
			}
		}
		return null;
	}
	
	private static final String[] UI_TYPES = new String[] {
		"textEdit", "numericEdit", "dateTimeEdit", "passwordEdit", "barcode",  
		"button", "checkButton", "choiceList", "defaultUi", "imageEdit", "signature"
		};
	
	/**
	 * Returns the concrete UI element (textEdit, barcode, ...) under the template's ui child, or
	 * null when there is no template or none of the listed children.
	 */
	private Attributes2 getUiNode() {
		if (jsDict != null) {
			Attributes2 uiAttrs = jsDict.getChild("ui");
			if (uiAttrs != null) {
				return findFirstChild(uiAttrs, UI_TYPES);
			}
		}
		
		return null;
	}
		
	/**
	 * Resolves one inset in points. An explicit margin attribute wins. Otherwise the border
	 * decides: a hidden border gives 0; else twice the chosen edge thickness. Without a UI
	 * element, def is returned. With a UI element but no margin, or no border, the result is 0.
	 * edgeNumber picks the edge in top, right, bottom, left order.
	 */
	private double computeInset(double def, String insetName, int edgeNumber) {
		Attributes2 ui = getUiNode();
		if (ui != null) {
			Attributes2 margin = ui.getChild("margin");
			if (margin != null) {
				String insetStr = margin.getAttr(insetName);
				if (insetStr != null) {
					return (LengthParser.parseLength(insetStr) / 25.4) * 72;
				} else {
					Attributes2 border = ui.getChild("border");
					if (border != null) {
						// A hidden border contributes no inset on any side.
						if (StringUtil.equalObjects((Object) border.getAttr("presence"), (Object) "hidden")) {
							return 0;
						}
						
						// Thickness used when the border has no edge children; like the parsed
						// thickness, it is converted with the 72/25.4 factor below.
						double edge = 0.17638888888888888888888888888889;
						
						Vector edges = border.getChildList("edge");
						if (edges != null && edges.size() > 0) {
							Attributes2 edgeAttrs = null;
							// When fewer edges are listed than the requested index, the last one
							// is reused, so a single edge element applies to all four sides.
							if (edgeNumber <edges.size()) {
								edgeAttrs = (Attributes2) edges.get(edgeNumber);
							} else {
								edgeAttrs = (Attributes2) edges.get(edges.size() - 1);
							}
							
							if (StringUtil.equalObjects((Object) edgeAttrs.getAttr("presence"), (Object) "hidden")) {
								return 0;
							}
							
							// A missing thickness defaults to "0.5pt" and a missing stroke to
							// solid.
							String thickness = edgeAttrs.getAttrOr("thickness", "0.5pt");
							String stroke = edgeAttrs.getAttrOr("stroke", "solid");
							edge = LengthParser.parseLength(thickness);
							// Three-dimensional strokes are counted as double thickness.
							if (stroke.equalsIgnoreCase("embossed") || stroke.equalsIgnoreCase("etched") || stroke.equalsIgnoreCase("lowered") || stroke.equalsIgnoreCase("raised")) {
								edge *= 2.0;
							}
						}
						// The edge is counted twice, once for the border itself and once as a gap,
						// e.g. a parsed thickness of 1 gives 2 × 72 / 25.4 ≈ 5.67 points.
						return 2 * (edge / 25.4) * 72;
					}
				}
			}
		
			return 0;
		}
		
		return def;
	}
	
	/**
	 * The four inset getters pass their XFA attribute name and edge index (top 0, right 1, bottom
	 * 2, left 3) to computeInset.
	 */
	public double getLeftInset(double def) {
		return computeInset(def, "leftInset", 3);
	}
	
	public double getRightInset(double def) {
		return computeInset(def, "rightInset", 1);
	}
	
	public double getBottomInset(double def) {
		return computeInset(def, "bottomInset", 2);
	}
	
	public double getTopInset(double def) {
		return computeInset(def, "topInset", 0);
	}
	
	/**
	 * @return true if the field's value is null or empty
	 */
	@Override
	protected boolean hasValue() {
		// Used across the class as the emptiness test: true for null or "".
		return StringUtil.isNullOrEmpty((Object) getValue());
	}

	@Override
	public boolean isMultiline() {
		// Bit 13 of the AcroForm field flags (mask 0x1000); the other flag accessors below test
		// and set their own single bits in the same way.
		return (getFlags() & 0x1000) > 0;
	}

	public void setMultiline(boolean multiline) {
		if (multiline) {
			setFlags(getFlags() | 0x1000);
		} else {
			setFlags(getFlags() & ~0x1000);
		}
	}

	public boolean isPassword() {
		return (getFlags() & 0x2000) > 0;
	}

	/**
	 * Turning password on removes any stored V and a pending V entry, and drops every widget's AP
	 * stream, so the secret text is not kept in the file. Both directions invalidate widget
	 * appearances so they repaint with or without masking.
	 */
	public void setPassword(boolean password) {
		if (password) {
			setFlags(getFlags() | 0x2000);
			if (dict != null) {
				dict.removeIgnoreCase("V");
				// Only a pending plain value is dropped; a pending RV entry stays.
				if (pendingValue != null && pendingValue[0] == "V") {
					pendingValue = null;
				}
			}
		} else {
			setFlags(getFlags() & ~0x2000);
		}
		
		// Invalidate the appearance if we turn password on or off.
		for (int i = 0; i < getWidgets().size(); i++) {
			((FieldWidget)getWidgets().get(i)).invalidateAppearance();
			
			if (password) {
				PdfDictionary widgetDict = ((FieldWidget)getWidgets().get(i)).getDictionary();
				if (widgetDict != null) {
					widgetDict.removeIgnoreCase("AP");
				}
			}
		}
	}

	public boolean isComb() {
		return (getFlags() & 0x1000000) > 0;
	}

	public void setComb(boolean comb) {
		if (comb) {
			setFlags(getFlags() | 0x1000000);
		} else {
			setFlags(getFlags() & ~0x1000000);
		}
	}

	public boolean isDoNotScroll() {
		return (getFlags() & 0x800000) > 0;
	}

	/**
	 * Scrolling behaviour changes how editors lay out text, so listeners are told even though the
	 * value is unchanged.
	 */
	public void setDoNotScroll(boolean doNotScroll) {
		if (doNotScroll) {
			setFlags(getFlags() | 0x800000);
		} else {
			setFlags(getFlags() & ~0x800000);
		}

		// Update the listeners
		notifyListeners();
	}

	public boolean isDoNotSpellCheck() {
		return (getFlags() & 0x400000) > 0;
	}

	public void setDoNotSpellCheck(boolean doNotSpellCheck) {
		if (doNotSpellCheck) {
			setFlags(getFlags() | 0x400000);
		} else {
			setFlags(getFlags() & ~0x400000);
		}
	}

	public boolean isFileSelect() {
		return (getFlags() & 0x100000) > 0;
	}

	public void setFileSelect(boolean fileSelect) {
		if (fileSelect) {
			setFlags(getFlags() | 0x100000);
		} else {
			setFlags(getFlags() & ~0x100000);
		}
	}

	@Override
	public boolean isRichText() {
		return (getFlags() & 0x2000000) > 0;
	}
	
	/**
	 * Besides flipping the flag, this keeps the two values consistent: enabling wraps the plain
	 * value in XFA using getStyle when no rich value exists, and disabling clears the rich value,
	 * the dictionary's RV and a pending RV entry. Components are then rebuilt.
	 */
	public void setRichText(boolean richText) { 
		if (richText) {
			setFlags(getFlags() | 0x2000000);
		} else {
			setFlags(getFlags() & ~0x2000000);			
		}
		
		// create/update rich text and plain text, 
		// also ensure we remove rich text 
		if (isRichText() && richValue == null) {
			richValue = XfaConverter.wrapTextAsXfa(value, getStyle());
		} else if (!isRichText()) {
			richValue = "";
		
			dict.removeIgnoreCase("RV");
			if (pendingValue != null && pendingValue[0] == "RV") {
				pendingValue = null;
			}
		}

		refreshComponents(true);
	}
	
	/**
	 * Before the superclass merges an incoming dictionary into a rich-text field, a missing RV is
	 * synthesized from V, keeping markup that already looks like XFA and wrapping plain text
	 * otherwise.
	 */
	@Override
	protected void mergeDictionary(PdfDictionary fieldDict) throws PDFException {
		if (isRichText() && fieldDict.getRaw("RV") == null && fieldDict.getRaw("V") != null) {
			PdfObject pdfRv = fieldDict.getResolved("V");
			String rv = XfaConverter.looksLikeXfa(pdfRv.getText()) ? pdfRv.getText() : XfaConverter.wrapTextAsXfa(pdfRv.getText(), getStyle());
			fieldDict.putEntry("RV", new PdfString(rv));
		}
		
		super.mergeDictionary(fieldDict);
	}

	/**
	 * Updates the field from the given dictionary.
	 * 
	 * @param fieldDict
	 * @throws PDFException 
	 */
	@Override
	protected void updateChildDict(FormField parent, PdfDictionary fieldDict) throws PDFException {
		
		// Loads the value from V, the style from DS, the default from DV and the limit from
		// MaxLen. For rich-text fields, RV wins over V and the other entry is derived and kept
		// pending. Finally it refreshes the keystroke date format.
		if (fieldDict != null) {
			PdfObject pdfValue = fieldDict.getResolved("V");
			if (pdfValue != null) {
				value = pdfValue.getText();
			}
			
			PdfObject pdfStyle = fieldDict.getResolved("DS");
			if (pdfStyle != null) {
				cachedStyle = pdfStyle.getText();
			}
			
			if (isRichText()) {
				PdfObject pdfRv = fieldDict.getResolved("RV");
				if (pdfRv != null) {
					richValue = XfaConverter.looksLikeXfa(pdfRv.getText()) ? pdfRv.getText() : XfaConverter.wrapTextAsXfa(pdfRv.getText(), getStyle());
					value = XfaConverter.looksLikeXfa(richValue) ? XfaConverter.xfaToFlat(richValue) : richValue;
					// V is rebuilt from the flattened RV but not written yet; flushPendingValue
					// stores it.
					pendingValue = new Object[] {"V", new PdfString(value)};
				} else if (value != null) {
					richValue = XfaConverter.wrapTextAsXfa(value, getStyle());
					// Only V was present, so RV is wrapped from it and deferred in the same way.
					pendingValue = new Object[] {"RV", new PdfString(richValue)};
				}
			}
			
			// Whatever the flag, a non-empty rich value is always held in XFA form, so plain text
			// left in it is wrapped.
			if (!StringUtil.isNullOrEmpty((Object) richValue) && !XfaConverter.looksLikeXfa(richValue)) {
				richValue = XfaConverter.wrapTextAsXfa(richValue, getStyle());
			}
			
			PdfObject dv = fieldDict.getResolved("DV");
			if (dv != null) {
				defaultValue = dv.getText();
			}
			
			PdfObject maxLen = fieldDict.getResolved("MaxLen");
			if (maxLen != null) {
				maxLength = StringUtil.toInt(maxLen);
			}
			
		}
		
		updateDateFormat();
	}
	
	/**
	 * Derives keystrokeFormat from an AFDate_Keystroke format script, unless its picture mentions
	 * hours (h or H), in which case, or when there is no such script, the format is null.
	 */
	private void updateDateFormat() {
		SimpleDateFormat format = null;
		
		JavaScriptAction jsAction = getFormatAction();
		if (jsAction != null) {
			try {
				String script = jsAction.getScript();				
				if (script.indexOf("AFDate_Keystroke") != -1) {
					String picture = extractFormatArgument(script);
					if (picture.indexOf("h") == -1 && extractFormatArgument(script).indexOf("H") == -1) {
						// Converts the picture into a SimpleDateFormat pattern: "mm/dd/yyyy"
						// becomes "MM/dd/yyyy", and a "t" becomes the AM/PM letter "a".
						String pattern = picture.replace("m", "M").replace("t", "a");
						format = new SimpleDateFormat(pattern);
					}
				}
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
		this.keystrokeFormat = format;
	}

	/**
	 * Takes the text between the first "(" and the first ")", skipping one more character at each
	 * end when the script contains a quote. For AFDate_KeystrokeEx("mm/dd/yyyy") this yields
	 * mm/dd/yyyy.
	 */
	private String extractFormatArgument(String script) {
		int start = script.indexOf("("), finish = script.indexOf(")");
		if (script.indexOf("\"") > -1) {
			start++;
			finish--;
		}
		
		return script.substring(start + 1, finish);
	}
	
	/**
	 * Public setter: no component deactivation, but widgets are refreshed even when the value is
	 * unchanged, and field actions run.
	 */
	public void setValue(String value) throws PDFException {
		applyValue(value, false, true, true);
	}
	
	/**
	 * Writes the deferred V or RV entry into the field dictionary; calling it twice has no further
	 * effect because the slot is cleared.
	 */
	public void flushPendingValue() {
		if (pendingValue != null) {
			getDict().putEntry((String)pendingValue[0], (PdfString)pendingValue[1]);
			pendingValue = null;
		}
	}
	
	/**
	 * Central value path. clearComponentState deactivates editor components, notify runs the
	 * document's field actions, and refresh forces a widget refresh when nothing changed. An
	 * unchanged value only re-syncs widgets and the dictionary; a changed one passes the fill
	 * permission check and the scripts before it is stored.
	 */
	private void applyValue(String value, boolean clearComponentState, boolean notify, boolean refresh) throws PDFException {
		// Flushed first so that the V/RV comparisons below see every entry derived at load time.
		flushPendingValue();
		
		// when the value is unchanged, only sync the widgets and the dictionary
		boolean isUnchanged = XfaConverter.looksLikeXfa(value) ? StringUtil.equalsText(value, getCurrentValue()) : StringUtil.equalsText(value, getValue());
		// XFA input is compared with the current (rich) value and plain input with the plain
		// value, so the same text in either form counts as unchanged.
		if (isUnchanged) {
			if (clearComponentState) {
				for (int i = 0; i < widgets.size(); i++) {
					FieldWidget wgt = (FieldWidget) widgets.get(i);
					if (wgt.getComponent() != null) {
						((WidgetComponent) wgt.getComponent()).deactivate();
					}
				}
			}
			
			if (refresh) {
				refreshWidgets();
			}
			
			if (isRichText()) {
				String newRv = XfaConverter.looksLikeXfa(value) ? value : XfaConverter.compactSpaceRuns(XfaConverter.wrapTextAsXfa(value, getStyle()));
				// The dictionary is rewritten only when its RV differs from the expected markup;
				// password fields never get V or RV written.
				if (dict != null && !isPassword() && !StringUtil.equalNullable((Object) newRv,  (Object) (dict.getResolved("RV") == null ? null : dict.getResolved("RV").getText()))) {
					String plainText = XfaConverter.looksLikeXfa(value) ? XfaConverter.xfaToFlat(value) : value;
					if (plainText == null) {
						newRv = null;
					}
					
					if (plainText != null) {
						dict.putEntry("RV", new PdfString(newRv));
						dict.putEntry("V", new PdfString(plainText));
					} else {
						dict.removeIgnoreCase("RV");
						dict.removeIgnoreCase("V");
					}
				}
			} else {
				// Plain fields drop any RV and store or remove V so the dictionary matches the
				// value.
				if (dict != null && !isPassword() && !StringUtil.equalNullable((Object) value,  (Object) (dict.getResolved("V") == null ? null : dict.getResolved("V").getText()))) {
					dict.removeIgnoreCase("RV");
					if (value != null) {
						dict.putEntry("V", new PdfString(value));
					} else {
						dict.removeIgnoreCase("V");
					}
				}
			}
			
			return;
		}

		// ensure we are allowed to fill form fields
		PermissionChecks.ensureFillFormFields(getForm().getDocument());
		// jsValue starts as the requested value and may be replaced by what the keystroke and
		// validate events return.
		String jsValue = value;
		
		// rich text fields skip the keystroke and validate actions
		if (!isRichText()) {
			// give keystroke a chance to intervene
			Event event = runKeystroke(jsValue);
			if (event != null) {
				jsValue = event.jsGet_value().toString();
			}
			
			// give validate a chance to intervene
			Event validateEvent = runValidate(jsValue);
			if (validateEvent != null) {
				jsValue = validateEvent.jsGet_value().toString();
			}
	
			// do not apply the value if one of the actions was cancelled  
			if ((event != null && !event.jsGet_rc().booleanValue()) || (validateEvent != null && !validateEvent.jsGet_rc().booleanValue())) {
				// When a script sets rc to false, nothing is stored and focus returns to the
				// widget with the rejected text.
				focusWidget(value);
				return;
			}
		}
		
		if (clearComponentState) {
			for (int i = 0; i < widgets.size(); i++) {
				FieldWidget wgt = (FieldWidget) widgets.get(i);
				if (wgt.getComponent() != null) {
					((WidgetComponent) wgt.getComponent()).deactivate();
				}
			}
		}

		// Captured before the update so listeners receive both the old and the new representation.
		String oldValue = getCurrentValue();
		
		if (isRichText()) {
			// For rich text jsValue equals value here, since no scripts ran: XFA input keeps its
			// markup and its flattened text, and plain input is wrapped, with compacted space
			// runs.
			String plainText = XfaConverter.looksLikeXfa(value) ? XfaConverter.xfaToFlat(value) : value;
			if (plainText == null) {
				this.value = null;
				this.richValue = null;
			} else {
				this.value = XfaConverter.looksLikeXfa(jsValue) ? plainText : jsValue;
				this.richValue = XfaConverter.looksLikeXfa(jsValue) ? jsValue : XfaConverter.compactSpaceRuns(XfaConverter.wrapTextAsXfa(jsValue, getStyle()));
			}
		} else {
			this.richValue = null;
			this.value = jsValue;
		}

		// Null clears both entries; password fields keep their value only in memory.
		if (dict != null && !isPassword()) {
			if (isRichText()) {
				if (jsValue != null) {
					dict.putEntry("RV", new PdfString(richValue));
					dict.putEntry("V", new PdfString(this.value));
				} else {
					dict.removeIgnoreCase("RV");
					dict.removeIgnoreCase("V");
				}
			} else {
				dict.removeIgnoreCase("RV");
				if (jsValue != null) {
					dict.putEntry("V", new PdfString(jsValue));
				} else {
					dict.removeIgnoreCase("V");
				}
			}
		}
		// Password values are not pushed into the bound XFA data.
		if (!isPassword()) {
			setJsString(jsCalcDict, this.jsValue);
		}
		refreshWidgets();
		
		// fire field actions if necessary
		if (notify) {
			((PDFDocumentBase)getForm().getDocument()).runFieldActions(this);
		}
		// Listeners fire even when notify is false, which suppresses only the document's field
		// actions.
		notifyListeners(oldValue, getCurrentValue());	
	}
	
	/**
	 * Used by calculation, format and XFA import paths: deactivates editors, runs actions, and
	 * skips the widget refresh when the value is unchanged.
	 */
	@Override
	public void setTextValue(String value) throws PDFException {
		applyValue(value, true, true, false);
	}
	
	/**
	 * Ignored unless the rich-text flag is set.
	 */
	@Override
	public void setRichTextValue(String value) throws PDFException {
		if (isRichText()) {
			applyValue(value, true, true, false);
		}		
	}
	
	/**
	 * Stores the current value into the bound data node, as the attribute named by jsValue when
	 * there is one, or as its text. A global binding makes every appearance in the form refresh.
	 */
	@Override
	protected void setJsString(Attributes2 jsCalcDict, String jsValue) {

		if (jsCalcDict != null) {
			// set the value
			if (jsValue != null) {
				jsCalcDict.setAttr(jsValue, getCurrentValue());
			} else {
				jsCalcDict.setText(getCurrentValue());
			}
			
			if (hasGlobalBinding()) {
				form.refreshAppearances();
			}
		}
	}

	/**
	 * Takes a calculated value from the bound node unless the field has a barcode renderer with
	 * content. A single XFA child is used as raw markup rather than its text.
	 */
	@Override
	protected void applyCalcResult(Attributes2 jsCalcDict, Attributes2 sourceNode) throws PDFException {
		if (jsCalcDict != null && (barcodeRenderer == null || barcodeRenderer.isBlank())) {
			String calcValue = jsCalcDict.getText();
			
			if (jsCalcDict.getValues().size() == 1 && XfaConverter.looksLikeXfa(jsCalcDict.itemAt(0).toString())) {
				calcValue = jsCalcDict.itemAt(0).toString();
			}
			
			if (!StringUtil.equalObjects((Object) value, (Object) calcValue)) {
				setTextValue(calcValue);
			}
		}
	}

	/**
	 * Reads the option named by change from the bound node and applies it when it differs from the
	 * plain value.
	 */
	@Override
	protected void applyFormatResult(Attributes2 jsCalcDict, Attributes2 sourceNode, String change) throws PDFException {
		if (jsCalcDict != null && change != null) {
			String calcValue = jsCalcDict.getOption(change).toString();
			if (XfaConverter.looksLikeXfa(calcValue)) {
				LicenseValidator.devPrint("WARNING - rich text value from XFA import (2).");
			}
			
			if (!StringUtil.equalObjects((Object) value, (Object) calcValue)) {
				setTextValue(calcValue);
			}
		}
	}

	/**
	 * Locates this field's template, data node and data path. From the template's ui child it sets
	 * up a barcode renderer and date formats; a format child without a date format gives a picture
	 * formatter.
	 */
	@Override
	protected void onActionHandler(XfaForm xfaForm) {
		if (xfaForm !=  null) {
        	TemplateNode node = findAction(this, xfaForm);
        	if (node != null) {
        		jsDict = node.getTemplateNode();
        		jsCalcDict = node.getBoundNode();
				jsValue = node.getDataPath();
        	}		
		}
		
		if (jsDict != null) {
			Attributes2 ui = jsDict.getChild("ui");
			if (ui != null) {
				if (ui.getChild("barcode") != null)  {
					try {
						barcodeRenderer =  new BarcodeField(ui.getChild("barcode"));
					} catch (Throwable e) {
						// Any failure while building the barcode renderer, including errors, falls
						// back to the fallback renderer, so isBarcode still reports true.
						barcodeRenderer = new BarcodeFallbackRenderer();
					}
				}
				
				if (ui.getChild("dateTimeEdit") != null) {
					dateFormat = new SimpleDateFormat(DATE_PATTERN);
					bindDateFormat = new SimpleDateFormat(DATE_PATTERN);
					String formatString = getFormatString();
					if (!StringUtil.isNullOrEmpty((Object) formatString)) {
						// A picture containing a time pattern makes parseDatePattern return null,
						// leaving dateFormat null so the picture formatter below is created
						// instead.
						dateFormat = parseDatePattern(dateFormat, formatString);
					}

					String bindString = getPicture(jsDict.getChild("bind"));
					if (!StringUtil.isNullOrEmpty((Object) bindString)) {
						bindDateFormat = parseDatePattern(bindDateFormat, bindString);
					}
				}
			}			

			if (jsDict.getChild("format") != null) {
				if (dateFormat == null) {
					pictureFormat = new TextMaskFormatter(getFormatString());
				}
			}
		}
	}
	
	/**
	 * Tries each "|"-separated alternative in order. Named date styles map directly, and any token
	 * mentioning time gives null. Other tokens are rewritten for SimpleDateFormat; the first that
	 * builds wins, and DATE_PATTERN is used if none does.
	 */
	private SimpleDateFormat parseDatePattern(SimpleDateFormat defaultFormat, String value) {
		StringTokenizer tok = new StringTokenizer(value, "|");
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();

			// Handle simple cases
			if (token.equals("date.short{}")) {
	        	return new SimpleDateFormat("MM/dd/yy");			
			} else if (token.equals("date.medium{}")) {
	        	return defaultFormat;
			} else if (token.equals("date.default{}")) {
	        	return defaultFormat;
			} else if (token.equals("date.long{}")) {
	        	return new SimpleDateFormat("MMMM dd, yyyy");
			} else if (token.equals("date.full{}")) {
	        	return new SimpleDateFormat("EEEE, MMMM dd, yyyy");
			}

			// time patterns are not supported
			if (token.indexOf("time") != -1) {
				return null;
			}
			
			// convert the following for xfa to something Java understands
			token = token.replaceAll("date", "").replaceAll("[{}]", "").replaceAll("Y", "y").replaceAll("D", "d").replaceAll("h.MM", "h.mm").replaceAll("A", "a");
			// For example "date{YYYY-MM-DD}" becomes "yyyy-MM-dd"; an invalid pattern throws, and
			// the loop moves on to the next alternative.
			try {
				return new SimpleDateFormat(token);
			} catch (Throwable t) {				
			}
		}	
		
		return new SimpleDateFormat(DATE_PATTERN);
	}

	public TextMaskFormatter getPictureFormat() {
		return pictureFormat;
	}
	
	/**
	 * Returns the first picture found under format, validate, bind, then ui, or an empty string;
	 * requires jsDict to be set.
	 */
	private String getFormatString() {
    	// check the format pattern in the following order
		String pattern = "";
    	String[] items = new String[] {"format", "validate", "bind", "ui"};
    	for (String item : items) {
    		String lookupPattern = getPicture(jsDict.getChild(item));
    		if (lookupPattern != null) {
    			pattern = lookupPattern;
    			break;
    		}
    	}

    	return pattern;
	}

	private String getPicture(Attributes2 attrs) {
    	if (attrs != null) {
    		Attributes2 picture = attrs.getChild("picture");
    		if (picture != null) {
    			return picture.getText();
    		}
		}
    	
    	return null;
	}
	
	@Override
	protected void refreshValue() throws PDFException {
		// Refresh the value from the new xfa that was set.
		if (jsDict != null && hasValue()) {
			// Only applies when the field is still empty, copying the template's first value item
			// if it differs from the plain value.
			Attributes2 value = jsDict.getChild("value");
			if (value != null && value.count() > 0) {
				String jsValue = value.getItems().get(0).getText();
				if (XfaConverter.looksLikeXfa(jsValue)) {
					LicenseValidator.devPrint("WARNING - rich text value from XFA import (3).");
				}
				
				if (!StringUtil.equalObjects((Object) this.value, (Object) jsValue)) {
					setTextValue(jsValue);
				}
			}
		}
	}
	
	@Override
	public int getMaxLength(){
		return maxLength;
	}
	
	/**
	 * Stores the limit and truncates longer values, e.g. "abcdef" with limit 4 becomes "abcd",
	 * with the rich value rebuilt from the truncated text. A limit of 0 truncates nothing. MaxLen
	 * is always written and listeners are told.
	 */
	@Override
	public void setMaxLength( int maxLength ) {
		this.maxLength = maxLength;
		
		if( value != null && this.maxLength != 0 && value.length() > this.maxLength )  {
			value = value.substring(0, maxLength );
			
			if( isRichText() ) {
				richValue = XfaConverter.wrapTextAsXfa(value, getStyle());
			}
		}	
		
		if( dict != null ){
			dict.putEntry("MaxLen", new PdfNumber2(maxLength));
		}
		
		notifyListeners();
	}

	/**
	 * Adds a child named after the field holding the display text; the selected flag has no effect
	 * for text fields.
	 */
	@Override
	protected void setJsOption(Attributes2 jsCalcDict, boolean selected) {
		Attributes2 option = new Attributes2(getSafeName());
		option.setText(getDisplayValueText());
		jsCalcDict.addChild(option);
	}

	@Override
	protected String describeType() {
		return getDisplayValueText();
	}

	/**
	 * Rich fields export their parsed XFA body under value-richtext, and nothing at all if the
	 * body cannot be parsed; plain fields export the display text under value.
	 */
	@Override
	protected void setJsDict(Attributes2 jsDict) {
		if (isRichText()) {
			Attributes2 jsRichText = new Attributes2("value-richtext");
			Attributes2 body = XfaConverter.parseBodyElement(richValue);
			if (body != null) {
				jsRichText.addChild(body);
				jsDict.addChild(jsRichText);
			}
		} else {
			Attributes2 jsText = new Attributes2("value");
			jsText.setText(getDisplayValueText());
			jsDict.addChild(jsText);
		}
	}

	/**
	 * Imports from an entity with value and/or value-richtext children. When only the rich child
	 * exists, its first item is prefixed with an XML declaration. When both exist, the field's
	 * rich-text flag picks which one is applied.
	 */
	@Override
	protected void loadFieldProps(Attributes2 entity) throws PDFException {
		Attributes2 jsValue = entity.getChild("value");
		Attributes2 jsRichValue = entity.getChild("value-richtext");
		if (jsValue != null && jsRichValue == null) {
			setTextValue(StringUtil.toStringValue((Object) jsValue.getText()));
		} else if (jsValue == null && jsRichValue != null) {
			String jsRichValueText = StringUtil.toStringValue((Object) ("<?xml version=\"1.0\"?>" + jsRichValue.itemAt(0)));
			if (XfaConverter.looksLikeXfa(jsRichValueText)) {
				setTextValue(jsRichValueText);
			} else {
				setTextValue(jsRichValueText);
			}
		} else if (jsValue != null && jsRichValue != null) {
			if (isRichText()) {
				setTextValue(StringUtil.toStringValue((Object) jsRichValue.getText()));
			} else {
				setTextValue(StringUtil.toStringValue((Object) jsValue.getText()));
			}
		}
	}

	private static final String DATE_PATTERN = "MMM d, yyyy";
	
	/**
	 * Writes nothing when the display text is null. Rich fields write /RV with the display text
	 * and /V with the plain value, unless the display text was replaced by the demo text, which
	 * then goes to /V as well.
	 */
	@Override
	protected void writeContent(ContentWriter writer) throws IOException {
		// make sure there is actually a value to write.
		String promptString = getDisplayValueText();
		if (promptString == null) {
			return;
		}
		
		if (isRichText()) {
			writeTextEntry(writer, promptString, "/RV");
		}
		
		writeTextEntry(writer, isRichText() && !StringUtil.equalsText(promptString, "Demo") && !StringUtil.equalsText(promptString, "Demo Version") ? value : promptString, "/V");
	}

	/**
	 * Encodes with PDFDocEncoding when every character fits, otherwise falls back to Java's UTF-16
	 * encoding, which emits a big-endian byte order mark.
	 */
	private void writeTextEntry(ContentWriter writer, String text, String key) throws IOException {
		writer.writeName(key);
        
		byte[] data = PdfDocEncoding.getInstance().encode(text, true);
		if (data == null) {
			data = text.getBytes(Charset.forName("UTF-16"));
		}
		
		writer.write(PdfString.fromBytes(data, true, false));
	}
	
	/**
	 * Restores DV, or clears the value when there is none, without running field actions.
	 */
	@Override
	public void resetAll() throws PDFException {
		super.resetAll();
		
		if (getDefaultValue() != null) {
			applyValue(defaultValue, true, false, false);
		} else {
			applyValue(null, true, false, false);
		}
	}


	@Override
	public String getFieldTypeName() {
		return isBarcode() ? BARCODE : TEXT_FIELD;
	}

	/** 
	 * Alias for hasValue. 
	 * @return true if no value has been applied to this field. 
	 */
	@Override
	public boolean isEmpty(){
		return hasValue();
	}

	/**
	 * Script-facing setter: converts the object with QJSUtil and never runs field actions.
	 */
	@Override
	protected void setValue(Object value) throws PDFException {
		applyValue(QJSUtil.toString(value), true, false, true);
	}
	
	/**
	 * True when a barcode renderer was built from the template or any widget dictionary has a PMD
	 * entry.
	 */
	public boolean isBarcode() {
		// If a renderer is available or if one of the widget dictionaries has a PMD entry
		// then it needs to be considered a barcode type. 
		if (getBarcodeRenderer() == null && !hasBarcodeDictionary()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return true if any widget dictionary contains a PMD entry
	 */
	private boolean hasBarcodeDictionary() {
		// A widget whose lookup throws is skipped after its stack trace is printed, and the
		// remaining widgets are still checked.
		for (int y = 0; y < getWidgets().size(); y++) {
			PdfDictionary fieldDict = ((FieldWidget) getWidgets().get(y)).getDictionary();
			
			try {
			
				if (fieldDict != null && fieldDict.getResolved("PMD") != null) {
					return true;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The listener list is created on first use; the same listener added twice is notified twice.
	 */
	public void addFieldListener(FieldListener fieldListener) {
		if(fieldListeners == null) {
			fieldListeners = new Vector<FieldListener>();
		}
		fieldListeners.add(fieldListener);
	}

	
	/**
	 * Parameterless notification used for flag and limit changes; value changes go through the
	 * old/new overload instead.
	 */
	public void notifyListeners() {

		if (fieldListeners == null ) return;
		
		for (int i = 0; i < fieldListeners.size(); i++) {
			FieldListener listener = fieldListeners.get(i);
			listener.valueChanged();
		}
	}
	
	/**
	 * Builds a new text field. When no dictionary is given, it creates one with a Helvetica 12
	 * black default appearance, placed on the given page.
	 */
	public static TextFieldWidget createField(AcroForm form, FormField parent, PdfDictionary fieldDict, String fieldName,
			Rectangle2D bounds, double rotation, int pageIndex) throws PDFException {

		// Initialize the widget dictionary.
		if (fieldDict == null) {

			fieldDict = new PdfDictionary();
	
			FormField.initWidgetDict(fieldDict, fieldName, FIELD_TYPE_TEXT, bounds, rotation, new PdfDictionary(), pageIndex, "/Helvetica 12 Tf 0 g");
			
			// Ensure we generate a rectangle if no bounds where set.
			if (bounds.getX() == 0 && bounds.getY() == 0 && bounds.getWidth() == 0 && bounds.getHeight() == 0) {
				// An all-zero rectangle is written explicitly so the dictionary always has a Rect.
				fieldDict.putEntry("Rect", PdfConversions.rectangleToPdfArray(bounds));
			}
			// 4194304 is 0x400000, the mask tested by isDoNotSpellCheck, so new fields start with
			// spell checking off.
			fieldDict.putEntry("Ff", new PdfNumber2(4194304));
		}

		// Add the text field.
		TextFieldWidget textFld = new TextFieldWidget(form, parent, fieldDict, form.getResources(), 0, 0, form.getResourceLoader());

		return textFld;
	}

	public SimpleDateFormat getDateFormat() {
		return dateFormat;
	}
	
	public SimpleDateFormat getBindFormat() {
		return bindDateFormat;
	}

	public SimpleDateFormat getKeystrokeFormat() {
		return keystrokeFormat;
	}

	@Override
	public void refresh() {
		super.refresh();
		
		updateDateFormat();
		
		refreshComponents(false);
	}

	/**
	 * Editors are always cleared; view components are reset only when recreate is true, as after a
	 * rich-text flag change.
	 */
	private void refreshComponents(boolean recreate) {
		Vector v = getWidgets();
		for (int y = 0; y < v.size(); y++) {
			
			 JComponent comp = ((WidgetAnnotation)v.get(y)).getComponent();
			 
			 if (comp instanceof TextFieldEditor) {
				 ((TextFieldEditor)comp).clearEditor();
			 } else {
				 if (recreate && comp instanceof com.solvalio.pdf.action.TextFieldWidget) {
					 ((com.solvalio.pdf.action.TextFieldWidget)comp).resetView();
				 }
			 }
		}
		
	}
	
	/**
	 * Pushes the current text into live editors and views without recreating them.
	 */
	public void repaintComponents() {
		Vector v = getWidgets();
		for (int y = 0 ; y < v.size() ; y++) {
			
			 JComponent comp = ((WidgetAnnotation)v.get(y)).getComponent();
			 
			 if (comp instanceof TextFieldEditor) {
				 ((TextFieldEditor)comp).syncText();
			 } else if (comp instanceof com.solvalio.pdf.action.TextFieldWidget) {
				 ((com.solvalio.pdf.action.TextFieldWidget)comp).refreshEditor();
			 }
		}
	}
	
	/**
	 * For demo documents where form filling is allowed, each call on a non-empty value advances
	 * the form's parse-state counter. Once it reaches 5 and the field has no calc action, a value
	 * of 12 or more characters is shown as "Demo Version" and one of 4 to 11 as "Demo", and the
	 * counter resets. Shorter values are returned unchanged and leave the counter as it is.
	 */
	private String getDisplayValueText() {
		String promptString = getCurrentValue();
		
		if (DocumentUtils.isDemoDocument((PDFDocumentBase)getForm().getDocument())) {
			boolean allowFillFormFields = getForm().getDocument().getPDFPermissions().isFillFormFieldsAllowed(true);
			if (!StringUtil.isNullOrEmpty((Object) promptString) && allowFillFormFields) {
				if (getForm().getParseState() >= 5 && getCalcAction() == null) {
					if (promptString.length() >= 12) {
						promptString = "Demo Version";
						getForm().setParseState(0);
					} else if (promptString.length() >= 4) {
						promptString = "Demo";
						getForm().setParseState(0);
					}
				} else {
					getForm().setParseState(getForm().getParseState() + 1);
				}
			}
		}
		
		return promptString;
	}

	/**
	 * Same counter rule as getDisplayValueText, but writes the replacement into the bound XFA data
	 * node and needs one to exist; values shorter than 4 characters leave everything untouched.
	 */
	void applyDemoLimit() {
		String promptString = getCurrentValue();
		
		if (DocumentUtils.isDemoDocument((PDFDocumentBase)getForm().getDocument()) && jsCalcDict != null) {
			boolean allowFillFormFields = getForm().getDocument().getPDFPermissions().isFillFormFieldsAllowed(true);
			if (!StringUtil.isNullOrEmpty((Object) promptString) && allowFillFormFields) {
				if (getForm().getParseState() >= 5 && getCalcAction() == null) {
					if (promptString.length() >= 12) {
						promptString = "Demo Version";
						getForm().setParseState(0);
					} else if (promptString.length() >= 4) {
						promptString = "Demo";
						getForm().setParseState(0);
					} else {
						return;
					}
					
					if (jsValue != null) {
						jsCalcDict.setAttr(jsValue, promptString);
					} else {
						jsCalcDict.setText(promptString);
					}
					
					if (hasGlobalBinding()) {
						form.refreshAppearances();
					}
				} else {
					getForm().setParseState(getForm().getParseState() + 1);
				}
			}
		}
	}
	
	/**
	 * Adds the current value, rich markup for rich-text fields, as a value child of the superclass
	 * XML.
	 */
	@Override
	public Attributes2 toXml() throws PDFException {
		Attributes2 field = super.toXml();
		Attributes2 value = new Attributes2("value");
		value.setText(getCurrentValue());
		field.addChild(value);
		
		return field;
	}

}
