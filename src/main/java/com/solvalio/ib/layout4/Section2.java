/*
 * Stacks Line blocks inside a bordered box, keeping in totalInset the height used so far and in
 * availableHeight what remains of the container's height. The constructor reserves the bottom and
 * left border widths; each addLine then charges the line's height and, between lines, the top
 * border's separator, and sets full once a line ends with a break or page break or the space runs
 * out. Several queries forward to the last line. paint walks the lines in order, drawing
 * backgrounds, the lines and separators, then the closing edges.
 */
package com.solvalio.ib.layout4;

import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.TextEdge;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A logical structure representing lines of text
 */
public class Section2 extends LayoutBlock {

	/**
	 * Starts at the container's height and drops with every reservation; getParentBottom returns
	 * it and it can go below zero.
	 */
	private float availableHeight;
	private LayoutContainer container;
	private EdgeSet borders;
	/**
	 * Returned as the box height, so the section's height is border reservations plus line heights
	 * plus separators.
	 */
	private float totalInset;
	private List<Line> lines = new ArrayList<Line>();
	private boolean full;
	private float marginLeft, marginTop, maxWidth;
	
	/**
	 * Creates an empty section inside the given box.
	 * @param borders - borders drawn around and between the lines
	 * @param bounds - box that contains the section
	 */
	public Section2(EdgeSet borders, LayoutBox bounds, float marginLeft, float marginTop, float maxWidth) {
	    super(bounds);
		this.borders = borders;
		container = bounds;
		availableHeight = (float) bounds.getBounds().getHeight();
		// The full container height is set before the border widths are deducted below.
		setHeight(availableHeight);
		TextEdge bottom = borders.getBottom();
		if (bottom != null)
			totalInset = bottom.getDashOffset() + bottom.getLineWidth();
		
		TextEdge left = borders.getLeft();
		if (left != null)
			totalInset += left.getDashOffset() + left.getLineWidth();
		
		// Example: container 200, bottom edge with dash offset 2 and width 1, left edge with dash
		// offset 1 and width 2: totalInset 6, availableHeight 194.
		availableHeight -= totalInset;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.maxWidth = maxWidth;
	}

	@Override
	public float getBoxHeight() {
		return totalInset;
	}

	@Override
	public Flowable getParentLayout() {
		if (!lines.isEmpty())
			return lines.get(lines.size() - 1).getParentLayout();
		return null;
	}

	@Override
	public boolean isLastLineBreak() {
		if (!lines.isEmpty())
			return lines.get(lines.size() - 1).isLastLineBreak();
		return false;
	}

	@Override
	public boolean isLastLinePageBreak() {
		if (!lines.isEmpty())
			return lines.get(lines.size() - 1).isLastLinePageBreak();
		return false;
	}

	/**
	 * Adds a line to this section
	 * @param line - the line object
	 */
	public void addLine(Line line) {
		// The first line's offsetTop moves to the section and the line's own offset becomes the
		// bottom edge's dash offset, or 0 without that edge; no separator is reserved before it.
		if (lines.isEmpty()) {
			totalInset += line.getBoxHeight();
			availableHeight -= line.getBoxHeight();
			offsetTop = line.offsetTop;
			TextEdge bottom = borders.getBottom();
			if (bottom != null)
				line.offsetTop = bottom.getDashOffset();
			else
				line.offsetTop = 0;
			lines.add(line);
			full = line.isLastLineBreak() || line.isLastLinePageBreak() || availableHeight <= 0;
			return;
		}
		
		// Each later line reserves a separator of twice the top edge's dash offset plus its width;
		// dash offset 1 and width 0.5 reserve 2.5.
		TextEdge top = borders.getTop();
		if (top != null) {
			totalInset += 2 * top.getDashOffset() + top.getLineWidth();
			availableHeight -= 2 * top.getDashOffset() + top.getLineWidth();
		}
		
		lines.add(line);
		totalInset += line.getBoxHeight();
		availableHeight -= line.getBoxHeight();
		
		// Spacing between lines collapses: the previous line's lineHeight becomes its spaceAfter
		// and the new line's offset becomes spaceBefore minus spaceAfter when positive. Example:
		// spaceBefore 12, spaceAfter 8 gives 4.
		if (line.offsetTop != 0) {
			// Replace the offset by the gap between the previous line's bottom
			// and this line's top
			float ed = line.getSettings().getSpaceBefore();
			Line previous = lines.get(lines.size() - 2);
			float yc = previous.getSettings().getSpaceAfter();
			previous.lineHeight = yc;
			
			if (ed > yc)
				line.offsetTop = ed - yc;
			else
				line.offsetTop = 0;
		}

		if (line.isLastLineBreak())
			full = true;

		if (line.isLastLinePageBreak())
			full = true;
		
		if (availableHeight <= 0)
			full = true;
	}
	
	@Override
	public boolean hasNoContent() {
		return lines.isEmpty();
	}

	@Override
	public void setLineHeight(float contextHeight) {
		// Adds to the last line's lineHeight instead of setting it; does nothing when the section
		// is empty.
		if (!lines.isEmpty()) {
			Line line = lines.get(lines.size() - 1);
			line.setLineHeight(line.getLineHeight() + contextHeight);
		}
	}

	@Override
	public void setOffsetTop(float remTop) {
		if (!lines.isEmpty()) {
			Line line = lines.get(0);
			// Moves the first line down by remTop.
			line.setOffsetTop(line.getOffsetTop() + remTop);
		}
	}

	public EdgeSet getBorders() {
		return borders;
	}

