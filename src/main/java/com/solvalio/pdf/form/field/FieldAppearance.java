package com.solvalio.pdf.form.field;

import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.StandardFont;
import com.solvalio.font3.FontMappings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentStreamProcessor;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfToken;
import com.solvalio.pdf.io2.ObjectReader;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PdfFontFactory;
import com.solvalio.pdf.font3.ResourceCategory;
import com.solvalio.util.Debug;

import java.awt.Color;
import java.awt.Paint;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Stack;

/**
 * Font and color settings parsed from a form field's default appearance string.
 */
public class FieldAppearance {
	private String defaultAppearance;
	private FontBase2 appearance;
	private String fontName;
	private float fontSize = 0.0f;
	private float leading;
	private Paint fillColor = Color.black;
	private Paint strokeColor =  Color.black;
	private float[] colorComponents = {0.0f,0.0f,0.0f};
	private ColorConverter fillColorSpace;
	private ColorConverter strokeColorSpace;
	

	public FieldAppearance(PdfDictionary field, PageResources pageResources, PageResourceManager resourceManager, String defaultAppearance) throws PDFException {
		super();
		String da = null;
		fillColorSpace = PdfNull.getInstance();
		strokeColorSpace = PdfNull.getInstance();
		PdfObject value = field.getObject("DA");
		if (value != null) {
			da = value.getStringValue();
		}
		
		boolean isZapfDings = false;
		PdfName ft = (PdfName)field.getObject("FT");
		if (ft != null && ft.isNameEqual("Btn"))
		{
			// buttons without flag 0x10000 are drawn with ZapfDingbats
			int ff = StringUtil.getInt(field.getObject("Ff"));
			// Flag bit 0x10000 marks a push button; without it the field is a check box or radio
			// button, whose default font is ZapfDingbats.
			isZapfDings =  (ff & 0x10000) <= 0;
		}
				
		if (da != null) {
			this.defaultAppearance = da;			
		} else {
			// A button drawn with ZapfDingbats ignores the form-level default appearance, so
			// defaultAppearance stays null and only the ZapfDingbats font is used.
			if (!isZapfDings) 
				this.defaultAppearance = defaultAppearance;
		}
		// Td operands are numbers, so dropping them leaves the font, size and color operators for
		// buildAppearance to parse.
		this.defaultAppearance = removeTdOperators(this.defaultAppearance);		
		
		buildAppearance(pageResources,resourceManager, isZapfDings);
	}

	public FontBase2 getAppearance() {
		return appearance;
	}

