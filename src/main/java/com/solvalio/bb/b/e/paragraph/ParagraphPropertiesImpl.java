package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.measure.LengthResolver;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.bb.b.e.d.indent.IndentOp;
import com.solvalio.bb.b.e.d.indent.IndentProperties;
import com.solvalio.bb.b.e.d.indent.NegativeCharsIndent;
import com.solvalio.bb.b.e.d.indent.NegativeTwipsIndent;
import com.solvalio.bb.b.e.d.indent.PositiveCharsIndent;
import com.solvalio.bb.b.e.d.indent.PositiveTwipsIndent;
import com.solvalio.bb.measure.PercentScalable;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.MeasurePair;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.TextEdge;
import com.solvalio.font2.TextUtils;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFramePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPBdr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabStop;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHexColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import com.solvalio.word.styles.StyleSheet2;

import java.awt.Color;
import java.math.BigInteger;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * A wrapper for a paragraph properties (CTPPr) element.
 */
public class ParagraphPropertiesImpl implements ParagraphFormatting {
	/**
	 * Replaced by the constructor argument, which must be non-null, so this default instance is
	 * never read.
	 */
	private CTPPr paragraphPr =CTPPr.Factory.newInstance();
	
	/**
	 * Spacing and indent always wrap an element; when the paragraph has none, an empty detached
	 * one is used, so their getters need no null check here.
	 */
	private SpacingProperties spacing;
	private IndentProperties indent;
	/**
	 * Null when the paragraph has no rPr child; getParagraphMarkHidden then reports null.
	 */
	private RunFormatAdapter runProperties;
	private StyleSheet2 context;
	

	/**
	 * Create an instance of the ParagraphProperties wrapper.
	 * 
	 * @param pPr the paragraph properties that should be wrapped.
	 */
	
	public ParagraphPropertiesImpl(CTPPr pPr, StyleSheet2 themeSource) {
		// A missing CTPPr is rejected at once, so every getter can use paragraphPr without a null
		// check.
		if ( pPr == null )
			throw new IllegalArgumentException( "CTPPr parameter should not be null.");
		context = themeSource;
		paragraphPr = pPr;
		
		// themeSource is dereferenced only on this branch, so a null style sheet fails here only
		// when rPr is set, and later in getTabStops.
		if (paragraphPr.isSetRPr()) {
			runProperties =  new RunFormatAdapter( paragraphPr.getRPr(), themeSource.getThemeStyles());
		} else {
			runProperties = null;
		}
		
		initSpacingAndIndent();
	}

	/**
	 * Copies the content of another paragraph properties element (the CTPPrGeneral of a style,
	 * document default or numbering level) into a new CTPPr; null gives an empty CTPPr.
	 */
	public static CTPPr toPPr(XmlObject general) {
		if (general != null) {
			XmlObject pPr = general.copy().changeType(CTPPr.type);
			if (pPr instanceof CTPPr) {
				return (CTPPr) pPr;
			}
		}
		return CTPPr.Factory.newInstance();
	}

	@Override
	public RunProperties getRunProperties() {
		return runProperties;
	}
	
	
	/**
	 * Runs once from the constructor; later changes to the spacing or ind children of paragraphPr
	 * are seen only if the wrapped element is the same one.
	 */
	private void initSpacingAndIndent() {
		CTSpacing spacingElement = paragraphPr.getSpacing();
		if (null == spacingElement) {
			spacingElement = CTSpacing.Factory.newInstance();
		}
		
		spacing = new SpacingProperties(spacingElement);
		
		CTInd indentElement = paragraphPr.getInd();
		if (null == indentElement) {
			indentElement = CTInd.Factory.newInstance();
		}
		
		indent = new IndentProperties(indentElement);
	}
	
	
	/**
	 * Return the numbering id of the paragraph.
	 * 
	 * @return The numbering id, or <code>null</code> if no numbering is set.
	 */
	@Override
	public BigInteger getNumId() {
		// A numPr without numId gives null, the same as having no numPr at all.
		if (paragraphPr.isSetNumPr()) {
			CTDecimalNumber numId = paragraphPr.getNumPr().getNumId();
			if (null == numId) {
				return null;
			}
			
			return numId.getVal();
			
		} else {
			return null;
		}
		
	}
	
	/**
	 * Return the numbering level of the paragraph.
	 * 
	 * @return the numbering level of the paragraph or <code>null</code> if not set.
	 */
	@Override
	public Integer getNumLevel() {
		if (paragraphPr.isSetNumPr()) {
			if (paragraphPr.getNumPr().isSetIlvl()) {
			return paragraphPr.getNumPr().getIlvl().getVal().intValue();
			}
		}
		
		return null;
	}
	
	@Override
	public Measure getSpaceBefore() {
		return spacing.getBeforeSpacing();
	}
	
