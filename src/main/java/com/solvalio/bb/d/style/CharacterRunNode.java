package com.solvalio.bb.d.style;

import com.solvalio.layout.ContentAdapter;
import com.solvalio.layout.ImageSource;
import com.solvalio.bb.attributes.TextAttribute2;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.measure.HalfPointMeasure;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.shape.text.run.ListMarkerRun;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.shape.text.run.PlainPilcrowRun;
import com.solvalio.bb.shape.text.run.SymbolRun;
import com.solvalio.bb.footnotes.FootnoteSeparator;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.word.reader.shape.ShapeProperties;
import com.solvalio.word.reader.shape.ShapeLayout;
import com.solvalio.word.reader.footnote.FloatingShapeProvider;
import com.solvalio.word.reader.footnote.FootnoteReference;
import com.solvalio.bb.d.f.shape.border.BorderAdapter;
import com.solvalio.shapes.DefaultLayoutProperties;
import com.solvalio.shapes.FigureSource;
import com.solvalio.shapes.GroupDrawable;
import com.solvalio.shapes.GroupSource;
import com.solvalio.shapes.ScaledDrawable;
import com.solvalio.shapes.Figure;
import com.solvalio.h.escher.EscherShapeBounds;
import com.solvalio.layout2.FontContext;
import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.font2.TextUtils;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.model.FSPA;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Range;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharacterRunNode implements TextFrame {
	private CharacterRun run;
	private List<Marker> elements = new ArrayList<Marker>();
	private final Map<AttributedCharacterIterator.Attribute, Object> attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();
	private WordParagraph context;
	private TextMarker layoutContext;
	private WordDocument2 document;
	private boolean endsSection;

	public CharacterRunNode(CharacterRun run, String string, WordParagraph context, boolean inHeader, WordDocument2 document, boolean lastRun, int offset) throws OfficeException {
		this.run = run;
		this.context = context;
		this.document = document;
		applyFontAttributes(string);
		
		// Pull out bookmark nodes from starting and ending locations
		int start = run.getStartOffset();
		int end = run.getEndOffset();
		elements.addAll(document.getBookmarks(start, end));
		buildElements(inHeader, document, lastRun, string, offset);
	}

	protected String getText() {
		StringBuffer sb = new StringBuffer();
		for (Marker m : elements){
			if (m instanceof TextNode){
				// add the TextNode content to the result string
				sb.append(((TextNode) m).getContent());
			}
		}
		
		return sb.toString();
	}

	private void buildElements(boolean inHeader, WordDocument2 document, boolean lastRun, String string, int offset) throws OfficeException {
		if (lastRun){
			// remove the trailing paragraph or cell mark
			if (string.endsWith("\r") || string.endsWith("\u0007"))
				string = string.substring(0, string.length()-1);
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (int i=0; i<string.length(); i++){
			char ch = string.charAt(i);
			
			switch (ch){
			case 1:
				if (run.isSpecialCharacter()){
					// look for embedded image
					flushText(sb);
					addInlinePicture(document);
				}
				break;
			case 2:
				if (run.isSpecialCharacter()){
					flushText(sb);
					addFootnoteReference (document, i + offset);
				}
				break;
			case 3:
				if (run.isSpecialCharacter()){
					flushText(sb);
					elements.add(new ContentAdapter(new FootnoteSeparator(), new DefaultLayoutProperties(0f, 0f)));
				}
				// falls through
			case 4:
			case 5:
			case 0x13:
			case 0x14:
			case 0x15:
			case '<':
			case '>':
				if (!run.isSpecialCharacter()){
					sb.append(ch);
				}
				break;
			case 0x08:
				if (run.isSpecialCharacter()){
					flushText(sb);
					addDrawing(document, i + offset);
				}
				break;
			case 0x09:// tab
				flushText(sb);
				elements.add(new com.solvalio.bb.shape.text.run.ParagraphStyle(this));
				break;
			case 0x0b://soft carriage return
			case 0x0d://carriage return
				flushText(sb);
				elements.add(new PlainPilcrowRun(this));
				break;
			case '\f':
				flushText(sb);
				if (!inHeader){
					if (lastRun && i == string.length() - 1 && HwpfRuns.endsSection(run)){
						endsSection = true;
					} else {
						elements.add(new ListMarkerRun(this));
					}
				}
				break;
			case 14:
				break;
			// is symbol?
			case 0x28:
				if (run.isSpecialCharacter()){		
					flushText(sb);
					addSymbol();
				} else {
					sb.append(ch);
				}
				break;
			case '\u2002':
				sb.append("\u2002"); // en space
				break;
			case '\u2003':
				sb.append("\u2003"); // em space
				break;
			default:
				sb.append(ch);
				break;
			}
		}
		flushText(sb);
	}

	private void addFootnoteReference(WordDocument2 document, int cpOffset) {
		Range footnoteRange = document.getDocument().getFootnoteRange();
		if (run.getStartOffset() >= footnoteRange.getStartOffset() && run.getStartOffset() < footnoteRange.getEndOffset()){
			int index = document.getFootnoteIndex(run.getStartOffset() + cpOffset);
			elements.add(new FootnoteReference(this, index));
		} else {
			int number = document.getBookmarkIndex(run.getStartOffset() + cpOffset);
			elements.add(new FloatingShapeProvider(document, "" + (number+1)));
			
			elements.add(new SymbolRun(number+1 + "", this){
				@Override
				public Map<? extends AttributedCharacterIterator.Attribute, Object> getProperties() throws OfficeException {
					Map base = super.getProperties();
					
					Map<AttributedCharacterIterator.Attribute, Object> attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>(base);
					Object fontObj = attributes.get(TextAttribute.FONT);
					if (fontObj instanceof Font){
						Font font = (Font) fontObj;
						// shrink and raise the footnote number
						AffineTransform at = new AffineTransform(2.0/3, 0, 0, 2.0/3, 0, -1.0/3 * font.getSize2D());
						attributes.put(TextAttribute.FONT, font.deriveFont(at));
					}
					
					return attributes;
				}
			});
		}
	}

	private void addDrawing(WordDocument2 document, int cpOffset) throws OfficeException {
		// get the shape anchored at this position
		FSPA anchor = document.getFspa(run, cpOffset);
		if (anchor != null){
			ShapeProperties shape = document.getDrawingTable().getShape(anchor.getSpid());
			if (shape != null){
				shape.setParagraphSource(document.createTextBoxAccess());
				FigureSource drawable = null;
				if (shape instanceof GroupSource){
					drawable = new GroupDrawable((GroupSource) shape);
				} else if (shape instanceof Figure){
					drawable = new ScaledDrawable((Figure) shape);
				}
				if (drawable != null){
					ShapeLayout layout = new ShapeLayout(anchor, shape);
					elements.add(new ContentAdapter(drawable, layout));
				}
			}
			return;
		}
	}

	private void flushText(StringBuilder sb) {
		if (sb.length() > 0){
			elements.add(new SymbolRun(sb.toString(), this));
			sb.setLength(0);
		}
	}

	private void addSymbol() {
		// map the symbol character into the private use area
		char chValue = (char) (0xf000 | run.getSymbolCharacter() & 0xffff);
		elements.add(new SymbolRun(chValue + "", this));
	}

	private void addInlinePicture(WordDocument2 document) {
		// find inline shape and turn it into a drawable
		ImageSource image = document.getPicture(run);
		if (image != null){
			ScaledDrawable eshapeDrawable = 
					new ScaledDrawable(new EscherShapeBounds(image));
			Rectangle2D bounds = eshapeDrawable.getBounds();
			DefaultLayoutProperties lp = new DefaultLayoutProperties((float)bounds.getWidth(), (float)bounds.getHeight());
			elements.add(new ContentAdapter(eshapeDrawable, lp));
		}
		
	}

	private void applyFontAttributes(String string) throws OfficeException {
		//setup font attributes
		String fontName = HwpfRuns.getFontName(run, document.getDocument().getFontTable(), string, run.isSpecialCharacter());
		
		FontDescriptor descriptor = context.getContext().getDataSourcePart().resolveResource(fontName);
		descriptor.subscript = isSubscript();
		descriptor.superscript = isSuperscript();
		descriptor.priority = HwpfRuns.getPctWidth(run);
		descriptor.italic = run.isItalic();
		descriptor.bold = run.isBold();
		descriptor.sizeRatio = getFontSize().getPointsFloat();
		
		FontContext fc = document.getFrame().getFont(descriptor);
		Font font = fc.getFont();
		
		if (font.getSize2D() != descriptor.sizeRatio){
			font = font.deriveFont(descriptor.sizeRatio);
		}

		if (descriptor.priority != 100 && descriptor.priority != 0){
			AffineTransform at = AffineTransform.getScaleInstance(new Float(descriptor.priority / 100f), 1);
			font = font.deriveFont(at);
		}
		
		if (descriptor.superscript){
			// shrink and raise
			font = font.deriveFont(new AffineTransform(2.0/3, 0, 0, 2.0/3, 0, -1.0/3 * descriptor.sizeRatio));
		} else if (descriptor.subscript){
			// shrink and lower
			font = font.deriveFont(new AffineTransform(2.0/3, 0, 0, 2.0/3, 0, 1.0/9 * descriptor.sizeRatio));
		}
		
		attributes.put(TextAttribute.FONT, font);
		attributes.put(InternalFontMapAttribute.INTERNAL_FONT_MAP, fc);
		
		if (run.getUnderlineCode() > 0){
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		if (isStrikeThrough()){
			attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}
		
		int spacing = run.getCharacterSpacing();
		if (spacing != 0){
			attributes.put(TextAttribute2.SPACING, spacing/20f);
		}
		
		if (run.isOutlined()){
			attributes.put(TextAttribute2.OUTLINE_COLOR, getForegroundColor());
			attributes.put(TextAttribute2.OUTLINE_WIDTH, new Float(0.75f));
		} else {
			attributes.put(TextAttribute.FOREGROUND, getForegroundColor());
		}
		
		if (getHighlightColor() != null){
			attributes.put(TextAttribute.BACKGROUND, getHighlightColor());
		} else if (getDefaultColor() != null){
			attributes.put(TextAttribute.BACKGROUND, getDefaultColor());
		}
		
		if (HwpfRuns.isRTL(run)){
			attributes.put(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
		}
		
		int offset = run.getVerticalOffset();
		if (offset != 0){
			attributes.put(TextAttribute2.BASELINE_OFFSET, offset);
		}
	}
	
	protected Color getDefaultColor() throws OfficeException {
		return context.getColor();
	}

	protected Color colorForIndex(byte index){
		switch (index){
		case 0x01:
			return Color.black;
		case 0x02:
			return Color.blue;
		case 0x03:
			return Color.cyan;
		case 0x04:
			return Color.green;
		case 0x05:
			return new Color(0xff00ff);
		case 0x06:
			return Color.red;
		case 0x07:
			return new Color(0xffff00);
		case 0x08:
			return Color.white;
		case 0x09:
			return new Color(0x000080);
		case 0x0a:
			return new Color(0x008080);
		case 0x0b:
			return new Color(0x008000);
		case 0x0c:
			return new Color(0x800080);
		case 0x0d:
			return new Color(0x800000);
		case 0x0e:
			return new Color(0x808000);
		case 0x0f:
			return new Color(0x808080);
		case 0x10:
			return new Color(0xc0c0c0);

		}
		return null;
	}
	
	protected Color getHighlightColor(){
		return colorForIndex (run.getHighlightedColor());
	}
		
	private Color getForegroundColor() throws OfficeException {
		int ico24 = run.getIco24();
		if (ico24 < 0){
			Color defaultColor = getDefaultColor();
			if (defaultColor == null)
				return Color.black;
			
			//Contrasting color that match with paragraph fore/back colors
			return TextUtils.contrastingTextColor(defaultColor);
		}
		
		// the low byte holds red, the high byte blue
		int blue = (ico24 >> 0) & 0xFF;
		int green = (ico24 >> 8) & 0xFF;
		int red = (ico24 >> 16) & 0xFF;
		
		return new Color(((ico24 >>> 0) & 0xFF), ((ico24 >>> 8) & 0xFF), ((ico24 >>> 16) & 0xFF));
	}
	
	@Override
	public boolean isFieldContent() {
		return false;
	}

	@Override
	public List<Marker> getLines() {
		return elements;
	}

	@Override
	public Map<AttributedCharacterIterator.Attribute, Object> getProperties() {
		return attributes;
	}

	@Override
	public Measure getFontSize() {
		return new HalfPointMeasure(run.getFontSize());
	}

	@Override
	public void setMarker(TextMarker node) {
		layoutContext = node;
	}

	@Override
	public TextMarker getFont() {
		return layoutContext;
	}

	@Override
	public void setLabel(FieldLabel fieldLabel) {
	}

	@Override
	public void layout() throws OfficeException {
		// POI 5 applies no hyperlink styling to runs, so there is none to turn off here.
		attributes.clear();
		applyFontAttributes("");
		//Ensure that if hyperlink styling was applied to this run, we need to update attributes to remove the style now.
	}

	@Override
	public InlineNode getRunBorder() {
		BorderCode brc = run.getBorder();
		
		if (brc != null && !brc.isEmpty() && !BorderCodes.isNegativeOne(brc))
			return new BorderAdapter(run.getBorder());
		
		return InlineNode.EMPTY_NODE;
	}

	/**
	 * Border frame
	 */
	@Override
	public void setColorModel(TextFrame frame) {
		TextNode frameNode = frame.getBounds();
		if (frameNode != null)
			elements.add(0, frameNode);	
	}
	
	@Override
	public TextNode getBounds() {
		return null;
	}

	@Override
	public boolean isAllCaps() {
		return run.isCapitalized();
	}

	@Override
	public boolean isSuperscript() {
		return (run.getSubSuperScriptIndex() == 1);
	}

	@Override
	public boolean isSubscript() {
		return (run.getSubSuperScriptIndex() == 2);
	}

	@Override
	public boolean isStrikeThrough() {
		return run.isStrikeThrough();
	}

	@Override
	public boolean isRightToLeft() {
		return HwpfRuns.isRTL(run);
	}

	@Override
	public boolean isSmallCaps() {
		return run.isSmallCaps();
	}

	@Override
	public int getVerticalOffset() {
		return run.getVerticalOffset();
	}

	public boolean endsSection() {
		return endsSection;
	}
}
