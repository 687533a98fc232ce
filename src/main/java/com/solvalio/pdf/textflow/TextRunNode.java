/*
 * Wraps one positioned text run. From the graphics parameters it builds a page transform and a
 * de-rotated local transform, each with an inverse, and lazily obtains a glyph layout from the
 * font factory. Geometry queries map layout bounds out to page or local space, while hit tests map
 * points or regions back into layout space and turn them into Position2 indices. Extraction reads
 * index ranges of the layout, clamped to its count, and feeds them to text, RTF or outline
 * collectors. Several visitor and range methods here return null or false, or do nothing.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.font3.FontMetrics2;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * cached shape of the text run that provides a convenient abstraction for the area
 * the text occupies.
 */
public class TextRunNode extends ContentElement {
    /** the text run color */
    private Color color = Color.BLACK;
    
    /** resolved graphical state of the text run */
    private GraphicsParams source;

    /** bounds to page transform, contains page scale */
    private AffineTransform pageTransform;
    
    /** page to bounds transform */
    private AffineTransform inverseTransform;
    
    /** inverse of local transform */
    private AffineTransform inverseLocalTransform;
    
    /** text to local transform */
    private AffineTransform localTransform;

    /** factory for creating layouts from glyph params */
    private TextContent fontFactory;

    /** the angle of rotation */
    private double angle;

    /** post-layout data and format state of the glyphs */
    private FontMetrics2 layout;

    /**
     * Same as the three-argument form, but with an explicit run color instead of the default
     * black.
     */
    public TextRunNode(TextContent fontFactory, GraphicsParams params, 
                       AffineTransform txt, Color color) {
        this(fontFactory, params, txt);
        this.color = color;
    }
    
    /**
     * The steps post-multiply pageTransform, so a layout point is first rotated by -90 degrees for
     * writing mode 1, then horizontally scaled, raised by textRise, offset, and finally mapped by
     * the run's own transform and txt. Example: with horizontalScale 0.5 the layout point (10, 0)
     * becomes (5, 0) before the offset; in writing mode 1 it first becomes (0, -10).
     */
    public TextRunNode(TextContent fontFactory, GraphicsParams params, AffineTransform txt) {
        this.fontFactory = fontFactory;
        source = params.copy();
        pageTransform = new AffineTransform(txt);
        pageTransform.concatenate(source.getTransform());
        double[] pos = source.getOffset();
        pageTransform.translate(pos[0], pos[1]);
        pageTransform.translate(0, params.textRise);
        pageTransform.scale(params.horizontalScale, 1);
        if(params.font.getWritingMode() == 1) {
        	pageTransform.rotate(-Math.PI/2);
        }
        try {
            inverseTransform = pageTransform.createInverse();
        }
        catch (NoninvertibleTransformException wontOccur) {
            // if page matrix is non invertible then text runs won't be drawn anyway
            inverseTransform = new AffineTransform();
        }
        // computeAngle already triggers the lazy layout, so fontFactory and source must be set
        // before it. The angle then lets localTransform undo the run's rotation, making local
        // bounds axis-aligned along the run.
        computeAngle();
        localTransform = new AffineTransform();
        localTransform.rotate(-angle);
        localTransform.concatenate(pageTransform);
        try {
            inverseLocalTransform = localTransform.createInverse();
        }
        catch (NoninvertibleTransformException wontOccur) {
            // if page matrix is non invertible then text runs won't be drawn anyway
            inverseLocalTransform = new AffineTransform();
        }
    }
    
    /**
     * Built on first use from the font factory and cached; the methods below read the layout only
     * through here.
     */
    private FontMetrics2 getLayout() {
        if (layout == null) {
            layout = fontFactory.getMetrics(source).getLayout();
        }
        return layout;
    }
    
    /**
     * @return bounds after transformation to page space.
     */
    @Override
    public Rectangle2D getBounds() {
        // Axis-aligned page-space box of the transformed layout bounds; for a rotated run it is
        // larger than the run itself.
        return getPageShape().getBounds2D();
    }

    @Override
    public Rectangle2D getTextBounds() {
        return getLocalShape().getBounds2D();
    }

    private Shape getLocalShape() {
        Rectangle2D bbox = getLayout().getBounds();
        return localTransform.createTransformedShape(bbox);
    }
    
