/*
 * Builds one line of text from LayoutSettings segments. The constructor seeds ascent and descent
 * from the font's text layout, or zero for break sections. addSegment appends segments left to
 * right, keeps the maximum metrics and applies the paragraph style's line scaling. arrange,
 * alignAt and justify set segment left positions for the orientation and alignment. When the
 * orientation is hidden, positions count down from getAscent. buildBorders turns pairs of text
 * items into border rectangles, which paint draws after the segments and their merged decorations.
 */
package com.solvalio.ib.layout;

import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextSection;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.Segment2;
import com.solvalio.ib.layout2.Combinable;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TextLine extends LayoutBox
{
	/**
	 * The largest trailing and leading edges of the content segments. These become lineAscent and
	 * lineDescent before scaling.
	 */
	protected float firstAscent, firstDescent;
	protected float maxAscent, maxDescent;
	protected float height, lineAscent, lineDescent;
	protected float lineHeight;
	/**
	 * The position where the last added segment's advance ends. It excludes that segment's
	 * trailing width and is used by trimTrailing and justify.
	 */
	protected float segmentsEnd;
	/**
	 * The sum of segment widths. Each new segment's left is set to this value before it grows.
	 */
	protected float width;

	protected TextSection settings;
	protected FontContext fontContext;
	protected List<LayoutSettings> segments = new ArrayList<LayoutSettings>();
	/**
	 * Parallel to borderRects: entry i of one list matches entry i of the other, and paint walks
	 * them together.
	 */
	protected List<InlineNode> borders = new ArrayList<InlineNode>();
	protected List<Rectangle2D> borderRects = new ArrayList<Rectangle2D>();

	private boolean lastLine;
	private boolean metricsSet;
	private boolean justified;
	private Segment2 layoutContext;
	private boolean wrapped;
	private boolean finalInParagraph;
	/**
	 * Set when any added segment is breakable. With BOTH alignment for PDF, alignAt runs only when
	 * this is set.
	 */
	private boolean hasMarker = false;

	public TextLine(TextSection settings, FontContext fc, boolean wrapped, float left, float width, Segment2 layoutSettings, boolean finalInParagraph) throws OfficeException
	{
		super(left, left+width, 0, 0, layoutSettings.getDescent(), width, layoutSettings);

		this.wrapped = wrapped;
		this.fontContext = fc;
		this.settings = settings;
		layoutContext = layoutSettings;
		this.finalInParagraph = finalInParagraph;

		ParagraphStyle tp = settings.getParagraphStyle();

		if (settings.isBreak())
		{
			// Break sections get zero metrics, so the line height comes only from the style check
			// below.
			lineDescent = lineAscent = 0;
		}
		else
		{
			TextLayout layout = fc.createTextLayout(layoutContext.getLayoutFontRenderContext());

			lineAscent = maxAscent = firstAscent = layout.getAscent();
			// Leading is counted into the descent.
			lineDescent = maxDescent = firstDescent = layout.getDescent() + layout.getLeading();
			
			if (layout.getLeading() == 0)
			{				
				Font font = fc.getFont();
				// CJK fonts without leading get extra space below the baseline
				if (font != null && supportsCjk(font) && !font.getName().contains("Droid"))
				{
					// Example: ascent 12 and descent 3 add 0.29 × 15 = 4.35, so the descent
					// becomes 7.35. Fonts with "Droid" in their name are skipped, and maxDescent
					// is left unchanged.
					lineDescent += (0.29f * (lineAscent + lineDescent));
				}
			}
		}

		height = lineAscent + lineDescent;

		// A zero height in a justified style gives lineHeight 0 instead of a scaled value.
		// addSegment later replaces this value.
		if (height == 0 && tp.isJustified())
			lineHeight = 0;
		else
			lineHeight = tp.scale(height);
	}

	private boolean supportsCjk(Font font)
	{
		// U+4E00 is the first CJK unified ideograph
		return font.canDisplay(0x4E00);
	}

	public void arrange()
	{
		buildBorders(segments, settings, fontContext);

		// Example: getAscent 100 and widths 30 and 20 give lefts 70 and 50. The list is then
		// reversed so segments run by increasing left.
		if (getOrientation().isHidden())
		{
			float start = getAscent();

			for (LayoutSettings ls : segments)
			{
				start -= ls.getWidth();
				ls.setLeft(start);
			}

			Collections.reverse(segments);
		}
		else
		{
			float start = 0;

			for (LayoutSettings ls : segments)
			{
				ls.setLeft(start);
				start += ls.getWidth();
			}
		}
	}

	protected void buildBorders(List<LayoutSettings> segments, TextSection settings, FontContext fc)
	{
		if (segments == null) throw new IllegalArgumentException("params can not be null");

		this.fontContext = fc;
		this.segments = segments;

		InlineNode borderNode = null;
		float borderStart = 0;
		float borderEnd = 0;
		float borderHeight = 0;
		float borderTop = 0;
		float borderLength = 0;
		float borderOffset = 0;
		float adjustedOffset = 0;

		// A text item opens a border at its end and records its height and ascent. The next text
		// item closes the border, with a width of its end minus the opener's end and a height of
		// the taller of the two. The current segment's accumulated offset is added to x.
		for (LayoutSettings ls : this.segments)
		{
			List<TextItem> items = ls.getTextItems();

			if (!items.isEmpty())
			{
				for (TextItem item : items)
				{
					InlineNode node = item.getRun();

					if (borderNode == null)
					{
						borderNode = node;
						borderStart = item.getEnd();
						borderLength = item.getWidth();
						borderHeight = item.getHeight();
						borderTop = item.getAscent();
					}
					else
					{
						borderEnd = item.getEnd();

						float itemHeight = item.getHeight();
						
						if (itemHeight > borderHeight)
						{
							//find the tallest item and save which it is
							borderHeight = itemHeight;
							borderTop = item.getAscent();
						}

						// The closing item's run is the one recorded.
						borders.add(item.getRun());
						borderRects.add(new Rectangle2D.Double( borderStart + borderOffset, borderTop,
								borderEnd - borderStart, borderHeight));

						//Reset the border size, since these are relative to each node
						borderNode = null;
						// borderTop is not reset, so it carries into the next pair.
						borderHeight = 0;
					}
				}
			}
			//For the case were a node ends here and we have yet to close it
			else if (borderNode != null)
			{
				// Example: segment height 10, dash offset 1 and line width 0.5 give at least 13.
				// The top gets a single 1.5 added.
				borderHeight = Math.max(	borderHeight, ls.getHeight()+ 2*(borderNode.getMetrics().getDashOffset() 
														 + borderNode.getMetrics().getLineWidth()));

				borderTop = Math.max(borderTop, ls.getAscent() + borderNode.getMetrics().getDashOffset() 
											  + borderNode.getMetrics().getLineWidth());
			}

			if (borderNode != null)
				borderLength += ls.getAdvance() - borderStart;

			// Holds the offset of the segment just processed, which a border still open at the end
			// uses.
			adjustedOffset = borderOffset;
			borderOffset += ls.getWidth();
		}

		//We have an open border with some run left over
		if (borderNode != null)
		{
			// A border still open after the last segment is closed with its accumulated length
			// plus the dash offset.
			borderEnd = borderLength+  borderNode.getMetrics().getDashOffset();
			borders.add(borderNode);
			borderRects.add(new Rectangle2D.Double(borderStart + adjustedOffset, borderTop, 
													borderEnd , borderHeight ));
		}

		this.settings = settings;
	}

	@Override
	public float getBoxHeight()
	{
		return lineHeight;
	}

	@Override
	public float getBoxWidth()
	{
		return width;
	}

	public void addSegment(LayoutSettings settings)
	{
		// Any breakable segment sets hasMarker.
		if (settings.isBreakable())
			hasMarker = true;

		segments.add(settings);
		settings.setLeft(width);

		// Empty segments before the first segment with content are skipped. After that, every
		// segment, empty or not, feeds the maxima.
		if (!metricsSet)
		{
			if (!settings.hasNoContent())
			{
				metricsSet = true;

				firstAscent = settings.getTrailingEdge();
				firstDescent = settings.getLeadingEdge();
				maxAscent = settings.getContentAscent();
				maxDescent = settings.getContentDescent();
			}
		}
		else
		{
			firstAscent = Math.max(firstAscent, settings.getTrailingEdge());
			firstDescent = Math.max(firstDescent, settings.getLeadingEdge());
			maxAscent = Math.max(maxAscent, settings.getContentAscent());
			maxDescent = Math.max(maxDescent, settings.getContentDescent());
		}

		lineAscent = firstAscent;
		lineDescent = firstDescent;

		height = lineAscent + lineDescent;
		// The parameter hides the field here, so this.settings is needed to reach the TextSection.
		ParagraphStyle tp = this.settings.getParagraphStyle();

		if (height == 0 && tp.isJustified())
			lineHeight = 0;
		else
			lineHeight = tp.scale(maxAscent + maxDescent);

		// Example: maxAscent 10 and maxDescent 4 scaled to 16.8 give a difference of 2.8. It goes
		// to lineAscent, or to lineDescent for vertical paragraph styles.
		if (lineHeight != maxAscent + maxDescent)
		{
			float diff = lineHeight - (maxAscent +maxDescent);

			if (isAscentAdjusted())
			{
				lineAscent += diff;
			}
			else
			{
				lineDescent += diff;
			}

			height = lineAscent + lineDescent;
		}

		// From here the height includes the scaling difference, so getHeight reports lineAscent plus
		// lineDescent.
		lineHeight = height;

		/* Position where this segment's advance ends. */
		segmentsEnd = width + settings.getAdvance();

		/* Add to the total width of the line. */
		width += settings.getWidth();
	}

	private boolean isAscentAdjusted()
	{
		return !settings.getParagraphStyle().isVertical();
	}

	public TextLine alignAt(float pos)
	{
		LayoutSettings last = null;

		Iterator<LayoutSettings> itr = segments.iterator();

		if (!itr.hasNext()) return this;

		// Example: pos 200 and widths 50, 30, 40 give an offset of 120 for the last segment.
		last = itr.next();

		while (itr.hasNext())
		{
			pos -= last.getWidth();
			last = itr.next();
		}

		last.setOffset(pos);

		// Lefts are computed again as in arrange, but in hidden orientation this walks backward
		// and does not reverse the list.
		if (getOrientation().isHidden())
		{
			float start = getAscent();

			for (ListIterator<LayoutSettings> i = segments.listIterator(segments.size()); i.hasPrevious();)
			{
				LayoutSettings ls = i.previous();
				start -= ls.getWidth();
				ls.setLeft(start);
			}
		}
		else
		{
			float start = 0;

			for (LayoutSettings ls : segments)
			{
				ls.setLeft(start);
				start += ls.getWidth();
			}
		}

		return this;
	}

	public boolean endsParagraph()
	{
		// True only for a continuous section after setLastLine(true).
		if (settings.isContinuous() && lastLine)
		{
			return true;
		}

		return false;
	}

	@Override
	public String toString()
	{
		StringBuffer text = new StringBuffer();
		for (LayoutSettings item : segments)
		{
			text.append(item.toString());
		}
		return text.toString();
	}

	public boolean isTerminalLine()
	{
		if (settings.isBreak() && lastLine)
			return true;

		return false;
	}

	public boolean hasSegments()
	{
		return !segments.isEmpty();
	}

	public void trimTrailing()
	{
		if (!segments.isEmpty())
		{
			segments.get(segments.size()-1).resetLayout();
			// Drops the last segment's trailing width, so the line width ends where its advance
			// ends.
			width = segmentsEnd;
		}
	}

	@Override
	public boolean anyMatch(ItemPredicate endCondition)
	{
		for (LayoutSettings ls : segments)
		{
			if (ls.anyMatch(endCondition))
				return true;
		}

		return false;
	}

	public void finishLast()
	{
		// Only the last segment is prepared.
		if (!segments.isEmpty())
			segments.get(segments.size()-1).prepare();
	}

	public void justify(boolean forPdf)
	{
		if (justified)
			return;
		else
			justified = true;

		// Example: getAscent 300 and segmentsEnd 240 give a shift of 60 for RIGHT and 30 for
		// CENTER. LEFT and BOTH return without any shift.
		float remainder = getAscent()-segmentsEnd;

		ParagraphStyle style = settings.getParagraphStyle();
		float offSet = 0;
		switch (style.getAlign())
		{
			case LEFT:
				return;
			case RIGHT:
				offSet += remainder;
				// For right alignment in a right-to-left style, no shift is applied when
				// isVisible2 is true.
				if (isVisible2() && style.isRightToLeft())
					return;
				break;
			case CENTER:
				offSet += remainder/2;
				break;
			case BOTH:
				if (!forPdf || hasMarker)
					alignAt(getAscent());

				return;
		}

		// The offset is negated for right-to-left styles, so segments shift the other way.
		if (style.isRightToLeft())
			offSet = -offSet;

		// The same shift is added to every segment's existing left.
		for (LayoutSettings ls : segments)
		{
			ls.setLeft(ls.getLeft()+offSet);
		}
	}

	public float getTrailingMargin()
	{
		if (segments.isEmpty())
			return 0;
		return segments.get(segments.size()-1).getRight();

	}
	
	public float getTrailingWidth()
	{
		return getTrailingMargin();
	}

	public float getContentWidth()
	{
		return getBaselineOffset();
	}

	public InlineNode getDefaultStyle()
	{
		return InlineNode.EMPTY_NODE;
	}

	public boolean isParagraphEnd()
	{
		return finalInParagraph;
	}

	@Override
	public boolean hasNoContent()
	{
		return segments.isEmpty();
	}

	@Override
	public boolean isCollapsed()
	{
		return false;
	}

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException
	{
		for (LayoutSettings ls : segments)
		{
			ls.accept(visitor);
		}

		visitor.visitTextLine(this);
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, OfficeException
	{
		for (LayoutSettings ls : segments)
		{
			// Each segment paints in a frame moved by its left, and the move is undone afterward.
			float offset = ls.getLeft();
			g2d.translate(offset, 0);
			ls.paint(g2d);
			g2d.translate(-offset, 0);
		}

		Combinable cb = null;
		int firstIndex = -1;

		// firstIndex ends at the index of the first segment with a non-null border. The merged
		// decoration is drawn shifted by that segment's left.
		for (LayoutSettings ls: segments)
		{
			Combinable other = ls.getBorder();
			if (cb == null)
			{
				cb = other;
				firstIndex++;
			}
			else
				cb = cb.merge(other);
		}

		float offset = 0;
		if (firstIndex >= 0)
			offset = segments.get(firstIndex).getLeft();

		if (cb != null)
		{
			g2d.translate(offset, 0);
			cb.paint(g2d);
			g2d.translate(-offset, 0);
		}

		Iterator<InlineNode> nodes = borders.iterator();
		Iterator<Rectangle2D> rects = borderRects.iterator();

		// Color and stroke are saved so each border's line settings do not leak past this method.
		Color oldColor = g2d.getColor();
		Stroke oldStroke = g2d.getStroke();

		while(nodes.hasNext())
		{
			InlineNode node = nodes.next();
			Rectangle2D rect = rects.next();
			
			g2d.setColor(node.getMetrics().getLineColor());
			g2d.setStroke(new BasicStroke(node.getMetrics().getLineWidth()));

			// Rectangles are stored with y measured up from the baseline and are flipped against
			// lineAscent here.
			g2d.drawRect(Math.round((float)rect.getX()), Math.round((float)(lineAscent-rect.getY())), 
						 Math.round((float)rect.getWidth()), Math.round((float)rect.getHeight()));
		}

		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);
	}

	public float getTotalHeight()
	{
		return height;
	}

	public float getLineAscent()
	{
		return lineAscent;
	}

	public float getLineDescent()
	{
		return lineDescent;
	}

	public Line getOrientation()
	{
		return layoutContext.getParentLine();
	}

	public void setLastLine(boolean lastLine)
	{
		this.lastLine = lastLine;
	}

	@Override
	public boolean fitsPage()
	{
		// Only wrapped lines consult the parent check; unwrapped lines always report that they
		// fit.
		if (wrapped && !super.fitsPage())
			return false;

		return true;
	}

	public float getAvailableWidth()
	{
		// The final line of a paragraph in a locked context returns the style's space before.
		// Every other line returns the right indent.
		if (finalInParagraph && layoutContext.isLocked())
			return settings.getParagraphStyle().getSpaceBefore();

		return settings.getParagraphStyle().getRightIndent();
	}

	@Override
	public List<? extends AbstractBox> getChildren()
	{
		return segments;
	}

	public float getSegmentsEnd()
	{
		return segmentsEnd;
	}

	@Override
	public float getParentBottom()
	{
		return parent.getParentBottom();
	}

	public String getText()
	{
		StringBuffer txt = new StringBuffer();
		Iterator<LayoutSettings> itr = segments.iterator();

		while(itr.hasNext())
		{
			txt.append(itr.next().getDebugString());
			// Debug strings are separated by single spaces, with none after the last one.
			if (itr.hasNext())
				txt.append(' ');
		}

		return txt.toString();
	}

	@Override
	public float getMargin()
	{
		return parent.getMargin();
	}

	public void collectAnnotations(List<LayoutElement> annots) throws OfficeException
	{
		for (LayoutSettings item : segments){
			item.collectAnnotations(annots);
		}
	}

	public float getPageWidth()
	{
		return layoutContext.getBoxHeight();
	}
}
