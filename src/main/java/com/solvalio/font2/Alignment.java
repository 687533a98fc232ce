package com.solvalio.font2;

import com.solvalio.office.OfficeException;
import org.docx4j.dml.CTPercentage;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveFixedPercentage;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSchemeColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STSchemeColorVal;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDataBinding;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHexColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHighlightColor;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.bb.runstyles.RunColorHolder;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.TwipsMeasure;
import com.solvalio.ooxml.HslColor;
import com.solvalio.ooxml.adapters.FixedPercentage;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Helper methods for reading OOXML values such as colors, measures, on/off flags and alignments.
 */
public class Alignment {
	
	/**
	 * The sixteen names that parseColorName accepts; any other name becomes black.
	 */
	private static Map<String, Color> colorsByName = new HashMap<String, Color>();
	static 
	{
		colorsByName.put("black", Color.black);
		colorsByName.put("silver", new Color(0xC0C0C0));
		colorsByName.put("gray", Color.gray);
		colorsByName.put("white", Color.white);
		colorsByName.put("maroon", new Color(0x800000));
		colorsByName.put("red", Color.red);
		colorsByName.put("purple", new Color(0x800080));
		colorsByName.put("fuchsia", new Color(0xff00ff));
		colorsByName.put("green", new Color(0x008000));
		colorsByName.put("lime", new Color(0x00ff00));
		colorsByName.put("olive", new Color(0x808000));
		colorsByName.put("yellow", Color.yellow);
		colorsByName.put("navy", new Color(0x000080));
		colorsByName.put("blue", Color.blue);
		colorsByName.put("teal", new Color(0x008080));
		colorsByName.put("aqua", new Color(0x00ffff));
				
	}
	
	/**
	 * The vertical alignment.
	 */
	public enum VerticalAlignment {
		/**
		 * Bottom alignment.
		 */
		BOTTOM, TOP, CENTER, BOTH};
	
    public static interface CursorVisitor {
    	/**
    	 * Allows processing each cursor of the container
    	 * @param cursor the cursor currently visited.
    	 * @throws OfficeException if an error occurs.
    	 */
    	void visit(XmlCursor cursor) throws OfficeException;
    }
       
	/**
	 * Parses the specified Hexadecimal color entry
	 * @param color the hex color.
	 * @return parsed color info.
	 */
	public static RunColorHolder parseHexColor(STHexColor color) {
		Color parsedColor = null;
		boolean bAuto = false;
		try {
			// The hex digits get a "0x" prefix, so "FF0000" decodes to red. If decoding fails, the
			// color stays null, and "auto" in any case sets the auto flag.
			parsedColor = Color.decode("0x" + color.getStringValue());
		} catch (NumberFormatException e) {
			String str = color.getStringValue();
			if (str.toLowerCase().equals("auto")) {
				bAuto = true;
			}
		}
		return new RunColorHolder(parsedColor, bAuto);
	}

	/**
	 * Checks whether the specified on/off element is on.
	 * @param on the on/off element.
	 * @return whether the value is on; true when no value is set.
	 */
	public static boolean isOn(CTOnOff on) {
		// An element without a val attribute means on.
		if (!on.isSetVal())
			return true;
		// Only the values false, off and 0 mean off; any other value, including unknown ones,
		// counts as on.
		return isOn(on.getVal());
	}
	
	/**
	 * Checks whether the specified on/off value is on.
	 * @param e the on/off value.
	 * @return whether the value is on.
	 */
	public static boolean isOn(Object e) {
		if (e instanceof STOnOff) {
			e = ((STOnOff) e).getObjectValue();
		}
		if (e instanceof Boolean) {
			return (Boolean) e;
		}
		String v = String.valueOf(e);
		return !("false".equals(v) || "off".equals(v) || "0".equals(v));
	}
		
	/**
	 * Converts the specified <code>CTVerticalJc</code> to a  <code>VerticalAlignment</code>
	 * element.
	 * @param jc the  <code>CTVerticalJc</code> element
	 * @return <code>VerticalAlignment</code>
	 */
	public static VerticalAlignment toVerticalAlignment(CTVerticalJc jc) {
		int alignment = jc.getVal().intValue();
		switch (alignment) {
		case 3:
			return VerticalAlignment.BOTH;
		case 2:
			return VerticalAlignment.CENTER;
		case 1:
			return VerticalAlignment.TOP;
		case 4:
			return VerticalAlignment.BOTTOM;
		default:
			// Values outside 1 to 4 give null, which callers must handle.
			return null;
		}
	}
	
