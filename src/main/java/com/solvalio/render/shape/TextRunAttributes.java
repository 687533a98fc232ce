/*
 * Converts one run's TextProperties into an AWT attribute map, all inside the constructor. It
 * resolves a font name. When the convert options ask for embedded fonts, it gets the font through
 * the document's font resolver and also stores the resolver context; otherwise it builds a plain
 * java.awt.Font with bold and italic style bits. It then sets the foreground colour, an optional
 * outline colour and width, and single or double underline, resolving named colours through the
 * optional NameResolver and then the document's ColorScheme.
 */
package com.solvalio.render.shape;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.FillSpec;
import com.solvalio.drawing.model.LabeledCount;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.bb.attributes.TextAttribute2;
import com.solvalio.layout2.FontContext;
import com.solvalio.office.OfficeException;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.presentation.render.model.Marker;
import com.solvalio.drawing.dml.NullDrawingElement;
import com.solvalio.sheet.FontStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal helper class that aggregates all the attribute information for a TextRun.
 * It pulls the required information from the rendering context (ColorScheme) and couples that to 
 * the textProperties associated with the TextRun from the document.  
 * To use:  create the TextRunAttributes passing it the TextProperties and a Context object.
 * Once the TextRunAttributes is created, getAttributes() returns all the attributes needed to 
 * create a TextSpan for the TextRun.
 */
public class TextRunAttributes {

	/**
	 * Filled only by the constructor; getAttributes returns this map itself.
	 */
	private Map<AttributedCharacterIterator.Attribute, Object> attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();
	
	
	public TextRunAttributes (TextProperties textProperties, ColorResolver fontNameSource, Presentation documentContext,
                              NameResolver colorMap) throws OfficeException, IOException {
		ColorScheme rc = documentContext.getDocument();
		
		String fontName = getFontName( textProperties, fontNameSource, rc );
		// Create the font if a name is found for the TextRun
		if (fontName != null && fontName.length() > 0) {
			if (documentContext.getConvertOptions().getEmbedFonts()) {

				FontDescriptor font = new FontDescriptor(fontName);
				
				font.bold = isItalic( textProperties, fontNameSource, rc );
				font.italic = isBold( textProperties, fontNameSource, rc );
				font.sizeRatio = getFontSize( textProperties, fontNameSource,rc );
				
				FontContext context = documentContext.getFontResolver().getFont(font);
				
				Font f = context.getFont();
				
				// A copy is derived only when the resolved font's size differs from the requested
				// one; a request for 18 against a 12-point font gives an 18-point copy.
				if (f.getSize2D() != font.sizeRatio){
					f = f.deriveFont(font.sizeRatio);
				}
				
				attributes.put(TextAttribute.FONT, f );
				attributes.put(InternalFontMapAttribute.INTERNAL_FONT_MAP, context );
			} else {
				
				float fontSize = getFontSize( textProperties, fontNameSource,rc );												
				// The plain path derives the run size from a 1-point font, then adds style bits
				// only if a flag is true; bold and italic together give BOLD | ITALIC.
				Font f = new Font(fontName, Font.PLAIN, 1).deriveFont(fontSize);
				
				Boolean isBold = textProperties.isBold();
				Boolean isItalic = textProperties.isItalic();
					
				int attrs = Font.PLAIN;
				if (isBold != null && isBold.booleanValue()){
					attrs = attrs | Font.BOLD ;
				}
				
				if (isItalic != null && isItalic.booleanValue()){
					attrs = attrs | Font.ITALIC ;
				}
				
				if ( attrs != Font.PLAIN){
					f = f.deriveFont(attrs);
				}
				
				attributes.put(TextAttribute.FONT, f );
			}
		}
		
		// BLACK is the fallback. A NullDrawingElement stores null instead, a FillSpec uses its
		// direct colour or else its resolved name, and any other value resolves a fixed default
		// name; a lookup that finds nothing keeps BLACK.
		Color c = Color.BLACK;
		
		Marker fill = textProperties.getFontFace();
		if (fill instanceof NullDrawingElement) {
			c = null;
		} else if (fill instanceof FillSpec){
		
			FillSpec fillSpec = (FillSpec) fill;

			if( fillSpec != null){
				Color cSpec = fillSpec.getColor();
				if( cSpec != null){
					c = cSpec;
				}else {
					String name = fillSpec.getName();
					if( name != null){
						if( colorMap != null)
							name = colorMap.resolveName( name);
						
						Color nameColor = rc.getColorByName( name);
						if( nameColor != null)
							c = nameColor; 
					}
				}
			}
		} else {
			String name = "tx1";
			if ( colorMap != null){
				name = colorMap.resolveName(name);
			}
			Color nameColor = rc.getColorByName( name);
			if( nameColor != null){
				c = nameColor;
			}
		}
		
		
		// The key is always present, with a null value for a NullDrawingElement fill.
		attributes.put( TextAttribute.FOREGROUND, c );
		
		
		BulletStyle decoration= textProperties.getDecoration();
		if (decoration != null){
			Marker oFill = decoration.getFill();
			
			// Outline attributes need a FillSpec fill. The colour is skipped when neither the
			// direct nor the named colour resolves, but the width is still stored.
			if( oFill instanceof FillSpec){
				FillSpec fillSpec = (FillSpec) oFill;
				Color cSpec = fillSpec.getColor();		
				if( cSpec != null){
					attributes.put( TextAttribute2.OUTLINE_COLOR, cSpec );
				}else {
					String name = fillSpec.getName();
					if( name != null){
						if( colorMap != null)
							name = colorMap.resolveName( name);
						
						Color nameColor = rc.getColorByName( name);
						if( nameColor != null){
							attributes.put( TextAttribute2.OUTLINE_COLOR, nameColor );
						}
					}
				}
				
				float width = decoration.getWidth();
				attributes.put( TextAttribute2.OUTLINE_WIDTH, new Float(width));
			}
		}
		
		
		FontStyle.UnderlineType font = textProperties.getFontSpec(); 
		// Underline types other than Single and Double, or none at all, add no underline
		// attribute.
		if (font == FontStyle.UnderlineType.Single){
			attributes.put( TextAttribute2.UNDERLINE, TextAttribute2.ONE);
		} else if (font == FontStyle.UnderlineType.Double) {
			attributes.put( TextAttribute2.UNDERLINE, TextAttribute2.TWO);
		}
		
	}
	
