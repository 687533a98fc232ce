/*
 * Holds one run of text with its frame and transforms the string once, in the constructor. It
 * rejects null or empty input, upper-cases for all caps, and, for a font whose descriptor carries
 * a particular flag value, moves each character into the private-use block. Attribute, colour,
 * direction, caps and offset queries go straight to the frame, and attached comments build up in a
 * list.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.layout2.FontContext;
import com.solvalio.office.OfficeException;
import com.solvalio.util.LicenseValidator;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.TextNode;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SymbolRun implements TextNode {

	private String text;
	private TextFrame font;
	/**
	 * Starts empty, and setChildren appends to it, so repeated calls add to it instead of
	 * replacing it. getChildren returns this live list.
	 */
	private List<NamedMarker> comments = new ArrayList<NamedMarker>();
	
	public SymbolRun(String str, TextFrame font) {
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException("str can not be null nor empty. (str: " + str + ")");
		}
		
		// When the frame reports all caps, the text is upper-cased before any glyph mapping.
		if (font.isAllCaps()) {
			str = str.toUpperCase();
		}
		
		try {
			// The font map comes from the frame's attributes. An OfficeException during this
			// lookup is only logged, and the text keeps its caps-adjusted form.
			FontContext fontMap = (FontContext)font.getProperties().get(InternalFontMapAttribute.INTERNAL_FONT_MAP);
			if (fontMap != null) {
				FontDescriptor file = fontMap.getFontFile();
				
				// symbol fonts map their glyphs into the 0xF000 private use range
				if (file != null && file.flags == 2) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < str.length(); i++) {
						// Example: 'A' (0x41) becomes 0xF041.
						sb.append((char) (0xF000 | str.charAt(i)));
					}
					
					str = sb.toString();
				}
			}
		} catch (OfficeException e) {
			LicenseValidator.debugPrint(e.getMessage());
		}
		
		this.text = str;
		this.font = font;
	}

	@Override
	public String getContent() {
		return text;
	}

	@Override
	public Map<? extends AttributedCharacterIterator.Attribute, Object> getProperties() throws OfficeException {
		return font.getProperties();
	}

	@Override
	public TextMarker getColorModel() {
		return font.getFont();
	}

	@Override
	public void setChildren(List<? extends NamedMarker> comments) {
		this.comments.addAll(comments);
	}

	@Override
	public List<NamedMarker> getChildren() {
		return comments;
	}

	@Override
	public boolean isRightToLeft() {
		return font.isRightToLeft();
	}


	@Override
	public boolean isSmallCaps() {
		return font.isSmallCaps();
	}

	@Override
	public int getVerticalOffset() {
		return font.getVerticalOffset();
	}

	
}
