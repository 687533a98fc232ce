/*
 * Turns the formatting of a piece of HWPF character-run text into java.awt.font attributes;
 * WordParagraph builds one for each piece of text it finds inside a field. The constructor
 * resolves a font through the paragraph's document context and derives its size, style, width
 * stretch and super- or subscript transform. It then stores the font, underline, spacing, colors
 * and direction in the map that getProperties returns, and wraps the text in the single TextRun
 * that getLines returns. Colors fall back to the owning WordParagraph's shading. getBounds
 * separately builds a SymbolRun from the run's XstDispFldRMark bytes.
 */
package com.solvalio.bb.d.style;

import com.solvalio.bb.attributes.TextAttribute2;
import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.measure.HalfPointMeasure;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.shape.text.run.SymbolRun;
import com.solvalio.bb.shape.text.run.TextRun;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.FontResolver;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.font2.TextUtils;
import com.solvalio.layout2.FontContext;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.usermodel.CharacterRun;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharacterRunSegment implements TextFrame {
	
	private CharacterRun run;
	private List<Marker> parts = new ArrayList<Marker>();
	/**
	 * Filled once by applyFont; getProperties returns this map itself, and WordParagraph.getText
	 * reuses the last frame's map to style the paragraph mark.
	 */
	private final Map<AttributedCharacterIterator.Attribute, Object> attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();
	private WordParagraph paragraph;
	
	public CharacterRunSegment(CharacterRun run, String text, WordParagraph paragraph) throws OfficeException {
		this.run = run;
		this.paragraph = paragraph;
		
		applyFont(text);
		
		parts.add(new TextRun(text, this));
	}

	private void applyFont(String text) throws OfficeException {
		FontResolver resolver = paragraph.getContext().getFrame();
		
		// The name depends on the run, the document font table, the text itself and whether the
		// run is a special character.
		String name = HwpfRuns.getFontName(run, paragraph.getContext().getDocument().getFontTable(), text, run.isSpecialCharacter());
		/**
		 * Get the font
		 */
		FontDescriptor descriptor = paragraph.getContext().getDataSourcePart().resolveResource(name);
		descriptor.subscript = isSubscript();
		descriptor.superscript = isSuperscript();
		descriptor.priority = HwpfRuns.getPctWidth(run);
		descriptor.italic = run.isItalic();
		descriptor.bold = run.isBold();
		// Always 10 pt here, since getFontSize is fixed at 20 half-points.
		descriptor.sizeRatio = getFontSize().getPointsFloat();
		
		FontContext fonts = resolver.getFont(descriptor);
		Font f = fonts.getFont();
		// Derives a new font only on a mismatch, so a resolved font already at the requested point
		// size is kept.
		if (f.getSize2D() != descriptor.sizeRatio) {
			//apply the size.
			f = f.deriveFont(descriptor.sizeRatio);
		}
		if (f.getStyle() != descriptor.styleFlags()) {
			f = f.deriveFont(descriptor.styleFlags());
		}
		// Stretches only the x axis: a percentage of 80 gives a 0.8 scale, narrowing the glyphs
		// while keeping their height.
		if (descriptor.priority != 100 & descriptor.priority != 0) {
			f = f.deriveFont(AffineTransform.getScaleInstance(Float.valueOf(descriptor.priority / 100F).floatValue(), 1.0D));
		}
		/**
		 * Shrink and raise or lower the text; only one of the two applies
		 */
		if (descriptor.superscript) {
			// Two-thirds size, with the baseline raised by a third of the size because negative y
			// points up; at 10 pt the glyphs become about 6.67 pt and move up about 3.33 pt.
			f = f.deriveFont(new AffineTransform(0.66666666666666663D, 0.0D, 0.0D, 0.66666666666666663D, 0.0D,
					-0.3333333333333333D * descriptor.sizeRatio));
		} else if (descriptor.subscript) {
			// Same scale, lowered by a ninth of the size, which is about 1.11 pt at 10 pt.
			f = f.deriveFont(new AffineTransform(0.66666666666666663D, 0.0D, 0.0D, 0.66666666666666663D, 0.0D,
					0.1111111111111111D * descriptor.sizeRatio));
		}
		attributes.put(TextAttribute.FONT, f);
		attributes.put(InternalFontMapAttribute.INTERNAL_FONT_MAP, fonts);
		
		// Every positive underline code maps to the single on value, so underline styles are not
		// told apart.
		if (run.getUnderlineCode() > 0) {
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		
		if (isStrikeThrough()) {
			attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}
		
		int spacing = run.getCharacterSpacing();
		if (spacing != 0) {
			// Character spacing is in twentieths of a point, so 40 becomes 2.0; zero adds no
			// entry.
			attributes.put(TextAttribute2.SPACING, spacing / 20f);
		}
		
		//foregroundColor
		attributes.put(TextAttribute.FOREGROUND, foregroundColor());
		
		// A highlight outranks paragraph shading; if colorFromIndex gives null and the paragraph
		// color is null too, no background entry is written.
		if (highlightColor() != null) {
			attributes.put(TextAttribute.BACKGROUND, highlightColor());
		} 
		else if (backgroundColor() != null) {
			attributes.put(TextAttribute.BACKGROUND, backgroundColor());
		}
		
		if (HwpfRuns.isRTL(run)) {
			attributes.put(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
		}
	}

	private Color foregroundColor() throws OfficeException {
		int color = run.getIco24();
		// A negative value means no explicit color: the text is black when the paragraph has no
		// color, otherwise a color that contrasts with it.
		if (color < 0) {
			Color bg = paragraph.getColor();
			if (bg == null)
				return Color.black;

			return TextUtils.contrastingTextColor(bg);
		}

		// The low byte is red, then green, then blue, so 0x0000FF yields pure red.
		int red = (color >> 0) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = (color >> 16) & 0xFF;

		red = (color >>> 0) & 0xFF;
		green = (color >>> 8) & 0xFF;
		blue = (color >>> 16) & 0xFF;


		
		return new Color(red, green, blue);
	}
	
	protected Color highlightColor() {
		return colorFromIndex(run.getHighlightedColor());
	}

	/**
	 * Indexes 1 to 16 give fixed colors; 0 and every other value fall through to null, which
	 * applyFont treats as no highlight.
	 */
	protected Color colorFromIndex(byte icoBase) {
		Color bg = null;
		switch (icoBase) {
		case 1:
			bg = Color.black;
			break;
		case 2:
			bg = Color.blue;
			break;
		case 3:
			bg = Color.cyan;
			break;
		case 4:
			bg = Color.green;
			break;
		case 5:
			bg = new Color(0xff00ff);
			break;
		case 6:
			bg = Color.red;
			break;
		case 7:
			bg = new Color(0xffff00);
			break;
		case 8:
			bg = Color.white;
			break;
		case 9:
			bg = new Color(0x000080);
			break;
		case 10:
			bg = new Color(0x008080);
			break;
		case 11:
			bg = new Color(0x008000);
			break;
		case 12:
			bg = new Color(0x800080);
			break;
		case 13:
			bg = new Color(0x800000);
			break;
		case 14:
			bg = new Color(0x808000);
			break;
		case 15:
			bg = new Color(0x808080);
			break;
		case 16:
			bg = new Color(0xc0c0c0);
			break;
		}
		return bg;
	}
	
	protected Color backgroundColor() throws OfficeException {
		return paragraph.getColor();
	}

	@Override
	public List<Marker> getLines() {

		return parts;
	}

	@Override
	public Map<AttributedCharacterIterator.Attribute, Object> getProperties() {

		return attributes;
	}

	@Override
	public Measure getFontSize() {
		
		return new HalfPointMeasure(20);
	}

	@Override
	public boolean isFieldContent() {
		
		return true;
	}

	@Override
	public boolean isAllCaps() {
		
		return false;
	}

	@Override
	public boolean isStrikeThrough() {
		
		return false;
	}

	@Override
	public boolean isSmallCaps() {
		
		return false;
	}

	@Override
	public int getVerticalOffset() {
		
		return 0;
	}

	@Override
	public boolean isRightToLeft() {
		
		return false;
	}

	@Override
	public boolean isSuperscript() {
		
		return false;
	}

	@Override
	public boolean isSubscript() {
		
		return false;
	}

	@Override
	public void setMarker(TextMarker marker) {
		
	}

	@Override
	public void setLabel(FieldLabel fieldLabel) {
		
	}

	@Override
	public void layout() {
		
	}

	@Override
	public TextMarker getFont() {
		
		return null;
	}
	
	@Override
	public InlineNode getRunBorder() {
		
		return InlineNode.EMPTY_NODE;
	}

	@Override
	public void setColorModel(TextFrame previous) {
		
	}

	@Override
	public TextNode getBounds() {
		// The first byte is the character count; characters sit at even offsets and each takes one
		// byte, so a count of 3 reads bytes 2, 4 and 6.
		byte fldListNum = HwpfRuns.getProperties(run).getXstDispFldRMark()[0];
		char[] dtxt = new char[fldListNum];
		for (int i =0; i < fldListNum; i++) {
			dtxt[i] = (char) HwpfRuns.getProperties(run).getXstDispFldRMark()[2*(i+1)];
		}
		
		String txt = new String (dtxt);
		
		// A count of 0 gives an empty string, which is reported as null rather than as an empty
		// SymbolRun.
		if (txt.length() < 1)
			return null;
		
		return new SymbolRun(txt, this);
	
	}
	
}