	@Override
	public Measure getSpaceAfter() {
		return spacing.getAfterSpacing();
	}
	
	@Override
	public Boolean getBeforeAutospacing() {
		return spacing.getBeforeAutospacing();
	}
	
	@Override
	public Boolean getAfterAutospacing() {
		return spacing.getAfterAutospacing();
	}
	
	@Override
	public LengthResolver getBeforeLines() {
		return spacing.getBeforeLines();
	}
	
	@Override
	public LengthResolver getAfterLines() {
		return spacing.getAfterLines();
	}
	
	@Override
	public MeasurePair getLineSpacing() {
		return spacing.getLineSpacing();
	}
	
	@Override
	public String getLineRule() {
		return spacing.getLineRule();
	}
	
	@Override
	public Measure getRightIndent() {
		return indent.getRight();
	}
	
	@Override
	public Measure getLeftIndent() {
		return indent.getLeft();
	}
	
	@Override
	public PercentScalable getRightCharsIndent() {
		return indent.getRightChars();
	}
	
	@Override
	public PercentScalable getLeftCharsIndent() {
		return indent.getLeftChars();
	}
	
	/**
	 * Return the hanging or first line indent, preferring hanging over first line
	 * and character based over absolute values.
	 */
	@Override
	public IndentOp getFirstLineIndent() {
		PercentScalable hangingCharsIndent = indent.getHangingChars();
		if (hangingCharsIndent != null ) {
			return new NegativeCharsIndent( hangingCharsIndent );			
		} 
		
		Measure hangingIndent = indent.getHanging();
		if (hangingIndent != null) {
			return new NegativeTwipsIndent( hangingIndent );
		} 
		
		PercentScalable firstLineCharsIndent = indent.getFirstLineChars();
		if (firstLineCharsIndent != null ) {
			return new PositiveCharsIndent( firstLineCharsIndent );			
		} 
		
		Measure firstLineIndent = indent.getFirstLine();
		if (firstLineIndent != null ) {
			return new PositiveTwipsIndent( firstLineIndent );
		}
		
		return null;
	}
	
	/**
	 * Return the paragraph's tab stops added to the default tabs, or
	 * <code>null</code> if the paragraph sets no tabs.
	 */
	@Override
	public LayerList getTabStops() {
		// Stays null when no tabs element is set, so callers can tell "no tabs" apart from "an
		// empty tabs element", which gives just the default tabs.
		LayerList numbers = null;
		
		if (paragraphPr.isSetTabs()) {
			// A new list is built on every call, so adding to it never changes the style sheet's
			// defaults.
			numbers = new LayerList( context.getDefaultTabs());
			for ( CTTabStop tabStop : paragraphPr.getTabs().getTabList()) {
				numbers.addTab(new LayerItem(tabStop));
			}
		}
		
		return numbers;
	}
	
	
	
	/**
	 * Parses the value element, defaulting to a true on-off value if no
	 * <code>val</code> attribute is present.
	 * 
	 * @param onOff
	 *            An XML element of type CT_OnOff.
	 * @return The on-off value.
	 */
	
	private Boolean parseOnOff(CTOnOff onOff) {
		// A bare on-off element with no val counts as true.
		if ( !onOff.isSetVal()) return true;
		
		// Codes 2, 4 and 5 read as false; every other code, including unknown ones, reads as true.
		switch ((POIXMLUnits.parseOnOff(onOff.xgetVal()) ? 1 : 2) ) {
		case 2: 
		case 4: 
		case 5: return false;
		default: return true;
		}
		
	}

	@Override
	public Boolean getContextualSpacing() {
		if (paragraphPr.isSetContextualSpacing()) {
			return parseOnOff(paragraphPr.getContextualSpacing());
		} else {
			return null;
		}
	}

	@Override
	public Alignment getAlignment() {
		if (paragraphPr.isSetJc()) {
			// Codes 2, 3 and 4 map to center, right and both; any other set value falls back to
			// LEFT, while an absent jc gives null so a based-on style can supply it.
			switch (paragraphPr.getJc().getVal().intValue() ) {
			case 2: return Alignment.CENTER;
			case 3: case 12: return Alignment.RIGHT;
			case 4: return Alignment.BOTH;
			default: return Alignment.LEFT;
			}
		}
		
		return null;
	}
	
	@Override
	public Boolean getPageBreakBefore() {
		if (paragraphPr.isSetPageBreakBefore()) {
			return parseOnOff(paragraphPr.getPageBreakBefore());
		}
		
		return null;
	}

	
	/**
	 * Return the color of the pattern color attribute, or a high-contrast
	 * color to the supplied background color.
	 * 
	 * @param shd
	 *            The shading element
	 * @param defaultLight
	 *            The color that the pattern color should complement if not
	 *            explicitly set.
	 * @return Either a high-contrast color to defaultLight, or the color
	 *         parsed from the color attribute.
	 */