	private boolean isBold( TextProperties textProperties, ColorResolver fontNameSource, ColorScheme rc ) {
		Boolean bIsBold = textProperties.isItalic();
		
		if( bIsBold != null && bIsBold.booleanValue() )
			return true;
		
		return false;
	}
	
	private boolean isItalic( TextProperties textProperties, ColorResolver fontNameSource, ColorScheme rc ) {
		Boolean bIsItalic = textProperties.isBold();
		
		if( bIsItalic != null && bIsItalic.booleanValue() )
			return true;
		
		return false;
	}
	
	/**
	 * The index is in hundredths, so 1800 gives 18.0; with no index the size is 0.
	 */
	private float getFontSize( TextProperties textProperties, ColorResolver fontNameSource, ColorScheme rc ) {
		if( textProperties.getIndex() != null ) {
			return textProperties.getIndex().intValue() / 100.0f;
		}
		
		return 0;			
	}

	/**
	 * Tries the run's label first, replacing one that starts with a plus sign and is exactly six
	 * characters long by the result of rc.getThemeName. Without a label it asks fontNameSource,
	 * and only when that is also missing falls back to a fixed name.
	 */
	private String getFontName( TextProperties textProperties, ColorResolver fontNameSource, ColorScheme rc ) {
		LabeledCount labeled = textProperties.getLabeled();
		if( labeled != null ) {
			String fontName = labeled.getLabel();
		
			if( fontName != null ) {
				if( fontName.startsWith("+") && fontName.length() == 6 ) {
					fontName = rc.getThemeName( fontName );
				}
				
				return fontName;
			}
		}
		
		if( fontNameSource != null )
			return fontNameSource.resolveText( rc );
		
		return "Calibri";
	}
	
	public Map<? extends AttributedCharacterIterator.Attribute, Object> getAttributes(){
		return attributes;
	}
}