    /**
     * stop is exclusive: the range passed on is start to stop-1 inclusive, widened to the single
     * index start when it would be empty. So (3, 3) and (3, 4) both give index 3, and (3, 6) gives
     * 3 to 5.
     */
    public Shape getCharShape(int start, int stop) {
        FontMetrics2 layout = getLayout();
        if (stop-1 <= start)
            stop = start+1;
        Rectangle2D check = layout.getRangeBounds(start, stop-1);
        return localTransform.createTransformedShape(check);
    }
    
    public Shape getPageShape() {
        Rectangle2D bbox = getLayout().getBounds();
        return pageTransform.createTransformedShape(bbox);
    }

    /**
     * The layout's getLineHeight() serves as the index count in every range and hit-test loop of
     * this class.
     */
    public int getCharCount() {
        return getLayout().getLineHeight();
    }
    
    /**
     * getScaleX() is the matrix's first element, so a layout width of 100 under a scaleX of 0.5
     * gives 50.
     */
    public double getPageScale() {
        return getLayout().getTotalWidth()*pageTransform.getScaleX();
    }

    public double getLocalScale() {
        return getLayout().getTotalWidth()*localTransform.getScaleX();
    }
    
    @Override
    public boolean contains(double x, double y) {
        Point2D point = new Point2D.Double(x, y);
        inverseTransform.transform(point, point);
        return getLayout().getBounds().contains(point);
    }

    /**
     * Collects maximal runs of consecutive indices whose per-index bounds meet the region, as
     * [start, end) pairs. If indices 2 to 4 intersect and 5 does not, the pair is (2, 5). A run
     * still open at the last index is closed with the index count.
     */
    public List<Position2[]> hitRanges(Shape region) {
        List<Position2[]> ranges = new ArrayList<Position2[]>();
        Shape test = inverseTransform.createTransformedShape(region);
        FontMetrics2 layout = getLayout();
        int startPos = -1;
        for (int loop = 0; loop < layout.getLineHeight(); ++loop) {
            if (test.intersects(layout.getLineBounds(loop))) {
                if (startPos == -1)
                    startPos = loop;
            }
            else if (startPos != -1) {
                ranges.add(new Position2[] { new Position2(startPos), 
                                             new Position2(loop) });
                startPos = -1;
            }
        }
        if (startPos != -1)
            ranges.add(new Position2[] { new Position2(startPos), 
                                         new Position2(layout.getLineHeight()) });
        return ranges;
    }
    
    @Override
    public Position2 startPositionIn(Rectangle2D region) {
        Shape test = inverseTransform.createTransformedShape(region);
        FontMetrics2 layout = getLayout();
        for (int loop = 0; loop < layout.getLineHeight(); ++loop) {
            if (test.intersects(layout.getLineBounds(loop)))
                return new Position2(loop);
        }
        return null;
    }

    /**
     * Returns the last intersecting index itself, inclusive, unlike the exclusive ends from
     * hitRanges.
     */
    @Override
    public Position2 endPositionIn(Rectangle2D region) {
        Shape test = inverseTransform.createTransformedShape(region);
        FontMetrics2 layout = getLayout();
        for (int loop = layout.getLineHeight()-1; loop >= 0; --loop) {
            if (test.intersects(layout.getLineBounds(loop)))
                return new Position2(loop);
        }
        return null;
    }
 
    @Override
    public String toText() {
        return getLayout().getText();
    }
    
    @Override
    public void appendText(StringBuffer buff) {
        FontMetrics2 layout = getLayout();
        buff.append(layout.getTextRange(0, layout.getLineHeight()));
    }

    @Override
    public void appendPlain(StringBuffer buff) {
        appendText(buff);
    }

    String getText() {
        FontMetrics2 layout = getLayout();
        return layout.getText();
    }
    
    /**
     * True when the text holds at least one non-whitespace character; empty or all-blank text
     * gives false.
     */
    @Override
    public boolean hasNonSpaceText() {
        FontMetrics2 layout = getLayout();
        return layout.getText().matches("\\s*\\S(.|\\s)*+"); 
    }

    public double getAngle() {
        return angle;
    }