	/**
	 * Invoke a visitor on the children of the given 
	 * {@link org.apache.xmlbeans.XmlObject}.
	 * @param container the container to visit
	 * @param visitor the cursor visitor
	 * @throws OfficeException if the visitor does.
	 */
	public static void forEachChild(XmlObject container, CursorVisitor visitor) throws OfficeException {
		XmlCursor c = container.newCursor();
		if (c.toFirstChild()) {
			// The visitor gets the iterating cursor itself, so it must leave the cursor on the
			// visited element, or iteration continues from wherever it was moved.
			do {
				visitor.visit(c);
			} while(c.toNextSibling());
		}
	}

	/**
	 * Parses the specified style to a map.
	 * @param style the style to parse.
	 * @return parsed key, value map for the input style.
	 */
	public static Map<String, String> parseStyleMap(String style) {
		Map<String, String> map = new HashMap<String, String>();
		// A key is the text before each colon and its value runs to the next semicolon. The last
		// value may lack a semicolon. "width:10pt;height:5pt" gives {width=10pt, height=5pt}. A
		// later duplicate key wins, and a key with no value ends parsing.
		Pattern propPattern = Pattern.compile("[^:]+:");
		Pattern valuePattern1 = Pattern.compile("[^;]+;");
		Pattern valuePattern2 = Pattern.compile("[^;]+$");
		Matcher matcher = propPattern.matcher(style);
		while (matcher.find()) {
			String key = style.substring(matcher.start(), matcher.end() - 1).trim();
			int valueStart = matcher.end();
			matcher.usePattern(valuePattern1);
			String value;
			if (matcher.find()) {
				value = style.substring(matcher.start(), matcher.end() - 1).trim();
			} else {
				matcher.usePattern(valuePattern2);
				if (matcher.find(valueStart)) {
					value = style.substring(matcher.start(), matcher.end());
				} else {
					break;
				}
			}

			map.put(key, value);
			matcher.usePattern(propPattern);
		}

		return map;
		
	}

	/**
	 * Parses the specified twips value.
	 * @param twips the twips value to parse
	 * @return parsed twips
	 */
	public static Measure parseTwips(String twips) {
		if (twips == null) {
			return TwipsMeasure.ZERO;
		}
		// Only the first number is used, and text before it is ignored. The result is in points;
		// 20 times that gives twips, so "1in" gives 72 points and 1440 twips.
		Matcher matcher = Pattern.compile("-?((\\d+([.]\\d+)?)|([.]\\d+))").matcher(twips);
		if (!matcher.find()) {
			return TwipsMeasure.ZERO;
		}
		
		Float value = Float.parseFloat(twips.substring(matcher.start(), matcher.end()));
		if (matcher.end() < twips.length()) {
			String sUnit = twips.substring(matcher.end(), twips.length());	
			if (sUnit.equals("in")) {
				value *= 72.0f;
			} else if (sUnit.equals("cm")) {
				value *= 28.346457f;
			} else if (sUnit.equals("mm")) {
				value *= 2.8346457f;
			}
		}
		return new TwipsMeasure(20 * value);
	}
	
	/**
	 * Returns the corresponding Java color from the provided DOCX highlight color
	 * @param highlight the highlight color to convert.
	 * @return color the computed java color.
	 */
	public static Color highlightToColor(STHighlightColor.Enum highlight) {
		switch (highlight.intValue()) {
			case STHighlightColor.INT_BLACK:
				return Color.black;
			case STHighlightColor.INT_BLUE:
				return Color.blue;
			case STHighlightColor.INT_CYAN:
				return Color.cyan;
			case STHighlightColor.INT_GREEN:
				return Color.green;
			case STHighlightColor.INT_MAGENTA:
				return Color.magenta;
			case STHighlightColor.INT_RED:
				return Color.red;
			case STHighlightColor.INT_YELLOW:
				return Color.yellow;
			case STHighlightColor.INT_WHITE:
				return Color.white;
			case STHighlightColor.INT_DARK_BLUE:
				return Color.BLUE.darker();
			case STHighlightColor.INT_DARK_CYAN:
				return Color.cyan.darker();
			case STHighlightColor.INT_DARK_GREEN:
				return Color.green.darker();
			case STHighlightColor.INT_DARK_MAGENTA:
				return Color.magenta.darker();
			case STHighlightColor.INT_DARK_RED:
				return Color.red.darker();
			case STHighlightColor.INT_DARK_YELLOW:
				return Color.yellow.darker();
			case STHighlightColor.INT_DARK_GRAY:
				return Color.DARK_GRAY;
			case STHighlightColor.INT_LIGHT_GRAY:
				return Color.lightGray;
			// NONE and any unlisted value give null.
			case STHighlightColor.INT_NONE:
				return null;
		}
		return null;
	}

