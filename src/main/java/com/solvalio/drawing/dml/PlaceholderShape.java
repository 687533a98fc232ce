/*
 * Adapts a PresentationML shape element to TextShape by reading its properties, text body, style
 * and placeholder data from presentation-namespace children. Shape properties, text body,
 * placeholder index and placeholder type are each looked up once and cached behind a loaded flag
 * or a sentinel. Later calls therefore return the stored result, including a null when the element
 * was missing. Visibility and the slide are derived from these cached lookups rather than read
 * separately.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.presentation.render.model.FontStyle;
import com.solvalio.presentation.render.model.ShapeVisitor;
import com.solvalio.presentation.render.model.Slide;
import com.solvalio.presentation.render.model.TextBody;
import com.solvalio.presentation.render.model.TextShape;

import java.util.List;

public class PlaceholderShape implements TextShape {
	
	private XmlElement shape;
	/**
	 * -2 means not yet computed, -1 means computed with no index; getLevel maps -1 to
	 * null.
	 */
	private Integer placeholderIndex = -2;
	private ShapeProperties shapeProperties;
	/**
	 * Set before the lookup, so a missing spPr is searched only once and later calls return the
	 * still-null shapeProperties; textBodyLoaded follows the same rule for txBody.
	 */
	private boolean shapePropsLoaded;
	private boolean textBodyLoaded;
	private TextBodyImpl textBody;
	private boolean typeLoaded = false;
	private PlaceholderType placeholderType = null;

	public PlaceholderShape(XmlElement shape) {
		this.shape = shape;
	}

	@Override
	public FontStyle getFontStyle() {
		if (!shapePropsLoaded) {
			shapePropsLoaded = true;
						
			List props = shape.getChildren(DrawingNamespace.Presentation.getUri(), "spPr");
			
			// Validate
			if (props.isEmpty()) {
				return null;
			}
			
			XmlElement spPr = (XmlElement) props.get(0);
			shapeProperties = new ShapeProperties(spPr);
		}
		
		return shapeProperties;
	}

	@Override
	public TextBody getTextBody() {
		if (!textBodyLoaded) {
			textBodyLoaded = true;
			List textBodies = shape.getChildren(DrawingNamespace.Presentation.getUri(), "txBody");
			
			// Validate
			if (textBodies.isEmpty()) {
				return null;
			}
			XmlElement txBody = (XmlElement) textBodies.get(0);
			textBody = new TextBodyImpl(txBody);
		}
		
		return textBody;
	}

	@Override
	public Integer getLevel() {

		// Walks nvSpPr, nvPr and ph, using only the first of each. idx="3" caches 3, a ph with no
		// idx caches 0, and an idx that is not an integer caches -1. Any missing level leaves -2,
		// which is turned into -1 below.
		if (placeholderIndex == -2) {
		
			List nvSpPrLst = shape.getChildren(DrawingNamespace.Presentation.getUri(), "nvSpPr");	
			if (!nvSpPrLst.isEmpty()) {		
				XmlElement nvSpPr = (XmlElement) nvSpPrLst.get(0);		
				List nvPrLst = nvSpPr.getChildren(DrawingNamespace.Presentation.getUri(), "nvPr");
				if (!nvPrLst.isEmpty()) {
			
					XmlElement nvPr = (XmlElement) nvPrLst.get(0);		
					List phLst = nvPr.getChildren(DrawingNamespace.Presentation.getUri(), "ph");				
					if (!phLst.isEmpty()) {
				
						XmlElement ph = (XmlElement) phLst.get(0);
						String idxAttr = ph.getAttribute("idx");
						if (idxAttr != null) {
							try {
								placeholderIndex = Integer.parseInt(idxAttr);
							} catch (NumberFormatException e) {
								placeholderIndex = -1;
							}
						} else {
							placeholderIndex = 0;
						}
					}
				}
			}
			
			if (placeholderIndex == -2) {
				placeholderIndex = -1;
			}
		}
		
		if (placeholderIndex == -1) {
			return null;
		}
		
		return placeholderIndex;
	}

	@Override
	public ColorResolver getColorResolver() {
		// Not cached: each call builds a new StyleFillColor over the first style child.
		List list = shape.getChildren(DrawingNamespace.Presentation.getUri(), "style");
		
		// Validate
		if (list.isEmpty()) {
			return null;
		}
		
		XmlElement style = (XmlElement) list.get(0);
		
		return new StyleFillColor(style);
	}
	
	@Override
	public Slide getSlide() {
		// The slide comes from the text body's getStyles, so a shape with no txBody has no slide.
		TextBody textBody2 = getTextBody();
		if (textBody2 != null) {
			return textBody2.getStyles();
		}
		return null;
	}

	@Override
	public boolean isVisible() {
		// True only when a ph element was found with a numeric or absent idx.
		if (getLevel() != null) {
			return true;
		}
		return false;
	}

	@Override
	public void accept(ShapeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public PlaceholderType getPlaceholderType() {
		// typeLoaded is set before the lookup, so a shape without a ph type attribute is searched
		// once and null is cached.
		if (typeLoaded) {
			return placeholderType;
		}
		typeLoaded = true;
		
		List nvSpPrLst = shape.getChildren(DrawingNamespace.Presentation.getUri(), "nvSpPr");	
		if (!nvSpPrLst.isEmpty()) {		
			XmlElement nvSpPr = (XmlElement) nvSpPrLst.get(0);
			List nvPrLst = nvSpPr.getChildren(DrawingNamespace.Presentation.getUri(), "nvPr");
			if (!nvPrLst.isEmpty()) {
		
				XmlElement nvPr = (XmlElement) nvPrLst.get(0);
				List phLst = nvPr.getChildren(DrawingNamespace.Presentation.getUri(), "ph");				
				if (!phLst.isEmpty()) {
			
					XmlElement ph = (XmlElement) phLst.get(0);
					String typeAttr = ph.getAttribute("type");
					if (typeAttr != null) {
						placeholderType = PlaceholderType.valueOf(typeAttr);
					}
				}
			}
		}
		

		return placeholderType;
	}
}