    /**
     * Maps both ends of the layout box's minY edge to page space and measures that edge's
     * direction. An unrotated run gives 0, and one whose edge maps onto the positive y direction
     * gives pi/2.
     */
    private void computeAngle() {
        Rectangle2D bbox = getLayout().getBounds();
        Point2D.Double left = new Point2D.Double(bbox.getMinX(), bbox.getMinY());
        Point2D.Double right = new Point2D.Double(bbox.getMaxX(), bbox.getMinY());
        pageTransform.transform(left, left);
        pageTransform.transform(right, right);
        angle = Math.atan2(right.getY() - left.getY(), right.getX() - left.getX()); 
    }
    
    /**
     * Adds one space only when prev is also a text run and needsSeparator approves.
     */
    @Override
    public void appendSeparator(StringBuffer builder, ContentElement prev, boolean hyphen) {
        TextRunNode tr = null;
        if (prev instanceof TextRunNode) {
            if (needsSeparator((TextRunNode)prev))
                builder.append(' ');
        }
    }
    
    @Override
    public void appendTo(StringBuffer builder, ContentElement prev, FontDescriptor style) {
        appendSeparator(builder, prev, false);
    }
    
    /**
     * Decides on a space from the gap between prev's left edge and this run's right edge in local
     * coordinates, measured against the narrower average character width. Whitespace already at
     * this run's end or at prev's start, a non-positive width, or a zero count gives false.
     */
    public boolean needsSeparator(TextRunNode prev) {
        String thisText = getText();
        String prevText = prev.getText();
        // Does this run end or prev start with whitespace?
	    if (thisText.matches(".*\\s$") || prevText.matches("^\\s.*")) 
	        return false;
	    double thisWidth = getTextWidth();
	    double prevWidth = prev.getTextWidth();
	    if (thisWidth <= 0 || prevWidth <= 0)
	        return false;
	    int thisCharCount = getCharCount();
	    int prevCharCount = prev.getCharCount();
	    if (thisCharCount <= 0 || prevCharCount <= 0)
	        return false;
	    double thisCharWidth = thisWidth/thisCharCount;
	    double prevCharWidth = prevWidth/prevCharCount;      
	    // When the font can display a space, getLocalScale() replaces the average width for that
	    // run.
	    if (prev.hasTrailingSpace())
	        prevCharWidth = prev.getLocalScale();
	    if (hasTrailingSpace())
	        thisCharWidth = getLocalScale();
	    double minWidth = Math.min(thisCharWidth, prevCharWidth);
	    // Example: average widths of 5 and 5 with a gap of 2 give 0.4, which passes the 0.3
	    // threshold; a gap of 1 gives 0.2 and no space. A zero or negative offset never adds one.
	    double offset = prev.getTextBounds().getMinX() - getTextBounds().getMaxX();
	    if (offset > 0.0 && minWidth > 0.0 && offset/minWidth >= 0.3)
	        return true;
	    return false;
    }
    
    public boolean hasTrailingSpace() {
        return source.font.canDisplay(' ');
    }

    public boolean isEmpty() {
        FontMetrics2 layout = getLayout();
        if (layout.getLineHeight() == 0)
            return true;
        return false;
    }

	@Override
	protected void collectGlyphs(List<GlyphRun> terms) {}

	@Override
	protected void findMatches(List<TextFragment> hitTest, Pattern search,
			int textOffset) {}

	@Override
	protected void findRanges(List<GlyphRun> hitTest, Pattern search) {}

    public int getCharLeft(int index) {
        return getLayout().getLineStart(index);
    }

    public int getCharIndex(int index) {
        FontMetrics2 layout = getLayout();
        return layout.getLineEnd(index);
    }