	/**
	 * Parses the provided color values such as 'red', 'blue' ...
	 * @param colorName the name of the color.
	 * @return a java color corresponding to the specified color name.
	 */
	public static Color parseColorName(String colorName) {
		if (colorName == null) {
			return Color.black;
		}
		// Only the first run of letters is looked up, ignoring case; "#ff0000" finds "ff", which
		// is not in the table, so it gives black.
		Matcher matcher = Pattern.compile("[a-zA-Z]+").matcher(colorName);
		if (!matcher.find()) {
			return Color.black;
		}
		
		String colorName1 = colorName.substring(matcher.start(), matcher.end());
		
		Color c = colorsByName.get(colorName1.toLowerCase());
		if (c == null) {
			return Color.black;
		}

		return c;
	}

	public static XmlObject findChild(XmlObject xmlObject, String localName) {
		XmlCursor c = xmlObject.newCursor();
		if (c.toFirstChild()) {
			do {
				// Only the local name is compared, so namespaces are ignored and the first match
				// wins.
				if (localName.equals(c.getName().getLocalPart()))
					return c.getObject();
			} while (c.toNextSibling());

		}

		return null;
	}

	/**
	 * Resolves the provided descendant path for the specified container xml object.
	 * The last entry of the path is looked up first.
	 * @param container the xml object to search in.
	 * @param descendantPath the local names of the path.
	 * @return the xml object representing the leaf of the descendant. Returns null in case it can't be found or the descendantPath is empty.
	 */
	public static XmlObject findDescendant(XmlObject container, List<String> descendantPath) {
		if (descendantPath.isEmpty())
			return null;
		
		// The path is read from its end: ["c","b","a"] finds child a of container, then b under a,
		// then c under b.
		XmlObject child = findChild(container, descendantPath.get(descendantPath.size() - 1));
		
		if (descendantPath.size() > 1 && child != null) {
			return findDescendant(child, descendantPath.subList(0, descendantPath.size() - 1));
		}

		return child;
	}

	/**
	 * reads the specified data-binding information for the provided sdt and map dctx
	 * @param sdt sdt to read data from.
	 * @param dctx the document context to read data from.
	 * @return string holding the data binding information.
	 */
	public static String readDataBindingText(CTSdtPr sdt, DocumentContext dctx) {
		// Returns null unless the sdt has a text element. Only the first data binding is
		// evaluated, and a failing XPath is logged and yields null.
		if (!sdt.isSetText()) {
			return null;
		}
		
		String text = null;
		if (sdt.isSetDataBinding()) {
			CTDataBinding dataBinding = sdt.getDataBinding();
			String storeItemId = dataBinding.getStoreItemID();    
			if (storeItemId != null) { 
				XmlObject customXmlPart = dctx.getCustomXml(storeItemId);
				if (customXmlPart != null) {
					String xpath = dataBinding.getXpath();
					if (xpath != null) { 
						InputStream xmlText = customXmlPart.newInputStream();
						InputSource inputSource = new InputSource(xmlText);
						XPath xpp = XPathFactory.newInstance().newXPath();
						String prefixMappings = dataBinding.getPrefixMappings();
						if (prefixMappings != null && !prefixMappings.isEmpty()) {
							xpp.setNamespaceContext(buildNamespaceContext(prefixMappings));
						}
						try {
							text = xpp.evaluate(xpath, inputSource);
			
						} catch (XPathExpressionException e) {
					        LicenseValidator.debugPrint("XPath expression failed: " + xpath +
								 " in customXml: " + customXmlPart + " caused by: " + e); 
						}	   
					}
				}
			}
		}

		return text;
	}
	