	private Color resolvePatternColor(CTShd shd, Color defaultLight) {

		STHexColor patternColor = shd.xgetColor();
		if (patternColor != null) {
			String sPatternColor = patternColor.getStringValue();
			// "auto" and values that fail to parse both fall through to a color chosen to contrast
			// with the fill.
			if (sPatternColor != null && !sPatternColor.equals("auto")) {
				try {
					// Color.decode needs the "0x" prefix for a bare hex string; for example
					// "FF0000" becomes red.
					return Color.decode("0x" + sPatternColor);
				} catch (NumberFormatException e) {

				}
			}
		}

		// defaultLight may be null here when the fill is auto or invalid.
		return TextUtils.contrastingTextColor(defaultLight);
	}

	/**
	 * Resolve the fill color of the shading.
	 * 
	 * @param shd
	 *            The shading element.
	 * @return Null if the fill is set to auto, missing or invalid, otherwise
	 *         the fill <code>Color</code>.
	 */

	private Color resolveFillColor(CTShd shd) {
		STHexColor fillColor = shd.xgetFill();
		if (fillColor != null) {
			String sFillColor = fillColor.getStringValue();
			if (sFillColor != null && !sFillColor.equals("auto")) {

				try {
					// A fill that is not valid hex gives null, the same as auto.
					return Color.decode("0x" + sFillColor);
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}

		return null;
	}

	
	/**
	 * Return the shading color of the paragraph. Percentage patterns blend
	 * the pattern color over the fill color.
	 * 
	 * @return The background color.
	 */
	@Override
	public Color getShadingColor() {

		if (paragraphPr.isSetShd()) {
			CTShd shd = paragraphPr.getShd();

			// The fill is resolved first because the pattern color's contrast fallback depends on
			// it.
			Color fillColor = resolveFillColor(shd);
			Color patColor = resolvePatternColor(shd, fillColor);
			STShd.Enum shdVal = shd.getVal();

			// Without a val the fill alone is used and the pattern color is ignored.
			if (shdVal != null) {

				float fadingWeight;
				switch (shdVal.intValue()) {
				// nil, clear
				case 1:
				case 2:
					return fillColor;

				// solid
				case 3:
					return patColor;

				// percentage patterns
				case 16:
					fadingWeight = 0.05f;
					break;

				case 17:
					fadingWeight = 0.1f;
					break;

				case 19:
					fadingWeight = 0.15f;
					break;

				case 20:
					fadingWeight = 0.2f;
					break;

				case 21:
					fadingWeight = 0.25f;
					break;

				case 22:
					fadingWeight = 0.3f;
					break;

				case 23:
					fadingWeight = 0.35f;
					break;

				case 25:
					fadingWeight = 0.4f;
					break;

				case 26:
					fadingWeight = 0.45f;
					break;

				case 27:
					fadingWeight = 0.5f;
					break;

				case 28:
					fadingWeight = 0.55f;
					break;

				case 29:
					fadingWeight = 0.6f;
					break;

				case 31:
					fadingWeight = 0.65f;
					break;

				case 32:
					fadingWeight = 0.7f;
					break;

				case 33:
					fadingWeight = 0.75f;
					break;

				case 34:
					fadingWeight = 0.8f;
					break;

				case 35:
					fadingWeight = 0.85f;
					break;

				case 37:
					fadingWeight = 0.9f;
					break;

				case 38:
					fadingWeight = 0.95f;
					break;

				// Any other pattern code is drawn as an even 50% mix.
				default:
					fadingWeight = 0.5f;
					break;
				}

				return blendColors(fillColor, patColor, fadingWeight);
			}

			return fillColor;
		}

		return null;

	}
	
	private Color blendColors(Color background, Color overlay, float fadePercent) {
		// A missing fill blends over white. overlay is never null here because resolvePatternColor
		// always returns a color.
		if (background == null) {
			background = Color.white;
		}
		
		int composedR = blendChannel(background.getRed(), overlay.getRed(), fadePercent);
		int composedG = blendChannel(background.getGreen(), overlay.getGreen(), fadePercent);
		int composedB = blendChannel(background.getBlue(), overlay.getBlue(), fadePercent);
		
		return new Color(composedR, composedG, composedB);
	}
	
	private int blendChannel(int colorA, int colorB, float fadePercent) {
		// The int cast truncates toward zero, so for example 255 + (-255 * 0.05) = 255 - 12.75
		// gives 243.
		int composed = colorA + (int) ((colorB - colorA) * fadePercent);
		
		// The clamp keeps the result within 0..255 even if fadePercent falls outside 0..1.
		if (composed < 0) {
			composed = 0x0;
		}
		
		if (composed > 255) {
			composed = 0xFF;
		}
		
		return composed;
	}
	
	@Override
	public EdgeSet getParagraphBorders() {
		if (paragraphPr.isSetPBdr()) {
			CTPBdr pBdr = paragraphPr.getPBdr();
			// Guards against isSetPBdr returning true while the element cannot be read.
			if (null == pBdr) {
				return null;
			} 
			
			//Left edge
			ParagraphBorder leftEdge = null;
			if (pBdr.isSetLeft()) {
				leftEdge = new ParagraphBorder(pBdr.getLeft(), TextEdge.EdgeSide.LEFT);
			}
			
			//RightEdge
			ParagraphBorder rightEdge = null;
			if (pBdr.isSetRight()) {
				rightEdge = new ParagraphBorder(pBdr.getRight(), TextEdge.EdgeSide.RIGHT);
			}
			
			//Top Edge
			ParagraphBorder topEdge = null;
			if (pBdr.isSetTop()) {
				topEdge = new ParagraphBorder(pBdr.getTop(), TextEdge.EdgeSide.TOP);
			}
			
			//Bottom edge
			ParagraphBorder bottomEdge = null;
			if (pBdr.isSetBottom()) {
				bottomEdge = new ParagraphBorder(pBdr.getBottom(), TextEdge.EdgeSide.BOTTOM);
			}
			
			//Between edge
			ParagraphBorder betweenEdge = null;
			if (pBdr.isSetBetween()) {
				betweenEdge = new ParagraphBorder(pBdr.getBetween(), TextEdge.EdgeSide.BETWEEN);
			}
			
			// Sides that are not set stay null inside the EdgeSet; a pBdr with no children still
			// gives a non-null set, so the based-on style's borders are not used.
			return new EdgeSet(leftEdge, rightEdge, topEdge, bottomEdge, betweenEdge);
		}
		
		return null;
	}
	
	@Override
	public LineSpacing getFrame() {
		CTFramePr ctFramePr = paragraphPr.getFramePr();
		if (null != ctFramePr) {
			return new FrameProperties(ctFramePr);
		}
		
		return null;
	}
	
	@Override
	public Boolean getWidowControl() {
		CTOnOff onOff = paragraphPr.getWidowControl();
		if (null != onOff) {
			return parseOnOff( onOff );
		}
		
		return null;
	}
	
	@Override
	public Boolean getBidi() {
		CTOnOff onOff = paragraphPr.getBidi();
		if (null != onOff) {
			return parseOnOff( onOff );
		}
		
		return null;
	}
	
	@Override
	public Boolean getKeepLines() {
		CTOnOff onOff = paragraphPr.getKeepLines();
		if (null != onOff) {
			return parseOnOff( onOff );
		}
		
		return null;
	}
	
	@Override
	public Boolean getKeepNext() {
		CTOnOff onOff = paragraphPr.getKeepNext();
		if (null != onOff) {
			return parseOnOff( onOff );
		}
		
		return null;
	}
	
	@Override
	public Boolean getParagraphMarkHidden() {
		if (null != runProperties) {
			return runProperties.isHiddenText();
		}
		
		return null;
	}
	
	/**
	 * Return the outline level, read from the outlineLvl child element.
	 */
	@Override
	public Integer getOutlineLevel() {
		XmlCursor cursor = paragraphPr.newCursor();
		if ( cursor.toFirstChild() ) {
			do {
				QName qname = cursor.getName();
				if ( qname.getLocalPart().toLowerCase().equals("outlinelvl") ) {						
					XmlObject xmlObject = cursor.getObject();
					
					// An element node's own value is normally null, so the val attribute in the
					// same namespace is the usual source.
					String outlineValue = xmlObject.getDomNode().getNodeValue();
					if (outlineValue == null) {
						XmlObject attribute = xmlObject.selectAttribute( qname.getNamespaceURI(), "val");
						if (null != attribute) {
							outlineValue = attribute.getDomNode().getNodeValue();
						}
					}
					
					if (null != outlineValue) {

						// A value that is not an integer does not stop the scan; a later
						// outlineLvl sibling may still match.
						try {
							return Integer.parseInt(outlineValue);
						} catch (NumberFormatException e) {

							// Value is not an integer - keep looking.
						}
					}
					
				}
			} while ( cursor.toNextSibling() );

		} 
		
		return null;
	}
	
	/**
	 * The constructor is package-private, so only classes in this package can create this
	 * exception.
	 */
	public static class ParagraphPropertiesException extends Exception { 

		private static final long serialVersionUID = 1L;
		
		/**
		 * Create an instance of the exception with the given message and throwable.
		 * @param message an error message.
		 * @param throwable an exception which was encountered while reading the paragraph properties.
		 */
		
		ParagraphPropertiesException(String message, Throwable throwable) { 
			super(message, throwable); 
		} 
	}
}