	/**
	 * Maps both corners into layout space through the local or page inverse, then reorders them so
	 * start holds the smaller x with the larger y and stop holds the larger x with the smaller y.
	 * Corners (30, 5) and (10, 20) become start (10, 20) and stop (30, 5). If either end finds no
	 * index, both come back as Position2.START, so a pair is always returned.
	 */
	@Override
	public Position2[] hitTestRange(double x, double y, double stopx, double stopy, boolean localXY) {
		Point2D start = new Point2D.Double(x, y);
		Point2D stop = new Point2D.Double(stopx, stopy);
      
		if(localXY)
		{
			inverseLocalTransform.transform(start, start);
			inverseLocalTransform.transform(stop, stop);
		}
		else
		{
	        inverseTransform.transform(start, start);
	        inverseTransform.transform(stop, stop);
		}
		
	    double minx = start.getX(), miny = start.getY(), maxx = stop.getX(), maxy = stop.getY();
        double xpos0 = minx < maxx ? minx : maxx;
        double xpos1 = minx < maxx ? maxx : minx;
        double ypos0 = miny > maxy ? miny : maxy;
        double ypos1 = miny > maxy ? maxy : miny;
        start.setLocation(xpos0, ypos0);
        stop.setLocation(xpos1, ypos1);

		Position2 first = hitTestFirst(start);
		Position2 last = hitTestLast(stop);
		if (first == null || last == null) {
			first = last = Position2.START;
		}
		return new Position2[]{first, last};
	}

	@Override
	public Position2 hitTestPoint(double x, double y, boolean localXY) {
		Point2D point = new Point2D.Double(x, y);
		if(localXY)
			inverseLocalTransform.transform(point, point);
		else
			inverseTransform.transform(point, point);
		return hitTestFirst(point);
	}
	    
	/**
	 * Yields null when the layout reports the point through isInside; otherwise returns the
	 * nearest index, accepted only from 0 to count-1.
	 */
	private Position2 hitTestFirst(Point2D point) {
        FontMetrics2 layout = getLayout();
		if (layout.isInside(point)) {
			return null;
		}
		int nearestLeft = layout.getNearestIndex(point);
        if (nearestLeft >= 0 && nearestLeft < layout.getLineHeight()) {
        	return new Position2(nearestLeft);
        }
        return null;
	}

	@Override
	public Position2 hitTestLastPoint(double x, double y, boolean localXY) {
		Point2D point = new Point2D.Double(x, y);
		if(localXY)
			inverseLocalTransform.transform(point, point);
		else
			inverseTransform.transform(point, point);
		return hitTestLast(point);
	}

	/**
	 * Unlike hitTestFirst, an index equal to the count is accepted, so the position just after the
	 * last index can be returned; null also comes back when isNearPoint holds.
	 */
	private Position2 hitTestLast(Point2D point) {
        FontMetrics2 layout = getLayout();
		if (layout.isNearPoint(point)) {
			return null;
		}
		int nearestRight = layout.getIndexAt(point);
		if (nearestRight < 0)
			return null;
		if (nearestRight > layout.getLineHeight())
			return null;
		return new Position2(nearestRight);
	}

	@Override
	public void process(Position2 start, Position2 stop, Sink out) {}

	@Override
	public void process(PathCollector out, Position2 start, Position2 stop) {}

	/**
	 * Null bounds stand for 0 and the count. The range is non-empty only if start is below stop,
	 * start is below the count and stop is above 0; with a count of 5, (3, 8) is non-empty but (5,
	 * 8) is empty.
	 */
	public boolean isRangeEmpty(Position2 start, Position2 stop) {
        FontMetrics2 layout = getLayout();
	    int startPos = start != null ? start.index : 0;
	    int stopPos = stop != null ? stop.index : layout.getLineHeight();
	    int end = layout.getLineHeight();
	    if (startPos < stopPos && startPos < end && stopPos > 0) {
	        return false;
	    }
	    return true;
	}

	/**
	 * Clamps stop to the count and appends nothing when the clamped range is empty; with a count
	 * of 5, (2, 9) appends indices 2 to 4.
	 */
	@Override
	public void process(TextCollector out, Position2 start, Position2 stop) {
        FontMetrics2 layout = getLayout();
	    int startPos = start != null ? start.index : 0;
	    int stopPos = stop != null ? stop.index : layout.getLineHeight();
	    int end = layout.getLineHeight();
		if (stopPos > end) {
			stopPos = end;
		}
		if (startPos >= stopPos)
			return;
		String text = layout.getTextRange(startPos, stopPos);
		out.buffer.append(text);
	}

