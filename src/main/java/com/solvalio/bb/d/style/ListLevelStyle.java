package com.solvalio.bb.d.style;

import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.measure.HalfPointMeasure;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.paragraph.AttributedTextInfo;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.TextBlockSource;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.font2.TextUtils;
import com.solvalio.layout2.FontContext;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.ListEntry;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListLevelStyle implements TextFrame{
	/**
	 * Text attributes (font, color, direction) applied to the list label
	 */
	private final Map<AttributedCharacterIterator.Attribute, Object> attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();

	/**
	 * Raw structure used to create this level
	 */
	CharacterProperties levelProperties =null;

	private AttributedTextInfo layout;
	
	/**
	 * Order matters: levelProperties must be set before applyFont and getFontSize read it, and
	 * attributes must be filled before they are copied into the AttributedString.
	 */
	public ListLevelStyle(WordParagraph para, ListEntry lents, WordDocument2 doc) throws OfficeException {
		//Resolve Label and font
			levelProperties = HwpfLists.getLevelProperties(lents);
			String listString = doc.getListText(lents);
			//TODO: apply glyph modifications
			
			applyFont(listString, lents, para);
			
			String listfont = HwpfLists.getFontName(doc.getDocument().getFontTable(), levelProperties);
			int charset = HwpfLists.getCharSet(doc.getDocument().getFontTable(), levelProperties);
			
			//TODO: apply letter case resolve, think object handlers em and en lists
			//TODO: if we convert between character typs we will need to change this
			//symbol charset: shift the label characters between code ranges
			if(charset == 0x2){
				StringBuilder conversion= new StringBuilder(); 
				for(int a = 0; a < listString.length(); a++){
					// Characters below 0xF000 are moved into that range; for example 0x41 becomes
					// 0xF041.
					if(listString.charAt(a)-0xF000 <0){
						conversion.append((char) (listString.charAt(a)+0xF000));
					}else{
						conversion.append((char) (listString.charAt(a)-0xF000));
					}
				}
				listString = conversion.toString();
			}
			else if(listfont.toLowerCase().contains("symbol")){
				//TODO: Test this has work
				assert false;
			}
			
			//TODO: resolve this string if it does not use bullets OR is not levels of HI
			if(listString.length() == 0){
				// An empty label gets null text and null alignment, since attributes cannot be
				// added over an empty range of an AttributedString.
				layout = new AttributedTextInfo(null, null);
			} else {
				AttributedString as = new AttributedString(listString);
				as.addAttributes(attributes, 0, listString.length());
				Alignment alignment = null;
				// Level alignment codes: 1 is centre, 2 is right, and 0 or any other value falls
				// back to left.
				switch(HwpfLists.getListLevel(lents).getAlignment()){
				case 1:
					alignment = Alignment.CENTER;
					break;
				case 2:
					alignment = Alignment.RIGHT;
					break;
				case 0:
				default:
					alignment = Alignment.LEFT;
				}
				layout = new AttributedTextInfo(as, alignment);
			}
	}
	
	private void applyFont(String listString, ListEntry lents, WordParagraph wordParagraph) throws OfficeException {
		String listfont = HwpfLists.getFontName(wordParagraph.getContext().getDocument().getFontTable(), levelProperties);
		FontDescriptor fd = wordParagraph.getContext().getDataSourcePart().resolveResource(listfont);
		fd.subscript = isSubscript();
		fd.superscript = isSuperscript();
		fd.italic = levelProperties.isItalic();
		fd.bold = levelProperties.isBold();
		// Points come from the level's half-point size; for example an hps of 24 gives 12.
		fd.sizeRatio = getFontSize().getPointsFloat();
		
		FontContext fc  = wordParagraph.getContext().getFrame().getFont(fd);
		Font infont = fc.getFont();
		
		// deriveFont is called only when the cached font's size or style differs, so a matching
		// cached Font is used as it is.
		if (infont.getSize2D()!=fd.sizeRatio){
			infont = infont.deriveFont(fd.sizeRatio);
		}
		
		if (infont.getStyle()!=fd.styleFlags()){
				infont = infont.deriveFont(fd.styleFlags());
		}
		
		// Priority is a percentage width scale, so 80 gives 0.8. Both 0 and 100 leave the glyphs
		// unscaled.
		if (fd.priority != 100 && fd.priority != 0){
		//horizontal character scaling in percent
			AffineTransform ft =  AffineTransform.getScaleInstance(new Float (fd.priority/100f), 1);
			infont = infont.deriveFont(ft);
		}
		
		// Glyphs are scaled to two thirds and raised by a third of the size; at 12 points that
		// gives 8-point glyphs shifted up 4.
		if(fd.superscript){ 
			//for superscripts the baseline should approx a third up 
				 infont = infont.deriveFont(new AffineTransform(2.0/3.0, 0,0,2.0/3.0,0,  -1.0/3.0*fd.sizeRatio));
		}else if(fd.subscript){ //subscripts are shifted down by a ninth of the size
				// At 12 points the two-thirds glyphs are shifted down by about 1.33.
				infont = infont.deriveFont(new AffineTransform(2.0/3.0, 0,0,2.0/3.0,0, 1.0/9.0*fd.sizeRatio));
		}

		this.attributes.put(TextAttribute.FONT, infont );
		// The FontContext is stored next to the Font so later layout can reach the cached font
		// mapping.
		this.attributes.put(InternalFontMapAttribute.INTERNAL_FONT_MAP, fc );
		
		//TODO: this is a kludge
		this.attributes.put(TextAttribute.FOREGROUND, resolveColor(wordParagraph));
		if(levelProperties.isFBiDi()){
			this.attributes.put(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
		}
	}

	/**
	 * returns the appropriate color for this level
	 * @param wordParagraph 
	 * @return
	 * @throws OfficeException 
	 */
	private Color resolveColor(WordParagraph wordParagraph) throws OfficeException {
		// A negative value means no colour is set for the level.
		int ico24 = levelProperties.getIco24();
		if (ico24 < 0) {

			// Color is not set, get the paragraph color.
			Color c = wordParagraph.getColor();
			// With no paragraph background, the label defaults to black; otherwise a colour
			// contrasting with the background is chosen.
			if (c == null) {
				return Color.black;
			}
			
			return TextUtils.contrastingTextColor(c);
		} else {

			// Color is set already, apply it
			int r = ico24 >> 0 & 0xff;
			int g = ico24 >> 8 & 0xff;
			int b = ico24 >> 16 & 0xff;

			// The low byte is red, then green, then blue; for example 0x0000FF gives pure red.
			return new Color(ico24 >>> 0 & 0xff, ico24 >>> 8 & 0xff, ico24 >>> 16 & 0xff);
		}
	}


	@Override
	public List<Marker> getLines() {
		// TODO: determine this is for
		//why is this needed?
		return null;
	}

	@Override
	public Map<AttributedCharacterIterator.Attribute, Object> getProperties() {
		return attributes;
	}

	/**
	 * Font size of this style
	 */
	@Override
	public Measure getFontSize() {
		// Built new on each call from the level's half-point size, so it follows any change to
		// levelProperties.
		return new HalfPointMeasure(this.levelProperties.getHps());
	}

	@Override
	public boolean isFieldContent() {
		return false;
	}

	@Override
	public void setMarker(TextMarker node) {
		// Nothing to do
		
	}

	@Override
	public void setLabel(FieldLabel label) {
		// Nothing to do
		
	}

	@Override
	public void layout() {
		// Nothing to do
		//List labels are generated in the constructor
	}

	@Override
	public TextMarker getFont() {
		return null;
	}


	/**
	 * Number label
	 */

	public TextBlockSource getLayout() {
		return layout;
	}

	@Override
	public InlineNode getRunBorder() {
		return InlineNode.EMPTY_NODE;
	}

	@Override
	public void setColorModel(TextFrame parent) {
		// TODO: what does this do???
		
	}

	@Override
	public TextNode getBounds() {
		return null;
	}

	@Override
	public boolean isAllCaps() {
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
	public boolean isStrikeThrough() {
		return false;
	}

	@Override
	public boolean isRightToLeft() {
		// Mirrors the right-to-left flag of the level properties.
		return levelProperties.isFBiDi();
	}

	@Override
	public boolean isSmallCaps() {
		return false;
	}

	@Override
	public int getVerticalOffset() {
		// Returns the level's half-point position value as is.
		return this.levelProperties.getHpsPos();
	}
}
