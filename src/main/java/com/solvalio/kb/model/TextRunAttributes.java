/*
 * Builds the java.awt text attribute map for one run of cell text from a font style. The
 * constructor does all the work. It sets the font, resolved through the workbook's font properties
 * when font embedding is on or created directly from the name when it is off. It then sets the
 * foreground colour and any underline, and getAttributes returns the finished map.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.attributes.TextAttribute2;
import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.layout2.FontContext;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.ResolvedColor;
import com.solvalio.sheet.FontAttributeProvider;
import com.solvalio.sheet.FontStyle;
import com.solvalio.sheet.FontStyle.UnderlineType;
import com.solvalio.sheet.StyleProvider;
import com.solvalio.sheet.Workbook;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

public class TextRunAttributes implements FontAttributeProvider {
	private Map<AttributedCharacterIterator.Attribute , Object> attributes;

	public TextRunAttributes(FontStyle style, StyleProvider styles, Workbook workbook) throws OfficeException {
		attributes = new HashMap<AttributedCharacterIterator.Attribute , Object>();			
		String fontName = style.getFontName();
		// A null or empty font name adds no FONT attribute; colour and underline are still set.
		if (fontName != null && fontName.length() > 0) {
			if (workbook.getConvertOptions().getEmbedFonts()) {
				FontDescriptor descriptor = new FontDescriptor(fontName);
				// A null bold or italic flag counts as false.
				descriptor.bold = style.isBold() != null ? style.isBold() : false;
				descriptor.italic = style.isItalic() != null ? style.isItalic() : false;
				descriptor.sizeRatio = style.getFontSize();

				// The font context supplies the Font and is also stored below under the internal
				// font map key.
				FontContext fontContext = workbook.getProperties().getFont(descriptor);
				Font font = fontContext.getFont();

				// the resolved font may differ in size
				if (font.getSize2D() != descriptor.sizeRatio)
					font = font.deriveFont(descriptor.sizeRatio);

				// the resolved font may differ in style flags
				if (font.getStyle() != descriptor.styleFlags())
					font = font.deriveFont(descriptor.styleFlags());

				attributes.put(TextAttribute.FONT, font);

				// font context kept as the run's internal font map
				attributes.put(InternalFontMapAttribute.INTERNAL_FONT_MAP, fontContext);
			} else {
				float size = style.getFontSize();
				// The font is created at size 1 and then derived to the style's size, so a size of
				// 11 gives an 11-point plain font.
				Font font = new Font(fontName, Font.PLAIN, 1).deriveFont(size);
				
				Boolean bold = style.isBold();
				Boolean italic = style.isItalic();
	
				int flags = Font.PLAIN;
	
				if (bold != null && bold.booleanValue())
					flags |= Font.BOLD;
	
				if (italic != null && italic.booleanValue())
					flags |= Font.ITALIC;
	
				// A styled font is derived only when bold or italic is true. Both together combine
				// into BOLD | ITALIC.
				if (flags != Font.PLAIN)
					font = font.deriveFont(flags);				
				
				attributes.put(TextAttribute.FONT, font);
			}
		}

		Color2 color = style.getUnderline();
		if (color != null) {
			ResolvedColor resolved = new ResolvedColor(color, styles);
			attributes.put(TextAttribute.FOREGROUND, resolved.getColor());
		} else {
			// Without a colour the foreground defaults to black, so every run carries a FOREGROUND
			// attribute.
			attributes.put(TextAttribute.FOREGROUND, Color.BLACK);
		}
		
		UnderlineType underlineType = style.getUnderlineType();
		// Only Single and Double map to an UNDERLINE value. Any other type, including null, sets
		// none.
		if (underlineType == UnderlineType.Single) {
			attributes.put(TextAttribute2.UNDERLINE, TextAttribute2.ONE);
		} else if (underlineType == UnderlineType.Double) {
			attributes.put(TextAttribute2.UNDERLINE, TextAttribute2.TWO);
		}
		
	}

	@Override
	public Map<? extends java.text.AttributedCharacterIterator.Attribute, ?> getAttributes() {
		return attributes;
	}
}
