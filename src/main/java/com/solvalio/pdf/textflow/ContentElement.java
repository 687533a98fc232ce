/*
 * Base type of the text layout tree, giving geometry helpers and the declarations every element
 * implements for hit testing, text output and position ranges. The geometry tests optionally map
 * points through getTransform before comparing them with getBounds. Output works by double
 * dispatch: a Sink's visit calls e.process(this, ...), and the overload for that sink's type
 * writes into its buffer, path or list. Sinks remember the previous element so that a separator is
 * written by that element before the next one is processed. Position2 is a plain mutable index
 * into an element's children or characters.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.pdf.textflow.Element2.ExtractionException;
import com.solvalio.pdf.textflow.Element2.IndexedPosition;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public abstract class ContentElement {
	/**
	 * Taken from the line.separator property, with "\n" used if reading it throws or returns null.
	 */
	static String LINE_SEPARATOR;
	static{
		try{
			LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
		}catch(Exception e){
			LINE_SEPARATOR = "\n"; //$NON-NLS-1$
		}
		if (LINE_SEPARATOR == null)
			LINE_SEPARATOR = "\n"; //$NON-NLS-1$
	}
	public abstract Rectangle2D getBounds();
	
	/**
	 * The point is mapped into bounds space through getTransform when one exists; with the default
	 * null transform it is tested as given.
	 */
	public boolean contains(double x, double y){
		Point2D.Double p = new Point2D.Double(x,y);
		AffineTransform t = getTransform();
		if (t != null) {
			t.transform(p, p);
		}
		
		return getBounds().contains(p);
	}

	/**
	 * Null means no mapping: contains, intersects, spansX and spansY then compare raw coordinates
	 * with getBounds.
	 */
	public AffineTransform getTransform() {

		return null;
	}

	public AffineTransform getInverseTransform() {

		return null;
	}

	public abstract Position2 startPositionIn(Rectangle2D area);
	public abstract Position2 endPositionIn(Rectangle2D area);

	public boolean intersects(Rectangle2D area) {
		AffineTransform transform = getTransform();
		if (transform != null) {
			// The area, not the element, is transformed, and createTransformedShape returns a new
			// shape, so the caller's rectangle is left unchanged.
			return transform.createTransformedShape(area).intersects(getBounds());
		}
		return area.intersects(getBounds());
	}

	public abstract void appendText(StringBuffer buffer); 

	public abstract void appendPlain(StringBuffer buffer); 
	
	/**
	 * Each component is zero on an axis where the point lies inside the span; otherwise x is point
	 * minus nearest edge and y is nearest edge minus point. Bounds x 10..20, y 0..5 and point (25,
	 * 8) give (25-20, 5-8) = (5, -3). isRotated selects getTextBounds instead of getBounds.
	 */
	public Point2D.Double offsetTo(double x, double y, boolean isRotated) {
		
		Rectangle2D testBounds = isRotated ? getTextBounds() : getBounds();
		if (x >= testBounds.getMinX() && x <= testBounds.getMaxX()) {
			// between min and max X, so just take y distance
			if (y > testBounds.getMaxY()) {
				return new Point2D.Double(0, testBounds.getMaxY() - y);
			}
			else if (y < testBounds.getMinY()) {
				return new Point2D.Double(0, testBounds.getMinY() - y);
			}
			else {
				return new Point2D.Double(0, 0);
			}
		}
		else if (y >= testBounds.getMinY() && y <= testBounds.getMaxY()) {
			// between min and max Y so just take x distance
			if (x < testBounds.getMinX()) {
				return new Point2D.Double(x - testBounds.getMinX(), 0);
			}
			else if (x > testBounds.getMaxX()) {
				return new Point2D.Double(x - testBounds.getMaxX(), 0);
			}
			else {
				// shouldn't make it this far, but if it does, don't move me
				return new Point2D.Double(0, 0);
			}
		}
		else if (x < testBounds.getMinX()) {
			// outside of box in all directions
			if (y > testBounds.getMaxY()) {
				return new Point2D.Double(x - testBounds.getMinX(), testBounds.getMaxY() - y);
			}
			else return new Point2D.Double(x - testBounds.getMinX(), testBounds.getMinY() - y);
		}
		else {
			// outside of box in all directions
			if (y > testBounds.getMaxY()) {
				return new Point2D.Double(x - testBounds.getMaxX(), testBounds.getMaxY() - y);
			}
			else return new Point2D.Double(x - testBounds.getMaxX(), testBounds.getMinY() - y);
		}		
	}

	/**
	 * By default nothing is written between this element and the next; subclasses override this to
	 * add spaces or line breaks.
	 */
	public void appendSeparator(StringBuffer buffer, ContentElement next, boolean fromSameContainer) { }
	
	public abstract void appendTo(StringBuffer buffer, ContentElement next, FontDescriptor fd);

	@Override
	public String toString()
	{
		return toText();
	}

	/**
	 * Walks the whole element with a TextCollector, passing null for both positions, and returns
	 * its buffer.
	 */
	public String toText() {
		TextCollector collector = new TextCollector();
		
		// If extraction fails, the text gathered before the failure is still returned; the stack
		// trace is printed only when LicenseValidator.isDebugEnabled() is true.
		try {
			process(collector, null, null);
		} catch (ExtractionException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
		}
		
		return collector.buffer.toString();
	}
	
	public boolean hitPoint(double x, double y){
		return contains(x, y);
	}
	public abstract boolean hasNonSpaceText();

	/**
	 * Whether the element holds text to lay out and extract: by default, whether it has text other
	 * than spaces.
	 */
	public boolean isValid() {
		return hasNonSpaceText();
	}
	public double getWidth() { return getBounds().getWidth(); }
	public double getHeight() { return getBounds().getHeight(); }
	public double getTextHeight() { return getTextBounds().getHeight(); }
	public abstract Rectangle2D getTextBounds();

	public double getTextWidth() {
		return getTextBounds().getWidth();
	}

	/**
	 * Both sides must be strictly positive, so a zero-height element of any width has no area.
	 */
	public boolean hasArea() {
		return getWidth() > 0 && getHeight() > 0;
	}

	/**
	 * Only the x coordinate is compared, but the full point is transformed first because a
	 * rotation mixes x and y.
	 */
	public boolean spansX(double x, double y) {
		Point2D.Double p = new Point2D.Double(x,y);
		AffineTransform t = getTransform();
		if (t != null) {
			t.transform(p, p);
		}
		Rectangle2D bounds = getBounds();
		if (bounds.getMinX() <= p.x && bounds.getMaxX() >= p.x) {
			return true;
		}
		return false;
	}

	public boolean spansY(double x, double y) {
		Point2D.Double p = new Point2D.Double(x,y);
		AffineTransform t = getTransform();
		if (t != null) {
			t.transform(p, p);
		}
		Rectangle2D bounds = getBounds();
		if (bounds.getMinY() <= p.y && bounds.getMaxY() >= p.y) {
			return true;
		}
		return false;
	}
	protected abstract void collectGlyphs(List<GlyphRun> textPositions) throws ExtractionException;
	protected abstract void findMatches(List<TextFragment> matches,	Pattern p, int pageIndex) throws ExtractionException;
	protected abstract void findRanges(List<GlyphRun> ranges, Pattern p) throws ExtractionException;
	public abstract Position2[] hitTestRange(double p1x, double p1y, double p2x, double p2y, boolean isRotated);
	public abstract Position2 hitTestPoint(double top_x1, double top_y1, boolean isRotated);
	public abstract Position2 hitTestLastPoint(double bottom_x2, double bottom_y2, boolean isRotated);


	/**
	 * Each overload serves one sink type; a sink's visit passes itself, so the overload chosen at
	 * compile time decides how content is written.
	 */
	public abstract void process(Position2 startRef, Position2 endRef, Sink visitor)
			throws ExtractionException;
	
	public abstract void process(PathCollector visitor, Position2 startRef, Position2 endRef)
			throws ExtractionException;	
	
	public abstract void process(SkipCollector visitor, Position2 startRef,
			Position2 endRef) throws ExtractionException;
	
	public abstract void process(TextCollector visitor, Position2 startRef,
			Position2 endRef) throws ExtractionException;
	
	public abstract void process(RtfVisitor visitor, Position2 startRef,
			Position2 endRef) throws ExtractionException;
	
	public abstract void process(Collector visitor, Position2 startRef,
			Position2 endRef) throws ExtractionException;
	
	public abstract void process(RunCollector runCollector,	Position2 start, Position2 end) 
			throws ExtractionException;

	public abstract Position2[] charRange(Position2 pos) throws ExtractionException;
	
	public abstract Position2[] lineRange(Position2 pos);
	
	public abstract boolean isNear(Point2D p, double tolerance, boolean b);

	/**
	 * compute the offset to the closest text point on this object and store 
	 * it in closest if it is a closer distance to the point given by x and y. 
	 */
	protected void updateClosest(double x, double y, boolean isRotated, Point2D.Double closest)
	{
		Point2D.Double offset = offsetTo(x, y , isRotated);
		if (offset.x * offset.x + offset.y * offset.y < closest.x * closest.x + closest.y * closest.y)
			closest.setLocation(offset);

	}

	protected int getStep() {
		return 1;
	}

	protected int indexOf(Position2 pos) {
		return pos.index;
	}

	public abstract void accept(ContentVisitor visitor);

	protected abstract Position2 positionAt(int i);
	protected abstract int countPositions();

	/**
	 * index is mutable through advance, so copy a position before advancing it when others hold
	 * it.
	 */
	static public class Position2 {
		int index;
		public static final Position2 START = new Position2(0);

		public Position2(int i)
		{
			index = i;
		}

		public Position2 copy() {
			return new Position2(index);
		}

		/**
		 * Only index is compared; any child position an IndexedPosition carries is ignored, and
		 * null gives false.
		 */
		public boolean equalsPosition(Position2 pos) {
			return pos != null && pos.index == index;
		}

		@Override
		public String toString() 
		{
			return new String(index + ""); //$NON-NLS-1$
		}

		/**
		 * True when IndexedPosition.comparePosition orders this position strictly before pos2.
		 */
		public boolean isBefore(Position2 pos2) {
			return IndexedPosition.comparePosition(this, pos2) < 0;
		}

		public void advance() {
			index++;
		}
	}

	/**
	 * Gathers point arrays in pieces through the Collector process overload.
	 */
	public static class Collector implements Sink {
		Vector<Point2D[]> pieces = new Vector<Point2D[]>();

		public void visit(ContentElement e, Position2 startRef, Position2 endRef, Element2 parent) throws ExtractionException{
			e.process(this, startRef, endRef);
		}
	}
	
	public static class RunCollector implements Sink{

		List<Block> runs = new ArrayList<Block>();
		
		public void visit(ContentElement e, Position2 startRef, Position2 endRef, Element2 parent) throws Element2.ExtractionException {
			e.process(this, startRef, endRef);
		}
	}
	
	/**
	 * Emits a separator only when the previous element is a TextBlock2 or TextRunNode, and closes
	 * each TextBlock2 whose parent is not a TextRun with an RTF \line.
	 */
	public static class RtfVisitor implements Sink {
		RtfWriter writer;
		ContentElement previous;

		public RtfVisitor(RtfWriter writer) {
			this.writer = writer;
		}

		@Override
		public void visit(ContentElement e, Position2 startRef, Position2 endRef, Element2 parent) throws Element2.ExtractionException {
			
			if (previous != null){
				// Passed as fromSameContainer: true when the parent is a ShapeChain or TextBlock2.
				boolean areBrothers = parent instanceof ShapeChain || parent instanceof TextBlock2;
				
				if (previous instanceof TextBlock2 ||
					(previous instanceof TextRunNode)){
					previous.appendSeparator(writer.body, e, areBrothers);
				}
				// Cleared before processing e, so if e visits nested elements through this sink,
				// the first of them gets no separator from e's predecessor.
				previous = null;
			}
			
			e.process(this, startRef, endRef);
			
			if (e instanceof TextBlock2 && !(parent instanceof TextRun))
			{
				//a text block outside a text run ends with a line break
				writer.body.append("\\line"); //$NON-NLS-1$
			}
			
			// Set after processing, so e, not its last nested child, writes the separator before
			// the next sibling.
			previous = e;
		}


		public boolean isUnicode() {
			return writer.isUnicode();
		}
	}


	public static class PathCollector implements Sink {
		GeneralPath path= new GeneralPath();

		public void visit(ContentElement e, Position2 startRef, Position2 endRef, Element2 parent) throws Element2.ExtractionException{
			e.process(this, startRef, endRef);
		}	
	}

	/**
	 * Builds plain text; each element's separator is written by the element before it, just before
	 * the next one is processed.
	 */
	static public class TextCollector implements Sink {
		StringBuffer buffer = new StringBuffer();
		ContentElement previous;

		public void visit(ContentElement e, Position2 startRef, Position2 endRef, Element2 parent) throws Element2.ExtractionException{

			if (previous != null)
			{
				boolean fromSameContainer = parent instanceof ShapeChain || parent instanceof TextBlock2;
				
				previous.appendSeparator(buffer, e, fromSameContainer);
				previous = null;
			}
			
			e.process(this, startRef, endRef);
			previous = e;
		}

		public String getText(){
			return buffer.toString();
		}
	}

	/**
	 * Same order as TextCollector, but the join comes from appendTo with the fixed font, and
	 * fromSameContainer is not considered.
	 */
	static public class FontTextCollector extends TextCollector {
		FontDescriptor font;

		public FontTextCollector(FontDescriptor font)
		{
			this.font = font;
		}
		
		@Override
		public void visit(ContentElement e, Position2 startRef,
				Position2 endRef, Element2 parent) throws Element2.ExtractionException 
		{
			if (previous != null)
			{
				previous.appendTo(buffer, e, font);
				previous = null;
			}
			e.process(this, startRef, endRef);
			previous = e;
		}
	}
	
	/**
	 * Nothing here resets skip, so once a process call sets it, every later visit on this
	 * collector returns at once.
	 */
	public static class SkipCollector implements Sink{

		double offset = 0;
		boolean skip = false;
		public void visit(ContentElement e, Position2 startRef, Position2 endRef, Element2 parent) throws Element2.ExtractionException
		{
			if (skip)	return;
			e.process(this, startRef, endRef);
		}
	}

	/**
	 * Callback each element receives with the position range to process and the parent container,
	 * which may be null.
	 */
	static public interface Sink {
		public void visit(ContentElement e, Position2 startRef, Position2 endRef, Element2 parent) throws ExtractionException;
	}
}