	@Override
	public void process(RtfVisitor out, Position2 start, Position2 stop) throws Element2.ExtractionException{
        FontMetrics2 layout = getLayout();
	    int startPos = start != null ? start.index : 0;
	    int stopPos = stop != null ? stop.index : layout.getLineHeight();
	    int end = layout.getLineHeight();
		if (stopPos > end) {
			stopPos = end;
		}
		if (startPos >= stopPos)
			return;
		
		// Backslashes are escaped before braces; in the other order the backslash just added in
		// front of each brace would be doubled. Here a{b becomes a\{b.
		String text = layout.getTextRange(startPos, stopPos).replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}"); 
		// The escaped text passes through LicenseValidator.addDemoWatermark with the writer's
		// unicode flag, then is written with the run's font, scaled size and color.
		text = LicenseValidator.addDemoWatermark(text, out.isUnicode());
		out.writer.appendRun(text, source.font, getFontSize(), color);

	}
	
	/**
	 * @return the font size scaled by the vertical scale of the text transform
	 */
	private double getFontSize()
	{
		double fontSize = source.font.getSize();
		
		AffineTransform aff = source.getTransform();
		
		// deltaTransform ignores translation, so (0, 1) maps to the transform's vertical unit
		// vector. A transform scaling y by 2 turns size 12 into 24, and a zero-length result
		// leaves the size unscaled.
		Point2D.Double temp = new Point2D.Double(0,1);
		aff.deltaTransform(temp, temp);
		
		double scale = Point2D.distance(0,0, temp.x, temp.y);
		if(scale == 0)
			return fontSize;
		return fontSize * scale;
		
	}
	
	public void appendRange(StringBuffer buff, Position2 start, Position2 stop) {
        FontMetrics2 layout = getLayout();
	    int startPos = start != null ? start.index : 0;
	    int stopPos = stop != null ? stop.index : layout.getLineHeight();
	    int end = layout.getLineHeight();
		if (stopPos > end) {
			stopPos = end;
		}
		if (startPos >= stopPos)
			return;
		buff.append(layout.getTextRange(startPos, stopPos));
	}

	/**
	 * Outputs the four corners of the range's layout box in the order (minX, maxY), (maxX, maxY),
	 * (minX, minY), (maxX, minY), each mapped to page space. stop is exclusive, hence the stop-1
	 * passed to getRangeBounds.
	 */
	@Override
	public void process(Collector out, Position2 start, Position2 stop) {
        FontMetrics2 layout = getLayout();
	    int startPos = start != null ? start.index : 0;
	    int stopPos = stop != null ? stop.index : layout.getLineHeight();
	    int end = layout.getLineHeight();
		if (stopPos > end) {
			stopPos = end;
		}
		if (startPos >= stopPos)
			return;
		Rectangle2D termBox = layout.getRangeBounds(startPos, stopPos-1);
		Point2D.Double[] points = new Point2D.Double[]{
			new Point2D.Double(termBox.getMinX(),termBox.getMaxY()),
			new Point2D.Double(termBox.getMaxX(),termBox.getMaxY()),
			new Point2D.Double(termBox.getMinX(),termBox.getMinY()),
			new Point2D.Double(termBox.getMaxX(),termBox.getMinY())
		};
		for (int i = 0; i < points.length; ++i) {
			pageTransform.transform(points[i], points[i]);
		}
		out.pieces.add(points);
		return;
	}

	@Override
	public void process(SkipCollector map, Position2 start, Position2 stop)
			throws Element2.ExtractionException {}
	
	@Override
	protected Position2 positionAt(int index) {
		return null; // does not track index information
	}

	@Override
	protected int countPositions() {
		return getCharCount();
	}
	
	@Override
	protected int getStep() {
		return 0;
	}

	@Override
	public Position2[] charRange(Position2 from) {
		return null;
	}

	@Override
	public boolean isNear(Point2D point, double tolerance, boolean localXY) {
		return false;
	}

	public int getGlyphCount() {
		return getLayout().getLineCount();
	}

	@Override
	public Position2[] lineRange(Position2 from) {
		return null;
	}

	@Override
	public void process(RunCollector out, Position2 start, Position2 stop)
			throws Element2.ExtractionException {
	}

	@Override
	public void accept(ContentVisitor vis) {
		vis.visit(this);
	}

	public TextContent getFontFactory() {
		return fontFactory;
	}

}