	@Override
	public boolean isCollapsed() {
		// A section reports itself collapsed exactly when addLine has marked it full.
		return full;
	}

	@Override
	public boolean anyMatch(ItemPredicate pred) {
		for (Line line : lines) {
			if (line.anyMatch(pred))
				return true;
		}
		return false;
	}

	@Override
	public float getLastLineSpacing() {
		if (!lines.isEmpty())
			return lines.get(lines.size() - 1).getLastLineSpacing();
		return 0;
	}

	@Override
	public void resetLastLine() {
		if (!lines.isEmpty())
			lines.get(lines.size() - 1).resetLastLine();
	}

	/**
	 * A section that already holds lines always fits; an empty one defers to super.fitsHeight
	 */
	@Override
	public boolean fitsHeight() {
		if (lines.isEmpty() && !super.fitsHeight())
			return false;
		
		return true;
	}

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		for (Line line : lines) {
			line.accept(visitor);
		}
		
		visitor.visitSection2(this);
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, OfficeException {
		if (hasNoContent())
			return;
		
		float y = offsetTop;
		// minLeft is used as the left x and height as the right x of every horizontal edge and
		// background fill.
		float minLeft = Math.min(marginLeft, maxWidth);
		float height = getBoxWidth() - marginTop;
		float rightWidth = 0;
		float bottomWidth = 0, betweenWidth = 0;
		TextEdge right = borders.getRight();
		if (right != null) {
			rightWidth = right.getLineWidth();
			// A right edge moves the left x outward by its dash offset plus half its width so its
			// stroke sits outside the content.
			minLeft -= right.getDashOffset() + rightWidth / 2;
		}
		
		TextEdge between = borders.getBetween();
		if (between != null) {
			betweenWidth = between.getLineWidth();
			height += between.getDashOffset() + betweenWidth / 2;
		}
		
		TextEdge bottom = borders.getBottom();
		if (bottom != null) {
			bottomWidth = bottom.getLineWidth();
			// The edge named bottom is drawn across the top, skipped when the first line is
			// borderless.
			if (!lines.get(0).isBorderless())
				bottom.drawLine(g2d, minLeft, y, height, y);
		}

		// Starting y, later the upper end of the vertical right and between edges.
		float outerMostLeft = y;
		Iterator<Line> it = lines.iterator();		
		TextEdge top = borders.getTop();
		boolean bordered = true;
		Color rowColor = null;
		y += bottomWidth/2;
		while (it.hasNext()) {
			Line line = it.next();
			// Once any line is borderless, the closing edge and both vertical edges are skipped at
			// the end.
			if (line.isBorderless())
				bordered = false;

			rowColor = line.getBackgroundColor();
			if (rowColor != null) {
				// Fill spans from just inside the right edge to just inside the between edge, for
				// the line's height.
				Rectangle2D.Float fill = new Rectangle2D.Float(minLeft + rightWidth/2, y, height - betweenWidth/2 - (minLeft + rightWidth/2), line.getBoxHeight());
				Color origColor = g2d.getColor();
				g2d.setColor(rowColor);
				g2d.fill(fill);
				g2d.setColor(origColor);
			}
			
			// Translating to y and back lets the line paint in its own coordinates while later
			// drawing stays in section coordinates.
			g2d.translate(0, y);
			line.paint(g2d);
			g2d.translate(0, -y);
			y += line.getBoxHeight();
			// Separators go only between lines: y advances by the dash offset, the edge is drawn,
			// then y advances by width plus dash offset.
			if (it.hasNext() && top != null) {
				y += top.getDashOffset();
				top.drawLine(g2d, minLeft, y, height, y);
				y += top.getLineWidth() + top.getDashOffset();
			}
		}

		if (!bordered)
			return;
		
		TextEdge left = borders.getLeft();
		if (left != null) {
			// The last line's background colour also fills the gap above the closing edge.
			if (rowColor != null) {
				Rectangle2D.Float fill = new Rectangle2D.Float(minLeft + rightWidth/2, y, height - betweenWidth/2 - (minLeft + rightWidth/2), left.getDashOffset());
				Color origColor = g2d.getColor();
				g2d.setColor(rowColor);
				g2d.fill(fill);
				g2d.setColor(origColor);
			}

			y += left.getDashOffset() + left.getLineWidth()/2;
			left.drawLine(g2d, minLeft, y, height, y);
		}
		
		// Vertical edges run from the starting y to the final y reached after the closing edge.
		if (right != null)
			right.drawLine(g2d, minLeft, outerMostLeft, minLeft, y);
		
		if (between != null) 
			between.drawLine(g2d, height, outerMostLeft, height, y);
	}
	
	@Override
	public Flowable getStyleInfo() {
		// Style info comes from the last line's parent layout, falling back to the container when
		// there are no lines.
		Flowable info = this.getParentLayout();
		if (info == null)
			info = this.container.getStyleInfo();
		
		return info;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		Iterator<Line> it = lines.iterator();
		while (it.hasNext()) {
			buf.append(it.next().toString()).append('\n');
		}
		return buf.toString();
	}

	@Override
	public float getParentBottom() {
		return availableHeight;
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		return lines;
	}

	/**
	 * The indent getters return constructor values: maxWidth for the right indent, marginLeft for
	 * the left, marginTop for the hanging indent.
	 */
	public float getRightIndent() {
		return maxWidth;
	}

	public float getLeftIndent() {
		return marginLeft;
	}

	public float getHangingIndent() {
		return marginTop;
	}
}
