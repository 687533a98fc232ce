package com.solvalio.bookmarks.ui;

import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.FormContentItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.XfaConverter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.StringUtils;
import com.solvalio.pdf.textflow.TextBlock2;
import com.solvalio.pdf.textflow.TextRun;
import com.solvalio.pdf.textflow.TextRunNode;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.document.BasePage;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Shape for text box annotations.
 */
public class TextBoxAnnotation extends RichTextView implements AnnotationShape {
	private static final int NO_ALIGNMENT = -1;
	private static final int ALIGN_RIGHT = 2;
	private List<TextBlock2> lines;
	private AnnotationEditor editor;
	private boolean inSelection;
	
	class LineInfo {
		double trailingOffset;
		double leadingOffset;
		double charWidth;
		List<WordInfo> words;
		int alignment;
		
		/**
		 * Determine and set the alignment of the line.
		 * 
		 * @param charWidth
		 * @param trailingOffset
		 * @param leadingOffset
		 * @param words
		 */
		public LineInfo(double charWidth, double trailingOffset, double leadingOffset, List<WordInfo> words) {
			this.trailingOffset = trailingOffset;
			this.leadingOffset = leadingOffset;
			this.charWidth = charWidth;
			this.words = words;
			
			// Offsets are converted to whole character widths by truncation, e.g. a leading offset
			// of 25.0 with charWidth 6.0 gives 4 spaces. A charWidth of zero yields infinity or
			// NaN here.
			int leadingSpace = (int) (leadingOffset / charWidth);
			int trailingSpace = (int) (trailingOffset / charWidth);
					
			// A flagged first word (non-zero space-after) forces left alignment before any offset
			// test. An empty word list throws here.
			if (words.get(0).flagged) {
				alignment = 0;
			} else if (leadingSpace <= 2 && trailingSpace <= 2) {
				alignment = NO_ALIGNMENT;
			} else if (Math.abs(leadingSpace - trailingSpace) <= 2) {
				alignment = 1;
			} else if (trailingSpace > leadingSpace) {
				alignment = 0;
			} else if (leadingSpace > trailingSpace) {
				alignment = ALIGN_RIGHT;
			} else {
				if (LicenseValidator.isDevEnabled())
					System.out.println("LineInfo - ambiguous alignment"); //$NON-NLS-1$
				alignment = NO_ALIGNMENT;
			}
		}

		@Override
		public String toString() {
			return String.valueOf(alignment);
		}
	}
	
	class WordInfo {
		String style;
		String text;
		boolean flagged;