	public void setAppearance(FontBase2 appearance) {
		this.appearance = appearance;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	
	public float getFontSize() {
		return fontSize;
	}
	
	public Paint getFillColor() {
		return fillColor;
	}

	public float[] getColorComponents() {
		return colorComponents;
	}

	public void setFillColor(Paint fillColor) {
		this.fillColor = fillColor;
	}

	public Paint getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(Paint strokeColor) {
		this.strokeColor = strokeColor;
	}
	
	public ColorConverter getFillColorSpace() {
		return fillColorSpace;
	}

	public void setFillColorSpace(ColorConverter fillColorSpace) {
		this.fillColorSpace = fillColorSpace;
	}

	public ColorConverter getStrokeColorSpace() {
		return strokeColorSpace;
	}

	public void setStrokeColorSpace(ColorConverter strokeColorSpace) {
		this.strokeColorSpace = strokeColorSpace;
	}

	public String getDefaultAppearance() {
		return defaultAppearance;
	}

	public float getLeading() {
		return leading;
	}

	public void setLeading(float leading) {
		this.leading = leading;
	}

	public void setDefaultAppearance(String defaultAppearance) {
		this.defaultAppearance = defaultAppearance;
	}

	public void buildAppearance(PageResources pageResources, PageResourceManager resourceManager, boolean isZapfDings) throws PDFException {
		String resourceFontName = null;
		if (defaultAppearance != null) {
			try {
				PdfTokenReader tr = new PdfTokenReader(new ByteArrayInputStream(defaultAppearance.getBytes()));
				PdfObject token = ObjectReader.readToken(tr);
				
				Stack<PdfObject> args = new Stack<PdfObject>();
				// Process the defaultAppearance string. This will provide the font name, font size, leading and the colors/color spaces.
				while (!(token instanceof PdfNull2)) {
					if (token.isStringEqual("Tf")) {
						// Operands come off the stack in reverse order: size first, then the font
						// name beneath it; for "/Helv 12 Tf" the size is 12 and the name Helv.
						setFontSize((float)args.pop().getDoubleValue()); //Set the font size to the latest value before the Tf operator
						if (args.peek() instanceof PdfName) { //if font name is already a PdfName
							resourceFontName = ((PdfName)args.pop()).getName();
						} else if (args.peek() instanceof PdfString) { //else if font name is a PdfString, change it to a string.
							resourceFontName = ((PdfString)args.pop()).toString();
						}
						setFontName(resourceFontName); //Set the fontName to the latest font found in the defaultAppearance before the Tf operator
					} else if (token instanceof PdfToken && ContentStreamProcessor.colorOperators.contains(((PdfToken)token).getValue())) {
						applyColorOperator((PdfToken)token, args, pageResources,resourceManager);
					} else if (token.isStringEqual("TL")) {
						setLeading((float)args.pop().getDoubleValue());
					} else {
						//not a color, font, or leading operation. Just keep track of them in args in case we encounter an operator that takes multiple args.
						args.push(token);
					}
					token = ObjectReader.readToken(tr);
				}
			} catch (PDFException ex) {
				Debug.log(ex);
			}
		}
		
		// Fallback font, used unchanged when no font name was parsed or when a lookup below yields
		// nothing.
		FontBase2 f = createDefaultAppearance(isZapfDings);
				
		//Try to find the font in the page resources dictionary
		if (!StringUtil.isEmpty((Object) resourceFontName)) {
			PdfDictionary fontDict = null;
			if(pageResources != null) {
				fontDict = pageResources.findFont(resourceFontName); //try to find a font in the page resources dictionary given the resourceFontName
				// Falls back to the abbreviated form of the name when the full name is not a
				// resource key.
				if(fontDict == null && PdfFontFactory.nameToAbbreviation.get(resourceFontName) != null) {
					fontDict = pageResources.findFont(PdfFontFactory.nameToAbbreviation.get(resourceFontName)); //try to find a font in the page resources dictionary given the resourceFontName abbreviation
				}
				//if not found, perhaps it's a PDF standard font name that is not embedded e.g. TimesNewRomanPS-ItalicMT
				if(fontDict == null) {
					StandardFont sf = FontMappings.findStandardFontByAlias(resourceFontName); //try to find internal PDF standard font
					if (sf != null) {
						fontDict = sf.toPdfFontDictionary();
					}
				}
			}
			if (fontDict == null) {
				// If font was not in page resources dict, then try to use a standard font or last resort the desktop default font. 
				//First check standard fonts:
				FontBase2 sf = PdfFontFactory.getStandardFont(resourceFontName, getFontSize());
				if (sf != null) {
					f = sf;
				} else { //Check desktop fonts				
					try {
						f = 
								resourceManager.getPageSet().loadSystemFont(resourceFontName, "WinAnsiEncoding").getDescriptor().deriveFont(getFontSize());

					} catch (PDFException ex) {
						// font not found on desktop, pick any font in page resources and use it instead if possible.
						PdfDictionary resFont = null;
						if(pageResources != null) {
							ResourceCategory fontDict2 = pageResources.getFonts();
							// A null key enumeration counts as an empty font category and leads to
							// the default font.
							Enumeration iterator = fontDict2.keys();
							if (iterator != null) {
								String fontName = null;
								while (iterator.hasMoreElements()) {
									fontName = StringUtil.asString(iterator.nextElement()); //e.g. F0
									resFont = fontDict2.getDictionary(fontName);									
									if(resFont != null) {
										break; //exit while loop
									}
								}
								if(resFont != null) {
									//use the first font found in page that's not null.
									f = resourceManager.layoutText(resFont, getFontSize(), pageResources);
									// replaceAll treats resourceFontName as a regular expression,
									// so the rewritten string names the substituted font.
									defaultAppearance = defaultAppearance.replaceAll(resourceFontName, fontName);
									setFontName(fontName);
								}
							} else {
								//nothing found in page resources dictionary, last resort is to just use the desktop default font.
								f = PdfFontFactory.getDefaultFont();
								defaultAppearance = defaultAppearance.replaceAll(resourceFontName, f.getFontName());
								setFontName(f.getFontName());
							}
						} else {
							//no page resources, last resort is to just use the desktop default font.
							f = PdfFontFactory.getDefaultFont();
							defaultAppearance = defaultAppearance.replaceAll(resourceFontName, f.getFontName());
							setFontName(f.getFontName());
						}
					}
				}
			} else {  // get font from page resources dictionary
				try {
					f = resourceManager.layoutText(fontDict, getFontSize(), pageResources);
					
				} catch (Throwable e) {
					// if the font can't be loaded, then just use the desktop default font 
					f = PdfFontFactory.getDefaultFont();
					defaultAppearance = defaultAppearance.replaceAll(resourceFontName, f.getFontName());
					setFontName(f.getFontName());
					Debug.log(e);
				}				
			}
		} else { 
			//no resourceFontName found, just use the default font's name and size.
			setFontName(f.getFontName());
			setFontSize(f.getSize());
		}
		setAppearance(f);		
	}

	/*
	 * Removes each Td operator together with its two operands.
	 */
	private String removeTdOperators(String defaultAppearance2) {
		String restOfStr = defaultAppearance2;
		int startPos = 0;
		if (restOfStr != null) {
			int tdTokenPos = restOfStr.indexOf("Td");
			while (tdTokenPos >= 0) {
				// Minimum that can occur before is # n # Td hence the "tdTokenPos-1",
				int tstart = restOfStr.substring(0,tdTokenPos-1).lastIndexOf(" ");
				if (tstart >= 0) {
					//Start of the first operand
					startPos = Math.max(0, restOfStr.substring(0,tstart).lastIndexOf(" "));
				}

				//Remove Td operator
				String firstSubStr = restOfStr.substring(0,startPos);
				// Skips "Td" and the following separator; min() keeps a trailing "Td" at the end
				// of the string from overrunning its length.
				String lastStr = restOfStr.substring(Math.min(tdTokenPos+3, restOfStr.length()));
				restOfStr = firstSubStr + lastStr;

				// Searches again from the start, because the string has been shortened and earlier
				// positions have shifted.
				tdTokenPos = restOfStr.indexOf("Td");
			}
		}

		return restOfStr;
	}
	
	
	/*
	 * Applies the color operator to the fillColor and fillColorSpace / strokeColor and strokeColorSpace of this object. The operator is one of:
	 * rg or RG: 3 operands-> r g b. these operations set the fillColor to r g b and fillColorSpace to DeviceRGB, or strokeColor/strokeColorSpace for RG
	 * k or K: 4 operands-> c m y k. these operations set the fillColor to c m y k and fillColorSpace to DeviceCMYK, or strokeColor/strokeColorSpace for K
	 * g or G: 1 operand. these operations set the fillColor to g g g and fillColorSpace to DeviceGray, or strokeColor/strokeColorSpace for G
	 * sc, SC, scn, or SCN: f1 f2 ... or f1 f2 ... name. these operations set the color from the numeric operands using the current color space.
	 * 		If scn/SCN has a pattern name on top of the stack, the color is black.
	 * 		sc/scn use fillColor/fillColorSpace, SC/SCN use strokeColor/strokeColorSpace.
	 * CS or cs: /colorspaceName. These set the strokeColorSpace, or the fillColorSpace for cs, from the top operand.
	 */
	@SuppressWarnings("unchecked")
	private void applyColorOperator(PdfToken o, Stack<PdfObject> args, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		if (o.isStringEqual("rg") || o.isStringEqual("RG")) { //set color rgb based on 3 args
			Color c = Color.black; 
			try
			{
				// Operands are popped in reverse (b, g, r) and clamped to 0..1, because
				// Color(float,float,float) rejects values outside that range.
				float b = Math.max (0.0f, Math.min (1.0f, StringUtil.getFloat (args.pop ()))); 
				float g = Math.max (0.0f, Math.min (1.0f, StringUtil.getFloat (args.pop ()))); 
				float r = Math.max (0.0f, Math.min (1.0f, StringUtil.getFloat (args.pop ())));							
				c = new Color (r, g, b);
				colorComponents = new float[] {r, g, b};
			}
			catch (Exception e)
			{
				Debug.log ("Error getting color command: " + e.getMessage ()); //$NON-NLS-1$
			}

			if (o.isStringEqual ("rg")) {
				setFillColor(c);
				setFillColorSpace(PdfNull.getInstance());
			} else {
				setStrokeColor(c);
				setStrokeColorSpace(PdfNull.getInstance());
			}
		} else if (o.isStringEqual ("k") || o.isStringEqual ("K")) {
			Color c = Color.black;
			try
			{
				// Popped in reverse order as k, y, m, c; the components are not clamped and go
				// straight to the CMYK converter.
				float k = StringUtil.getFloat (args.pop ()); 
				float y = StringUtil.getFloat (args.pop ()); 
				float m = StringUtil.getFloat (args.pop ());
				float c1 = StringUtil.getFloat (args.pop ());
				
				ColorConverter cmym = CmykColorSpace.getInstance ();
				colorComponents = new float [] {c1, m, y, k};
				c = new Color (cmym.toRgb (colorComponents));
			}
			catch (Exception e)
			{
				Debug.log ("Error getting color command: " + e.getMessage ()); //$NON-NLS-1$
			}
			if (o.isStringEqual("k")) {
				setFillColor(c);
				setFillColorSpace(CmykColorSpace.getInstance());
			} else {
				setStrokeColor(c);
				setStrokeColorSpace(CmykColorSpace.getInstance());
			}
		} else if (o.isStringEqual("g") || o.isStringEqual("G")) {
			// No clamping here: a gray value outside 0..1 makes the Color constructor throw, and
			// that exception propagates.
			float g =  StringUtil.getFloat(args.pop());
			Color c = new Color(g, g, g);
			if (o.isStringEqual("g")) {
				setFillColor(c);
				setFillColorSpace(Colors.getInstance());
			} else {
				setStrokeColor(c);
				setStrokeColorSpace(Colors.getInstance());
			}			
			colorComponents = new float[] {g};			
		} else if (o.isStringEqual("sc") || o.isStringEqual("SC") || o.isStringEqual("scn") || o.isStringEqual("SCN")) {
			// set fillColor (or strokeColor for SC[N]) with args on stack and/or pattern
			ColorConverter colorSpace = null;

			if (o.isStringEqual("sc") || o.isStringEqual("scn")) {
				colorSpace = getFillColorSpace();
			} else {
				colorSpace = getStrokeColorSpace();
			}
			
			PdfName pattern = null;
			if ((o.isStringEqual("scn") || o.isStringEqual("SCN")) ) {//Check if the last arg is a pattern name
				// A name on top of the stack is a pattern; the remaining numeric operands still
				// become colorComponents.
				if (args.peek() instanceof PdfName) {
					pattern = (PdfName)args.pop();
				} 
			}
						
			// Every remaining operand on the stack is treated as a color component, so stray
			// earlier tokens also count.
			float colors[] = new float[args.size()];
			for (int i = 0; i < args.size(); i++) {
				colors[i] = StringUtil.getFloat(args.elementAt(i));
			}
			args.clear();
			colorComponents = colors;
			Color c = null;
			if (pattern != null) { //If a pattern is given, use black as the color
				c = Color.black;
			} else {
				// The component count must match the current color space, which cs/CS or rg/k/g
				// set earlier in the string.
				c = new Color(colorSpace.toRgb(colors));
			}
			if (o.isStringEqual("sc") || o.isStringEqual("scn")) {
				setFillColor(c);
			} else {
				setStrokeColor(c);
			}					
		} else if (o.isStringEqual("CS") || o.isStringEqual("cs")) {
			//Set the color space using the top object on the stack
			ColorConverter cc = resourceManager.loadAppearance(args.pop(), pageResources);
			
			if (o.isStringEqual("CS")) {
				setStrokeColorSpace(cc);
			} else {
				setFillColorSpace(cc);
			}
		} else {
			// Reached only if colorOperators holds an operator not handled above; buildAppearance
			// does not catch this exception for unsupported operators.
			throw new PDFException("Unsupported color operation: " + o); //$NON-NLS-1$
		}
		
	}

	public void setColorComponents(float[] parseFloatArray) {
		this.colorComponents = parseFloatArray;		
	}

	/**
	 * @return the components of the text (fill) color of the default appearance, in the fill color
	 *         space
	 */
	public float[] getColorValues() {
		return colorComponents;
	}

	/**
	 * @return the color space of the text (fill) color of the default appearance
	 */
	public ColorConverter getColorSpace() {
		return fillColorSpace;
	}
	
	/**
	 * Size 0 for ZapfDingbats means the real size must come from a Tf operator or from the caller.
	 */
	public static FontBase2 createDefaultAppearance(boolean isZapfDings) {
		if (isZapfDings) {
			return FontMappings.getFontObject("ZapfDingbats", 0.0f, null, null);
		} else {
			return PdfFontFactory.getDefaultFont();
		}
	}

}