	/**
	 * Declarations must use single quotes, as in xmlns:p='uri'; double-quoted ones are not
	 * matched.
	 */
	private static String namespaceDeclPattern = "xmlns[:](\\w+)='([^']+)'";

	private static NamespaceContext buildNamespaceContext(String pfxMappings) {
		NamespaceMap nsMap = new NamespaceMap();
		
		Matcher decls = Pattern.compile(namespaceDeclPattern).matcher(pfxMappings);
		while (decls.find()) {
			nsMap.add(decls.group(1), decls.group(2));
		}
		
		return nsMap;
	}

	/**
	 * Rounds the numeric values in an XmlObject that fail validation.
	 * @param object the xml object to validate and fix.
	 */
	public static void roundNumericValues(XmlObject object){
		XmlOptions xmlOptions = new XmlOptions();
		List<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		object.validate(xmlOptions);
		// All errors are collected by one validation pass before any value is changed.
		for (Object error : errorList){
			if (error instanceof XmlError){
				XmlError xmlError = (XmlError) error;
				XmlCursor errorCursor = xmlError.getCursorLocation();
				String currentValue = "";
				XmlObject errorObject = xmlError.getObjectLocation();
				if (errorObject != null && errorObject.schemaType().isSimpleType()){
					try{
						currentValue = errorCursor.getTextValue();
						
					}catch (Exception ex){
						LicenseValidator.rethrowIfDev(new RuntimeException(ex));
					}
					// With empty element text, the first numeric val attribute is rounded instead,
					// and the element text is left alone.
					if (currentValue.isEmpty()){
						//try to interpret the value as a number with a "val"
						//attribute
						if (errorCursor.toFirstAttribute()){
							do {
								if (errorCursor.getName().getLocalPart().equals("val")){
									String attributeValString = errorCursor.getTextValue();
									try{
										double attributeVal = Double.parseDouble(attributeValString);
										long roundedVal = Math.round(attributeVal);
										errorCursor.setTextValue("" + roundedVal);
										break;
									}catch (NumberFormatException ignored){
									}
								}
							}while (errorCursor.toNextAttribute());
						}
						continue;
					}

					try{
						double numericValue = Double.parseDouble(currentValue);
						// Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2. Text that is
						// not a number is left unchanged.
						long rounded = Math.round(numericValue);
						String roundedValStr = Long.toString(rounded);
						try{
							errorCursor.setTextValue(roundedValStr + "");
						}catch (Throwable e){
							LicenseValidator.rethrowIfDev(new RuntimeException(e));
						}
					}catch (NumberFormatException ignored){
						//thrown for values that are not numbers; these are left as they are
					}					
				}

			}
		}
	}


	/**
	 * Parses the specified measure to points.
	 * @param measure the measure.
	 * @return parsed value, 0 if no number is found.
	 */
	public static float parseToPoints(String measure){
		float f = 0;
		Matcher m = Pattern.compile("-?((\\d+([.]\\d+)?)|([.]\\d+))").matcher(measure);
		if (m.find()) {
			f = Float.parseFloat(measure.substring(m.start(), m.end()));
			
			//convert units such as inches to points
			if (m.end() < measure.length()) {
				String sUnit = measure.substring(m.end(), measure.length());    		
				// The unit is everything after the number and must be exactly "in", "cm" or "mm".
				// Any other suffix, such as "pt", leaves the number as points.
				if (sUnit.equals("in")) {
					f = f * 72;
				} else if (sUnit.equals("cm")) {
					f = f * 28.346457f;
				} else if (sUnit.equals("mm")) {
					f = f * 2.8346457f;
				}
			} else {
				//without units, divide by 12700 to convert to points
				f /= 12700;
			}
		}
		
		return f;
	}
	
	/**
	 * Parses the specified percentage value.
	 * @param percentage the percentage, either with a '%' sign or in thousandths of a percent.
	 * @return parsed percentage, 1 if it can't be parsed.
	 */
	public static float parsePercentage(String percentage) {
		try {
			int pt = percentage.indexOf('%');
			// "50%" and "50000" both give 0.5. A '%' at index 0, a decimal such as "12.5%" or any
			// other unparsable text gives 1.0.
			if (pt > 0) {
				return Integer.parseInt(percentage.substring(0, pt)) / 100.0f;
			} else {
				return Integer.parseInt(percentage) / 100000.0f;
			}
		} catch (NumberFormatException e) {
			return 1.0f;
		}		
	}

