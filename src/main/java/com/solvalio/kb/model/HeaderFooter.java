/*
 * Lays out and paints the odd-page header and footer of a worksheet page. The constructor parses
 * each header and footer string with parseSections, which walks the & codes and feeds a
 * SectionBuilder that fills left, center and right paragraph lists. Each list becomes an aligned
 * RichTextBlock, laid out by a BlockLayout at the page width less two margins. collectItems
 * returns the six layouts' boxes, headers first. paint draws the headers from the top margin and
 * the footers bottom-aligned above the bottom margin.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.shape.text.RichText;
import com.solvalio.bb.shape.text.TextContent;
import com.solvalio.bb.shape.text.TextRunSequence;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.bb.text.model.StyledText;
import com.solvalio.sheet.SheetExtension;
import com.solvalio.sheet.StyleProvider;
import com.solvalio.sheet.Worksheet;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.HeaderFooterText;
import com.solvalio.paging.tiling.BlockLayout;
import com.solvalio.paging.tiling.WorksheetRenderer;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderFooter implements SheetExtension {
	
	private Worksheet pageSetup;
	
	private BlockLayout headerLeft;
	private BlockLayout headerCenter;
	private BlockLayout headerRight;
	
	private BlockLayout footerLeft;
	private BlockLayout footerCenter;
	private BlockLayout footerRight;
	private Dimension pageSize;

	public HeaderFooter(HeaderFooterText oddHeader, HeaderFooterText oddFooter, Worksheet worksheet, Dimension pageSize) throws OfficeException {
		// Assigned before parseSections runs, because the SectionBuilder constructor reads the
		// default style through pageSetup.
		pageSetup = worksheet;
		this.pageSize = pageSize;
		
		ArrayList<RichTextParagraph> leftHeaderParagraphs = new ArrayList<RichTextParagraph>();
		ArrayList<RichTextParagraph> rightHeaderParagraphs = new ArrayList<RichTextParagraph>();
		ArrayList<RichTextParagraph> centerHeaderParagraphs = new ArrayList<RichTextParagraph>();
		// A null header is parsed as an empty string, which yields no paragraphs in any of the
		// three lists.
		parseSections(oddHeader != null ? oddHeader.getText() : "", leftHeaderParagraphs, centerHeaderParagraphs, rightHeaderParagraphs);
		
		StyleProvider docCtx = worksheet.getView().getDefaultStyle();
		Map<? extends AttributedCharacterIterator.Attribute, ?> docDecorations = Collections.emptyMap();
		// If the default style can't be read, the stack trace is printed and the blocks use an
		// empty attribute map.
		try {
			docDecorations = docCtx.getDefaultStyle().getAttributes();
		} catch (OfficeException e) {
			e.printStackTrace();
		}
		RichTextBlock leftHeader = new RichTextBlock(leftHeaderParagraphs, Alignment.LEFT, docDecorations);
		RichTextBlock centerHeader = new RichTextBlock(centerHeaderParagraphs, Alignment.CENTER, docDecorations);
		RichTextBlock rightHeader = new RichTextBlock(rightHeaderParagraphs, Alignment.RIGHT, docDecorations);
		
		pageSetup = worksheet;
		
		float pageWidth = pageSize.width;
		// The getMergedRanges().getTop() and getBottom() values serve as left and right margins.
		// All six layouts share the remaining width, so each block spans it and only its alignment
		// separates left, center and right text.
		float leftMargin = pageSetup.getMergedRanges().getTop();
		float rightMargin = pageSetup.getMergedRanges().getBottom();
		
		float availableWidth = (pageWidth - leftMargin - rightMargin); 
		this.headerLeft = new BlockLayout(leftHeader, availableWidth);
		this.headerCenter = new BlockLayout(centerHeader, availableWidth);
		this.headerRight= new BlockLayout(rightHeader, availableWidth);

		ArrayList<RichTextParagraph> leftFooterParagraphs = new ArrayList<RichTextParagraph>();
		ArrayList<RichTextParagraph> rightFooterParagraphs = new ArrayList<RichTextParagraph>();
		ArrayList<RichTextParagraph> centerFooterParagraphs = new ArrayList<RichTextParagraph>();
		
		parseSections(oddFooter != null ? oddFooter.getText() : "", leftFooterParagraphs, centerFooterParagraphs, rightFooterParagraphs);

		Map<? extends AttributedCharacterIterator.Attribute, ?> decorations = Collections.emptyMap();
		try {
			decorations = docCtx.getDefaultStyle().getAttributes();
		} catch (OfficeException e) {
			e.printStackTrace();
		}
		RichTextBlock leftFooter = new RichTextBlock(leftFooterParagraphs, Alignment.LEFT, decorations);
		RichTextBlock centerFooter = new RichTextBlock(centerFooterParagraphs, Alignment.CENTER, decorations);
		RichTextBlock rightFooter = new RichTextBlock(rightFooterParagraphs, Alignment.RIGHT, decorations);
		
		this.footerLeft= new BlockLayout(leftFooter, availableWidth);
		this.footerCenter= new BlockLayout(centerFooter, availableWidth);
		this.footerRight= new BlockLayout(rightFooter, availableWidth);

	}

	@Override
	public List<LayoutBox> collectItems() {
		List<LayoutBox> items = new ArrayList<>();
		items.addAll(headerLeft.collectItems());
		items.addAll(headerCenter.collectItems());
		items.addAll(headerRight.collectItems());
		items.addAll(footerLeft.collectItems());
		items.addAll(footerCenter.collectItems());
		items.addAll(footerRight.collectItems());
		return items;
	}

	@Override
	public void paint(Graphics2D g) {
		float topMargin = pageSetup.getMergedRanges().getHeader();
		float leftMargin = pageSetup.getMergedRanges().getTop();
		AffineTransform initial = g.getTransform();
		// The header origin is the getTop value across and the getHeader value down, and all three
		// header blocks are painted at that same origin.
		g.translate(leftMargin, topMargin);
		headerLeft.paint(g);
		headerCenter.paint(g);
		headerRight.paint(g);
		g.setTransform(initial);

		float bottomMargin = pageSetup.getMergedRanges().getFooter();
		
		float footerHeight = footerLeft.getContentHeight();
		// Places footerLeft so that its bottom sits at the footer margin. The next two
		// translations shift by height differences so every footer block ends on that same line.
		// Example: with heights 30, 20 and 25, the center block moves down 10 and the right block
		// then moves up 5, and all three end 30 below the first origin.
		g.translate(leftMargin, (float)pageSize.getHeight() - bottomMargin - footerHeight);
		footerLeft.paint(g);
		g.translate(0, footerLeft.getContentHeight() - footerCenter.getContentHeight());
		footerCenter.paint(g);
		g.translate(0, footerCenter.getContentHeight() - footerRight.getContentHeight());
		footerRight.paint(g);
		g.setTransform(initial);

	}
	
	// Splits header/footer text with its & codes into left, center and right paragraphs
	private void parseSections(String source, List<RichTextParagraph> left, List<RichTextParagraph> center, List<RichTextParagraph> right) throws OfficeException {
		
		SectionBuilder text = new SectionBuilder(left, center, right);
		float defaultSize = 12.0f;
		
		// i is advanced inside the loop. A plain character moves it by one. An & code moves it by
		// the shared step of two, plus whatever extra length its case adds first.
		for (int i = 0; i < source.length(); ) {
			// A lone & at the end of the text fails the length check and is kept as a literal
			// character.
			if (source.charAt(i) == '&' && source.length() > i + 1) {
				switch (source.charAt(i+1)) {
				case 'A':
					break;
				case 'B':
					break;
				case 'C':
					text.beginCenter();
					break;
				case 'D':
					break;
				case 'E':
					break;
				case 'F':
					break;
				case 'G':
					break;
				case 'H':
					break;
				case 'I':
					break;
				case 'K': {
					// Takes up to six characters after &K, and adding their length before the
					// shared step skips the whole code. For "&KFF0000Red", i goes from 0 to 6 to
					// 8, landing on R.
					String colorSpec = readColorCode(source, i+2);
					Color color = parseColor(colorSpec);
					text.setColor(color);
					i += colorSpec.length();
					break;
				}
				case 'L':
					text.beginLeft();
					break;
				case 'N':
					text.addPageCount();
					break;
				case 'O':
					break;
				case 'P':
					text.addPageNumber();
					break;
				case 'R':
					text.beginRight();
					break;
				case 'S':
					break;
				case 'T':
					break;
				case 'U':
					break;
				case 'X':
					break;
				case 'Y':
					break;
				case 'Z':
					break;
				case '"':
					// Skips the quoted font name and its closing quote. For &"Arial"X the name has
					// 5 characters, so i goes from 0 to 6 to 8, landing on X.
					String fontName = readQuoted(source, i+2);
					i += fontName.length() + 1;
					break;
				case '-':
					break;
				case '+':
					break;
					
				default:
					// Read font size
					String fontSize = readNumber(source, i + 1);
					if (fontSize.length() > 0) {
						i += fontSize.length() - 1;
						try {
							float fs = Float.parseFloat(fontSize);
							// Text such as "1.2.3" throws here and is handed to
							// LicenseValidator.rethrowIfDev, leaving the size unchanged.
							text.setFontSize(fs);
						} catch (NumberFormatException nfe) {
							LicenseValidator.rethrowIfDev(nfe);
						}
					} else {
						// Not a size: keep the ampersand as literal text
						text.appendChar('&');
						// Stepping back one lets the shared step resume at the character after the
						// ampersand, so that character is parsed normally.
						i--;
					}
					break;
				}
				i+=2; 
			} else {
				char c = source.charAt(i++);
				text.appendChar(c);
			}
		}
		
		text.flushSection();
	}

	private Color parseColor(String colorSpec) {
		// Six hex digits become an RGB colour. Text of two digits, a sign and two hex digits gives
		// black. Anything else, such as a code cut short by the end of the text, is passed to
		// LicenseValidator.rethrowIfDev and then gives black.
		if (colorSpec.matches("[a-fA-F0-9]{6}")) {
			try {
				int rgb = Integer.parseInt(colorSpec, 16);
				return new Color(rgb);
			} catch (NumberFormatException nfe) {
				LicenseValidator.rethrowIfDev(nfe);
				return Color.black;
			}
		} else if (colorSpec.matches("[0-9]{2}[-+][a-fA-F0-9]{2}")) {
			return Color.black;
		} else {
			LicenseValidator.rethrowIfDev(new RuntimeException("error parsing color code"));
			return Color.black;
		}
	}

	private String readNumber(String source, int index) {
		StringBuilder n = new StringBuilder();
		// Returns an empty string when the first character is neither a digit nor a dot.
		for (int i = index; i < source.length(); i++) {
			char c = source.charAt(i);
			if (c >= '0' && c <= '9' || c == '.') {
				n.append(c);
			} else {
				break;
			}
		}
		return n.toString();
	}

	private String readQuoted(String source, int from) {
		int l = from;
		// Returns the text up to, but not including, the next quote, or up to the end of the text
		// when no quote follows.
		while (from < source.length()) {
			if (source.charAt(from) == '"') {
				break;
			}
			from++;
		}
		
		return source.substring(l, from);
	}
	
	private String readColorCode(String source, int from) {
		return source.substring(from, Math.min(from + 6, source.length()));
	}

	/**
	 * Turns characters and style changes into paragraphs for one of three target lists, starting
	 * with center. Text waits in textBuffer until a style change, a field or a section switch
	 * flushes it. The buffer flushes into runs (pendingRuns), runs into content items
	 * (currentContent), and content into paragraphs.
	 */
	private class SectionBuilder {
		
		private Alignment alignment;
		private List<RichTextParagraph> leftSections;
		private List<RichTextParagraph> centerSections;
		private List<RichTextParagraph> rightSections;

		Map<AttributedCharacterIterator.Attribute, Object> attributes;
		StringBuilder textBuffer = new StringBuilder();
		List<TextNode> pendingRuns = new ArrayList<TextNode>();

		List<StyledText> leftContent = new ArrayList<StyledText>();
		List<StyledText> rightContent = new ArrayList<StyledText>();
		List<StyledText> centerContent = new ArrayList<StyledText>();
		List<StyledText> currentContent;
		List<RichTextParagraph> currentSections;
		
		float fontSize = 12.0f;

		public SectionBuilder(List<RichTextParagraph> left, List<RichTextParagraph> center, List<RichTextParagraph> right) {
			leftSections = left;
			centerSections = center;
			rightSections = right;

			currentSections = centerSections;
			currentContent = centerContent;
			// On failure the error is wrapped and passed to LicenseValidator.rethrowIfDev, and the
			// builder continues with an empty attribute map.
			StyleProvider docCtx = pageSetup.getView().getDefaultStyle();
			Map<? extends AttributedCharacterIterator.Attribute, ?> docDecorations = Collections.emptyMap();
			try {
				docDecorations = docCtx.getDefaultStyle().getAttributes();
			} catch (OfficeException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
			attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>(docDecorations);
			this.alignment = Alignment.CENTER;
			// fontSize takes the default font's size when the attributes hold a Font, so
			// setFontSize can tell whether a size code changes anything.
			Object fo = attributes.get(TextAttribute.FONT);
			if (fo instanceof Font) {
				Font font = (Font)fo;
				fontSize = font.getSize2D();
			}
		}

		public void beginLeft() throws OfficeException {
			flushSection();
			currentContent = leftContent;
			currentSections = leftSections;
			alignment = Alignment.LEFT;
		}

		private void flushPending() throws OfficeException {
			flushLines();
			flushRun();
		}

		private void flushLines() throws OfficeException {
			if (textBuffer.length() > 0) {
				// Every piece but the last ends a paragraph, and the last stays in pendingRuns so
				// later runs on that line join it. For "A\n\nB", the pieces "A" and "" each close
				// a paragraph, the second one empty, and "B" stays pending. The -1 limit keeps
				// trailing empty pieces, so text that ends in a break adds one more, empty,
				// paragraph.
				String[] lines = textBuffer.toString().split("\\r\\n|\\n\\r|\\n|\\r", -1);
				int i = 1;
				for (String l : lines) {
					if (l.isEmpty()) {
						if (pendingRuns.size() > 0 ) {
							currentContent.add(new RichText(pendingRuns));
							pendingRuns = new ArrayList<TextNode>();
						}
						// Attributes are copied into each paragraph and each run, so later colour
						// or size changes don't reach text already emitted.
						currentSections.add(new RichTextParagraph(new ArrayList<StyledText>(currentContent), alignment, new HashMap<AttributedCharacterIterator.Attribute, Object>(attributes)));
						currentContent.clear();
					} else {
						pendingRuns.add(new WorksheetRenderer.StyledText(l, new HashMap<AttributedCharacterIterator.Attribute, Object>(attributes)));
						if (i < lines.length) {
							currentContent.add(new RichText(pendingRuns));
							pendingRuns = new ArrayList<TextNode>();
							currentSections.add(new RichTextParagraph(new ArrayList<StyledText>(currentContent), alignment, new HashMap<AttributedCharacterIterator.Attribute, Object>(attributes)));
							currentContent.clear();
						}
					}
					i++;
				}
				textBuffer.setLength(0);
			}
		}

		private void flushRun() throws OfficeException {
			if (pendingRuns.size() > 0 ) {
				currentContent.add(new RichText(pendingRuns));
				pendingRuns  = new ArrayList<TextNode>();
			}
		}

		public void beginRight() throws OfficeException {
			flushSection();
			currentContent = rightContent;
			currentSections = rightSections;
			alignment = Alignment.RIGHT;
		}

		public void beginCenter() throws OfficeException {
			flushSection();
			currentContent = centerContent;
			currentSections = centerSections;
			alignment = Alignment.CENTER;
		}

		public void addPageNumber() throws OfficeException {
			flushPending();
			// The page number is inserted as the fixed text "1" in the current attributes, as its
			// own content item. addPageCount does the same with "99".
			WorksheetRenderer.StyledText run = new WorksheetRenderer.StyledText("1", new HashMap<AttributedCharacterIterator.Attribute, Object>(attributes));
			
			List<TextNode> runs = new ArrayList<TextNode>();
			runs.add(run);
            currentContent.add(new TextRunSequence(runs));
		}

		public void addPageCount() throws OfficeException {
			flushPending();
			WorksheetRenderer.StyledText run = new WorksheetRenderer.StyledText("99", new HashMap<AttributedCharacterIterator.Attribute, Object>(attributes));
			
			List<TextNode> runs = new ArrayList<TextNode>();
			runs.add(run);
            currentContent.add(new TextContent(runs));
		}

		public void setColor(Color color) throws OfficeException {
			// Flushing first keeps text written before the &K code in the earlier colour.
			flushPending();
			attributes.put(TextAttribute.FOREGROUND, color);
		}

		public void setFontSize(float size) throws OfficeException {
			Object fto = attributes.get(TextAttribute.FONT);
			if (fto instanceof Font) {
				Font font = (Font)fto;
				// Only a real change flushes and derives a new font. With no Font in the
				// attributes, the size is recorded but no text changes. Example: with an 11-point
				// default font, "&11" flushes nothing.
				if (fontSize != size) {
					flushPending();
					font = font.deriveFont(size);
					attributes.put(TextAttribute.FONT, font);
				}
			}
			fontSize = size;
		}

		public void appendChar(char c) {
			textBuffer.append(c);
		}
		
		private void flushSection() throws OfficeException {
			
			// Adds nothing when no content is pending, so switching sections without text creates
			// no empty paragraph. Switching back to a section later appends to the same list.
			flushPending();
			if (currentContent.size() > 0) {
				currentSections.add(new RichTextParagraph(new ArrayList<StyledText>(currentContent), alignment, new HashMap<AttributedCharacterIterator.Attribute, Object>(attributes)));
				currentContent.clear();
			}
		}
		
	}

}