		/**
		 * A line knows it belongs left aligned if its first word is flagged
		 * 
		 * @param style
		 * @param text
		 * @param flagged
		 */
		public WordInfo(String style, String text, boolean flagged) {
			this.style = style;
			this.text = text;
			this.flagged = flagged;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	class LineGroup {
		List<LineInfo> lines;
		int alignment;
		
		/**
		 * A line group is a collection of equally aligned lines
		 * 
		 * @param alignment
		 * @param justificationLines
		 */
		public LineGroup(int alignment, List<LineInfo> justificationLines) {
			this.lines = justificationLines;
			this.alignment = alignment;
		}
	}

	/**
	 * @param line
	 */
	public TextBoxAnnotation(TextBlock2 line) {
		super(((FormContentItem)(line.getLines().get(0))).getOwner());
		lines = new LinkedList<TextBlock2>();
		lines.add(line);
	}

	/**
	 * @param fragments
	 */
	public TextBoxAnnotation(TextRun fragments) {
		// Ownership is taken from the first fragment's first line, so a run with no fragments or
		// an empty first block throws here.
		super(((FormContentItem)(fragments.getLines().get(0)).getLines().get(0)).getOwner());
		// The run's fragment list is kept as is, not copied, so later changes to it show up in
		// this annotation.
		lines = fragments.getLines();
	}

	@Override
	public AnnotationEditor getView() {
		if (editor == null)
			editor = new AnnotationEditor(this);
		return editor;
	}
	
	/**
	 * Determine the alignment of the lines
	 * @return
	 */
	private List<LineInfo> buildLineInfos() {
		List<LineInfo> lineInfos = new ArrayList<>();
		for (TextBlock2 block: lines) {
			List<WordInfo> wordInfos = new ArrayList<>();
			double charWidth = 0, leadingOffset = 0, trailingOffset = 0;
			
			int i = 0;
			for (TextRunNode line : block.getLines()) {
				// Width and offsets are measured once per block, on its first node; i is already
				// incremented when isWordGap is called below.
				if (i++ == 0) {
					charWidth = block.getAvgCharWidth();
					trailingOffset = computeTrailingOffset(block, charWidth);
					leadingOffset = computeLeadingOffset(block, charWidth);
				}

				FormContentItem fci = (FormContentItem) line;
				// A space is appended only when the gap to the following node is at least one
				// character width and neither side already carries a space.
				String text = fci.getOwner().getTextString() + (isWordGap(block.getLines(), i - 1, charWidth) ? " " : ""); //$NON-NLS-1$
				wordInfos.add(new WordInfo(fci.getOwner().describeStyle(), StringUtils.escapeXml(text),
						fci.getOwner().getWordSpacing() != 0));
			}
			lineInfos.add(new LineInfo(charWidth, trailingOffset, leadingOffset, wordInfos));
		}
		
		// Alignment is resolved only after every line exists, because an unaligned line borrows
		// the alignment of the lines after it.
		for (int i = 0; i < lineInfos.size(); i++) {
			lineInfos.get(i).alignment = resolveAlignment(lineInfos, i);
		}
		
		return lineInfos;
	}
	
	/**
	 * Determine if the word at idx is separated from the next word by a gap of at least one
	 * character width without a space character
	 * @param list
	 * @param idx
	 * @param charWidth
	 * @return
	 */
	private boolean isWordGap(List<TextRunNode> list, int idx, double charWidth) {
		// The last node never reports a gap, since it has no next node to measure against.
		if (idx < list.size() -1) {
			boolean a = list.get(idx).toText().endsWith(" "); //$NON-NLS-1$
			boolean b = list.get(idx + 1).toText().startsWith(" "); //$NON-NLS-1$
			if (a || b) {
				// a space character separates the words
				return false;
			}
			
			double diff = ((FormContentItem) list.get(idx + 1)).getOwner().getBounds().getMinX() -
				((FormContentItem) list.get(idx)).getOwner().getBounds().getMaxX();
			return diff >= charWidth ? true : false;
		}
		return false;
	}
	
	/**
	 * Figure out the alignment of the line.
	 * 
	 * @param lineInfo
	 * @param pos
	 * @return
	 */
	public int resolveAlignment(List<LineInfo> lineInfo, int pos) {
		// Unresolved lines take the alignment of the next resolved line, and a trailing run of
		// unresolved lines falls back to left. The recursion depth grows with the number of
		// consecutive unresolved lines.
		if (lineInfo.get(pos).alignment == NO_ALIGNMENT) {
			// we don't know what the alignment of the current line is
			LineInfo nextLine = lineInfo.size() > pos + 1 ? lineInfo.get(pos + 1) : null;
			if (nextLine == null) {
				// if there is no next line, align left
				return 0;
			} else if (nextLine.alignment == NO_ALIGNMENT) {
				// recursively try to figure out what the alignment of the next line is
				nextLine.alignment = resolveAlignment(lineInfo, pos + 1);
				return nextLine.alignment;
			} else {
				// if we know the alignment of the next line align this line the same way
				return nextLine.alignment;
			}
		} else {
			// we know the alignment of the current line
			return lineInfo.get(pos).alignment;
		}
	}

	/**
	 * Group the lines into like aligned paragraphs.
	 * @return
	 */
	private List<LineGroup> buildParagraphs() {
		List<LineGroup> paragraphs = new ArrayList<>();
		List<LineInfo> lineInfo = buildLineInfos();
		
		List<LineInfo> justificationLines = new ArrayList<>();
		int prevAlignment = -1;
		for (int i = 0; i < lineInfo.size(); i++) {
			LineInfo line = lineInfo.get(i);
			boolean averageAlignmentChange = line.alignment != prevAlignment;
			boolean linesPresent = justificationLines.size() > 0;
			// A left-aligned line that follows a single line stays in the same paragraph, so a
			// wrapped paragraph whose first line was judged differently is not split.
			boolean justifiedParagraph = line.alignment == 0 && justificationLines.size() == 1;
			// A left-aligned line indented by more than two character widths always starts a new
			// paragraph, e.g. a first-line indent.
			boolean asymetricalParagraph = line.alignment == 0 && 
					(line.leadingOffset / line.charWidth) > 2;

			if ((averageAlignmentChange && !justifiedParagraph) || asymetricalParagraph) {
				if (linesPresent) {
					// The group takes the previous alignment, which is the alignment of the lines
					// it already holds.
					paragraphs.add(new LineGroup(prevAlignment, justificationLines));
					justificationLines = new ArrayList<>();
				}
			}
			justificationLines.add(line);
			
			// The final group is flushed inside the loop, so an empty line list produces no
			// paragraphs.
			if (i == lineInfo.size() - 1 && justificationLines.size() > 0) {
				// The final group takes the alignment of its last line, as the in-loop flush does.
				paragraphs.add(new LineGroup(line.alignment, justificationLines));
			}
			prevAlignment = line.alignment;
		}
		return paragraphs;
	}
	
	/**
	 * Generate the HTML for the text that will go in the text box annotation.
	 * @return
	 */
	@Override
	public String buildHtml() {
		List<LineGroup> paragraphs = buildParagraphs();
		
		StringBuffer annotStr = new StringBuffer("<?xml version=\"1.0\"?>"); //$NON-NLS-1$
		annotStr.append("<body " + XfaConverter.XFA_NAMESPACES + " style=\"" + defaultStyle() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
		
		for (LineGroup paragraph: paragraphs) {
			annotStr.append("<p dir=\"ltr\" style=\" text-align:" + alignmentName(paragraph.alignment) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
		
			for (int i = 0; i < paragraph.lines.size(); i++) {
				LineInfo line = paragraph.lines.get(i);
				for (int j = 0; j < line.words.size(); j++) {
					WordInfo word = line.words.get(j);
					annotStr.append("<span style=\"" + word.style + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
					
					// Indentation spaces are only emitted for the first word of a left-aligned
					// paragraph. Spaces already in the text are subtracted so the indent is not
					// doubled.
					if (i == 0 && j == 0 && paragraph.alignment == 0) {
						// if the paragraph is left aligned, put spaces at the beginning if this line is
						// indented
						int n = Math.max(0, ((int)(line.leadingOffset / line.charWidth)) - countLeadingSpaces(word.text));
						for (int k = 0; k < n; k++)
							annotStr.append(' ');
					}

					// append the text
					annotStr.append(word.text);
					
					if (needsSpaceAfter(paragraph, i, j))
						annotStr.append(' ');

					annotStr.append("</span>"); //$NON-NLS-1$
				}
			}
			annotStr.append("</p>"); //$NON-NLS-1$
		}
		annotStr.append("</body>"); //$NON-NLS-1$
		
		return annotStr.toString();
	}

	/**
	 * Determine if a space needs to be inserted after the word.
	 * @param paragraph
	 * @param i
	 * @param j
	 * @return
	 */
	private boolean needsSpaceAfter(LineGroup paragraph, int i, int j) {
		// Adjacent lines in a paragraph are joined with one space unless either side already has
		// one. The paragraph's last line never gets a trailing space.
		if (i < paragraph.lines.size() - 1 && j == paragraph.lines.get(i).words.size() - 1) {
			// if the character is at the end of the line
			boolean a = paragraph.lines.get(i).words.get(j).text.endsWith(" "); //$NON-NLS-1$
			boolean b = paragraph.lines.get(i + 1).words.get(0).text.startsWith(" "); //$NON-NLS-1$
			return !a && !b;
		} else {
			// no spaces at end of a line
			return false;
		}
	}

	/**
	 * Return the name of the alignment.
	 * @param alignment
	 * @return
	 */
	private String alignmentName(int alignment) {
		// Alignment codes are 0 left, 1 center, 2 right. Any other value, including -1, renders as
		// left.
		if (alignment == 1) {
			return "center"; //$NON-NLS-1$
		} else if (alignment == ALIGN_RIGHT){
			return "right"; //$NON-NLS-1$
		} else {
			return "left"; //$NON-NLS-1$
		} 
	}
	
	/**
	 * @param text
	 * @return
	 */
	private int countLeadingSpaces(String text) {
		int count = 0;
		for (char c : text.toCharArray()) {
			if (c != ' ')
				break;
			count++;
		}
		return count;
	}

	/**
	 * Determine the padding that needs to be added to the lead of the line to simulate blank characters.
	 * 
	 * @param textRun
	 * @param charWidth
	 * @return
	 */
	private double computeLeadingOffset(TextBlock2 textRun, double charWidth) {
		double offset = 0;
		if (textRun.getLines().size() > 0) {
			int n = countLeadingSpaces(textRun.getLines().get(0).toText());
			for (int i = 0; i < n; i++)
				offset += charWidth;
		}
		
		
		// The page box is compared on the edge the text starts from, which depends on rotation.
		// Rotation is truncated to whole degrees before normalizing, and any value that is not a
		// multiple of 90 falls into the last branch.
		int rotation = StringUtil.normalizeDegrees((int) Math.toDegrees(textRun.getRotation()));
		if (rotation % 360 == 0) {
			offset += textRun.getBounds().getMinX() - getTextBounds().getMinX();
		} else if (rotation % 180 == 0) {
			offset += getTextBounds().getMaxX() - textRun.getBounds().getMaxX();
		} else if (rotation % 270 == 0) {
			offset += getTextBounds().getMaxY() - textRun.getBounds().getMaxY();
		} else {
			offset += textRun.getBounds().getMinY() - getTextBounds().getMinY();
		}
		return offset;
	}
	
	
	/**
	 * Determine the padding that needs to be added to the trail of the line to simulate blank characters.
	 * 
	 * @param textRun
	 * @param charWidth
	 * @return
	 */
	private double computeTrailingOffset(TextBlock2 textRun, double charWidth) {
		double offset = 0;
		if (textRun.getLines().size() > 0) {
			char text[] = textRun.getLines().get(textRun.getLines().size() - 1).toText().toCharArray();
			// Only trailing spaces of the block's last node count toward the offset.
			for (int i = text.length - 1; i > -1 && text[i] == ' '; i--) {
				offset += charWidth;
			}
		}

		int rotation = StringUtil.normalizeDegrees((int) Math.toDegrees(textRun.getRotation()));
		if (rotation % 360 == 0) {
			offset += getTextBounds().getMaxX() - textRun.getBounds().getMaxX();
		} else if (rotation % 180 == 0) {
			offset += textRun.getBounds().getMinX() - getTextBounds().getMinX();
		} else if (rotation % 270 == 0) {
			offset += textRun.getBounds().getMinY() - getTextBounds().getMinY();
		} else {
			offset += getTextBounds().getMaxY() - textRun.getBounds().getMaxY();
		}
	
		return offset;
	}
	
	/**
	 * Generate a default style if none exists
	 * @return
	 */
	private String defaultStyle() {
		// use style of first available character
		for (TextBlock2 textRun : lines) {
			// Only the first node of the first non-empty block is used. The fixed style applies
			// only when there are no nodes at all.
			for (TextRunNode line : textRun.getLines())
				return ((FormContentItem)line).getOwner().describeStyle();
		}

		return "font-size:12.0pt;text-align:left;color:#000000;font-weight:normal;font-style:normal;font-family:Helvetica,sans-serif;font-stretch:normal"; //$NON-NLS-1$
	}

	@Override
	public void updateFrom(PageView view, PdfViewerPanel panel) throws PDFException {
		if (lines.size() > 0) {
			// Items are rebuilt only when there are lines; otherwise the existing items are kept.
			items = new ArrayList<>();
			for (TextBlock2 textRun : lines) {
				for (TextRunNode line : textRun.getLines())
					items.add(((FormContentItem)line).getOwner());
			}
		}
		
		view.add(this);
		updateBounds(panel);
	}
	
	public Rectangle2D getTextBounds() {
		// Returns null when there are no items, which updateBounds does not guard against.
		Rectangle2D bounds = null;
		for (AbstractRenderObject item : getAnnotations()) {
			if (bounds == null) {
				bounds = (Rectangle2D) item.getBounds().clone();
			} else {
				bounds.add(item.getBounds());
			}
		}
		return bounds;
	}
	
	@Override
	public void updateBounds(PdfViewerPanel panel) {
		PageView view = getView().getPageComponent();

		// PDF y grows upward, so y is flipped against the media box top to get a top-down page
		// coordinate.
		double y = view.getShownPage().getMediaBox().getHeight() + ((BasePage) view.getShownPage()).getMediaBox().getY();

		Rectangle2D bounds = getTextBounds();
		// One unit of margin on each side, plus one more for stroke width, makes the box 3 units
		// larger than the text.
		double x = bounds.getX() - view.getShownPage().getDisplayX() - 1; 
		y = y - bounds.getY() - bounds.getHeight() - view.getShownPage().getDisplayY() - 1;
		double width = bounds.getWidth() + 3;
		double height = bounds.getHeight() + 3;
		Rectangle2D pageSpace = new Rectangle2D.Double(x, y, width, height);
		
		setModelBounds(new Rectangle(pageSpace.getBounds()));
	
		Rectangle rect = view.getTransform().createTransformedShape(pageSpace).getBounds(); // page space to screen space
		setBounds(rect);
		
		positionHandles();
	}

	@Override
	public void setValues(int handleDiff, double scaleX, double scaleY, Vector<Annotation> apvd, double rotation) {
		Rectangle2D rect = getView().getTextBounds();
		
		double width = rect.getWidth() * scaleX;
		double height = rect.getHeight() * scaleY;

		double x, y;
		// The handle code picks the anchored corner: 4 keeps the bottom-right, 6 keeps the
		// top-right, 7 keeps the top-left, and any other code keeps the bottom-left.
		if (handleDiff == 4) {
			x = rect.getMaxX() - width;
			y = rect.getMaxY() - height;
		} else if (handleDiff == 6) {
			x = rect.getMaxX() - width;
			y = rect.getMinY();
		} else if (handleDiff == 7) {
			x = rect.getMinX();
			y = rect.getMinY();
		} else {
			x = rect.getMinX();
			y = rect.getMaxY() - height;
		}
		
		getView().setBoundsRect(x, y, width, height);
		
		// force update: the old text operations are collected, the view takes the text again and
		// is laid out in the new bounds, then it is written as an edit
		getView().collectOperations();
		refresh();
		getView().markModified();
		getView().repaintViews();
		
		try {
			getView().applyEdit(null);
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	public List<TextBlock2> getLines() {
		return lines;
	}
	
	@Override
	public void paint(Graphics g) {
		
		Graphics2D g2d = (Graphics2D) g;
		Composite oldComposite = g2d.getComposite();
		
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		g2d.setColor(selectionColor);

		// Selected fills the whole box. Selected2 draws a frame with the selection stroke.
		// Otherwise the frame uses the default stroke, still inset by the selection stroke width.
		if (isSelected()) {
			g2d.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
		} else if (isInSelection()) {
			
			g2d.setStroke(selectionStroke);
			g2d.draw(new Rectangle2D.Double(selectionStroke.getLineWidth()/2.0f, selectionStroke.getLineWidth()/2.0f, 
					getWidth() - selectionStroke.getLineWidth(), getHeight() - selectionStroke.getLineWidth()));
		} else {
			g2d.setStroke(DEFAULT_STROKE);
			g2d.draw(new Rectangle2D.Double(selectionStroke.getLineWidth()/2.0f, selectionStroke.getLineWidth()/2.0f, 
					getWidth() - selectionStroke.getLineWidth(), getHeight() - selectionStroke.getLineWidth()));
		}
		
		g2d.setComposite(oldComposite);

		paintChildren(g);
	}


	@Override
	public boolean isInSelection() {
		return inSelection;
	}

	@Override
	public void setInSelection(boolean inSelection) {
		// Handles are created or removed only on a real state change, so repeated calls do not add
		// duplicate handles.
		if (inSelection && !this.inSelection) {
			createHandles(getViewer());
		} else if (!inSelection && this.inSelection) {
			removeHandles(getViewer());
		}
		
		this.inSelection = inSelection;
		repaint();
	}
	
	/**
	 * Remove resize handles.
	 * 
	 * @param panel
	 */
	private void removeHandles(PdfViewerPanel panel) {
		remove(topLeftHandle);
		remove(topRightHandle);
		remove(bottomLeftHandle);
		remove(bottomRightHandle);
		
		topLeftHandle = null;
		topRightHandle = null;
		bottomLeftHandle = null;
		bottomRightHandle = null;
	}

	@Override
	void positionHandles() {
		if (isInSelection()) {
			super.positionHandles();
		}
	}
	
	@Override
	public int handleAt(int x, int y){
		if (isInSelection()) {
			return super.handleAt(x, y);
		} else {
			// With no resize handles shown, every point reports handle 1.
			return 1;
		}
	}	
}