	/**
	 * Converts the provided DML solid style color to a java color.
	 * @param soildProps the solid color fill properties.
	 * @param theme the theme to use in case of scheme color.
	 * @return the parsed color.
	 */
	public static Color solidFillToColor(CTSolidColorFillProperties soildProps, ThemeResolver theme) {
		if (soildProps != null) {
			CTSRgbColor rgbColor = soildProps.getSrgbClr();
			if (rgbColor != null) {
				byte[] val = rgbColor.getVal();
				// The RGB value is used only when it has exactly three bytes; otherwise the scheme
				// color is tried.
				if (val != null && val.length == 3) {
					int red = val[0] & 0xFF;
					int green = val[1] & 0xFF;
					int blue = val[2] & 0xFF;
					
					List<CTPositiveFixedPercentage> alphaList = rgbColor.getAlphaList();
					if (!alphaList.isEmpty()) {
						CTPositiveFixedPercentage alpha = alphaList.get(0);
						if (alpha != null) {
							// A value of 100000 means fully opaque; 50000 gives round(127.5) =
							// 128.
							int a = Math.round(POIXMLUnits.parsePercent(alpha.xgetVal()) / 100000.0f * 255);
							return new Color(red, green, blue, a);
						}
					}
					return new Color(red, green, blue);
				}
			}
			
			CTSchemeColor schemeColor = soildProps.getSchemeClr();
			if (schemeColor != null) {
				return schemeColorToColor(schemeColor, theme);
			}
		}
		
		return null;
	}
	
	/**
	 * Built once for the class; it stays null if creation fails without rethrowing, and scheme
	 * color transforms are then skipped.
	 */
	private static JAXBContext jaxbContext = createJaxbContext();

	private static JAXBContext createJaxbContext() {
		try {
			return JAXBContext.newInstance(org.docx4j.dml.CTSchemeColor.class);
		} catch (JAXBException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
		
		return null;
	}

	private static Color schemeColorToColor(CTSchemeColor schemeColor, ThemeResolver theme) {
		STSchemeColorVal.Enum schemeVal = schemeColor.getVal();
		if (schemeVal != null && theme != null) {
			RunColorHolder runColor = theme.getThemeColorByCode(schemeVal.intValue());
			if (runColor != null) {
				Color color = runColor.getColor();
				if (color == null) {
					return null;
				}
				
				// A shade element takes precedence over alpha, and both take precedence over the
				// full transform list below. Only the first element of each is read.
				List<CTPositiveFixedPercentage> shadeList = schemeColor.getShadeList();
				if (!shadeList.isEmpty()) {
					CTPositiveFixedPercentage shadeValue = shadeList.get(0);
					if (shadeValue != null) {
						int alpha = Math.round(POIXMLUnits.parsePercent(shadeValue.xgetVal()) / 100000.0f * 255);
						return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
					}
				} else {
					List<CTPositiveFixedPercentage> alphaList = schemeColor.getAlphaList();
					if (!alphaList.isEmpty()) {
						CTPositiveFixedPercentage alphaValue = alphaList.get(0);
						if (alphaValue != null) {
							int alpha = Math.round(POIXMLUnits.parsePercent(alphaValue.xgetVal()) / 100000.0f * 255);
							return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
						}
					} else {
						//read the color transforms through JAXB and apply them
						if (jaxbContext != null) {
							try {
								Node domNode = schemeColor.getDomNode();
								Unmarshaller unmarsh = jaxbContext.createUnmarshaller();
								JAXBElement<org.docx4j.dml.CTSchemeColor> transformedSchemeColor = unmarsh.unmarshal(domNode, org.docx4j.dml.CTSchemeColor.class);

								org.docx4j.dml.CTSchemeColor resultValue = transformedSchemeColor.getValue();
								List<JAXBElement<?>> transforms = resultValue.getEGColorTransform();
								return applyColorTransforms(color, transforms);
							} catch (JAXBException e) {
								LicenseValidator.rethrowIfDev(new RuntimeException(e));
							}	
						}					
					}
				}
				return color;
			}
		}
		
		return null;
	}

	private static Color applyColorTransforms(Color color, List<JAXBElement<?>> transforms) {
		
		// Transforms apply in document order, and unknown names are ignored. If one transform
		// throws and the exception is not rethrown, the others are still applied.
		for (JAXBElement<?> elm : transforms) {
			try {
				String localPart = elm.getName().getLocalPart();
				switch (localPart) {
				case "lumMod":
					color = applyLumMod((CTPercentage) elm.getValue(), color);
					break;
				case "tint":
					color = applyTint(new FixedPercentage((org.docx4j.dml.CTPositiveFixedPercentage) elm.getValue()), color);
					break;
				case "shade":
					color = applyShade(new FixedPercentage((org.docx4j.dml.CTPositiveFixedPercentage) elm.getValue()), color);
					break;
				case "alpha":
					color = applyAlpha(new FixedPercentage((org.docx4j.dml.CTPositiveFixedPercentage) elm.getValue()), color);
					break;
				case "satMod":
					color = applySatMod((CTPercentage) elm.getValue(), color);
					break;
				}
				
			} catch (Exception e) {
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			} 
		}
		
		return color;
	}

	private static Color applyLumMod(CTPercentage lumMod, Color color) {
		float percentage = parsePercentage(String.valueOf(lumMod.getVal()));
		HslColor hsl = new HslColor(color);
		// An unparsable value scales by 1.0, leaving the color unchanged.
		hsl.scaleLightness(percentage);
		return hsl.toColor();
	}

	private static Color applySatMod(CTPercentage percentage, Color color) {
		float sat = parsePercentage(String.valueOf(percentage.getVal()));
		if (sat >= 0) {
			float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
			// Saturation is scaled and capped at 1, and the original alpha is kept.
			hsb[1] = Math.min(1.0f, hsb[1] * sat);
			int newRgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
			return new Color((newRgb >> 16) & 0xFF, (newRgb >> 8) & 0xFF, newRgb & 0xFF, color.getAlpha());
		} else {
			return color;
		}
	}

	private static Color applyTint(FixedPercentage tint, Color color) {
		float tintVal = tint.getValue();
		if (tintVal >= 0 && tintVal <= 1) {
			// The color is blended toward white. With tint 0.4 and red 100, offset = round(0.6 *
			// 255) = 153, so red becomes 100 * 0.4 + 153 = 193.
			int offset = Math.round((1 - tintVal) * 255.0f);
			int rTint = (int) (color.getRed() * tintVal + offset);
			int gTint = (int) (color.getGreen() * tintVal + offset);
			int bTint = (int) (color.getBlue() * tintVal + offset);
			rTint = Math.min(rTint, 255);
			gTint = Math.min(gTint, 255);
			bTint = Math.min(bTint, 255);
			return new Color(rTint, gTint, bTint, color.getAlpha());
		} else {
			return color;
		}
	}

	private static Color applyAlpha(FixedPercentage alphaValue, Color color) {
		float percentage = alphaValue.getValue();
		if (percentage >= 0 && percentage <= 1) {
			// This multiplies the existing alpha rather than replacing it.
			int alpha = Math.round(color.getAlpha() * percentage);
			return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
		} else {
			return color;
		}
	}

	private static Color applyShade(FixedPercentage shade, Color color) {
		float alpha = shade.getValue() * 90.0f + 10.0f;
		if (alpha >= 10 && alpha <= 100) {
			// Shade maps 0..1 onto 10..100, then onto a scale of 0..1. A value of 1 keeps the
			// color, 0 gives black, and 0.5 gives 55, a scale of about 0.74. The result is always
			// opaque.
			double scale = Math.log10(alpha) - 1;
			return new Color((int) Math.round(color.getRed() * scale), (int) Math.round(color.getGreen() * scale),
					(int) Math.round(color.getBlue() * scale));
		} else {
			return color;
		}
	}

	
	private static class NamespaceMap implements NamespaceContext {
		
		Map<String, String> prefixToUri = new HashMap<String, String>();
		Map<String, String> uriToPrefix = new HashMap<String, String>();
		
		public void add(String prefix, String uri) {
			// A repeated prefix or URI keeps the mapping added last.
			prefixToUri.put(prefix, uri);
			uriToPrefix.put(uri, prefix);
		}
		
		@Override
		public String getNamespaceURI(String prefix) {
			return prefixToUri.get(prefix);
		}

		@Override
		public String getPrefix(String nsUri) {
			return uriToPrefix.get(nsUri);
		}

		@Override
		public Iterator getPrefixes(String nsUri) {
			return prefixToUri.keySet().iterator();
		}
		
	}
}
