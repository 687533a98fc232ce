package com.solvalio.pdf.annotation;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Shape;
import java.awt.Toolkit;
import java.text.BreakIterator;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.LabelView;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A {@link LabelView} that breaks wherever its phrase break iterator allows and
 * takes its fonts from the document.
 */
public class TextRange extends LabelView  {

	/**
	 * Creates a view for the given element.
	 */
	public TextRange(Element elem) {
		super(elem);
		// The view is given a glyph painter as soon as it is created.
		checkPainter();
	}

	/**
	 * Installs a painter from the shared default painter if none is set.
	 */
	@Override
	protected void checkPainter() {
		if (getGlyphPainter() == null) {
			// One painter is shared by all instances and created on first use.
			if (defaultPainter == null) {
				defaultPainter = new FontGlyphPainter();
			
			}
			setGlyphPainter(defaultPainter.getPainter(this, getStartOffset(), getEndOffset()));
		}
	}

	/**
	 * Determines the minimum span for this view along an axis. Along the x axis
	 * this is zero, so the view can always be broken.
	 * 
	 * @param axis
	 *            may be either View.X_AXIS or View.Y_AXIS
	 * @return the minimum span along the axis
	 * @see javax.swing.text.View#getMinimumSpan
	 */
	@Override
	public float getMinimumSpan(int axis) {
		// A zero minimum width along x lets the layout break this view at any point.
		float f = 0;
		switch (axis) {
		case View.X_AXIS:
			f = 0;
			break;
		case View.Y_AXIS:
			f = super.getMinimumSpan(axis);
			break;
		default:
			throw new IllegalArgumentException("Invalid axis: " + axis);
		}
		return f;
	}

	/**
	 * Return a Segment containing the text of the document between the given offsets.
	 * 
	 * @exception Error
	 *                for invalid location
	 * @return a Segment containing the text
	 */
	@Override
	public Segment getText(int p0, int p1) {
		// When done with the returned Segment, it should be released by
		// calling SegmentPool.release(segment);
		Segment s = SegmentPool.acquire();
		try {
			getDocument().getText(p0, p1 - p0, s);
		} catch (BadLocationException bl) {
			throw new Error("GlyphView: Stale view: " + bl);
		}
		return s;
	}


	/**
	 * Determines the location to break the view along the x axis, using a
	 * BreakIterator over the text of the parent element.
	 * 
	 * @param axis
	 *            may be either View.X_AXIS or View.Y_AXIS
	 * @param p0
	 *            the starting offset to break the view at
	 * @param x
	 *            the location along the axis where the view starts
	 * @param y
	 *            the span available along the axis
	 * @see View#breakView
	 */
	@Override
	public View breakView(int axis, int p0, float x, float y) {
		if (axis == View.X_AXIS) {
			checkPainter();
			// The painter gives the last offset that fits. The break position, if found, replaces
			// it, so lines end at phrase breaks.
			int p1 = defaultPainter.getBoundedPosition(this, p0, x, y);
			int breakPoint = findBreakPosition(p0, p1);
			if (breakPoint != -1)
				p1 = breakPoint;
			
			// When the break covers the whole view, the view itself is returned, not a fragment.
			if (p0 == getStartOffset() && p1 == getEndOffset()) {
				return this;
			}
			return (GlyphView) createFragment(p0, p1);
		}
		return this;
	}

	private int findBreakPosition(int offset, int maxPos) {
		int[] breakPoints = null;
		if (breakPoints == null) {
			int startOffset = getStartOffset();
			int endOffset = getEndOffset();
			int[] bps = new int[endOffset + 1 - startOffset];
			int nbps = 0;
				
			// calc break points
			Element parent = getElement().getParentElement();
			// Breaks are computed over the whole parent element's text, so the iterator sees the
			// words around this view.
			int pstart = (parent == null) ? startOffset : parent.getStartOffset();
			int pend = (parent == null) ? endOffset : parent.getEndOffset();

			Segment context = getText(pstart, pend);
			context.first();
			BreakIterator breaker = createBreakIterator();
			breaker.setText(context);
			// preceding returns a position strictly before its argument. Starting one past the
			// end, when the paragraph continues, lets a break exactly at endOffset be found.
			int breakPos = (pend > endOffset) ? endOffset + 1:endOffset;

			do {
				// Document offsets become segment indexes by subtracting pstart and adding
				// context.offset, and back again. Break points are gathered from the end toward
				// the start, so bps is in descending order.
				breakPos = breaker.preceding(breakPos - pstart + context.offset) + pstart - context.offset;
				if (breakPos > startOffset) bps[nbps++] = breakPos;
			} 
			while (breakPos > startOffset);
				
			SegmentPool.release(context);

			breakPoints = new int[nbps];
			System.arraycopy(bps, 0, breakPoints, 0, nbps);			
		}

		// pick the nearest break point <= maxPos
		int breakPoint = -1;
		// The first entry not past maxPos is the largest usable break. With breaks 12, 8, 4,
		// offset 3 and maxPos 10 the result is 8. If that break is at or before offset, -1 is
		// returned.
		for (int i = 0; i < breakPoints.length; i++) {
			int guess = breakPoints[i];
			if (guess > maxPos) continue;
			
			if (guess <= offset) break;
			
			breakPoint = guess;
			break;
		}
			
		return breakPoint;
	}
	
	private BreakIterator createBreakIterator() {
		return new PhraseBreakIterator();	
	}
	
	/**
	 * Runs the remove update of the view while suppressing preference change notifications. The
	 * cached font holds the text and font runs of when it was made, so it is reloaded after the
	 * content changed.
	 */
	public void refreshLayout() {
		font = null;
		// The flag stops preferenceChanged from passing the updates caused by removeUpdate on to
		// the parent. It is cleared again afterwards.
		skipPreference = true;
		super.removeUpdate(null, null, null);
		skipPreference = false;
	}
	
	boolean skipPreference = false;
	@Override
	public void preferenceChanged(View child, boolean width, boolean height) {
		if (skipPreference)
			return;
		// Height is always reported as changed, whatever the caller passed.
		super.preferenceChanged(child, width, true);
	}

    // The font used by this View, cached until the attributes change.
    private Font font;


    private Color foreground;
    private Color background;
    private boolean underline;
    private boolean strikeThrough;
    private boolean superscript;
    private boolean subscript;

    void ensureProperties() {
		// A null font means the properties are not loaded yet; fonts, colors and styles are all
		// read together on first access.
		if (font == null) {
		    setPropertiesFromAttributes();
		}
    }
    
    @Override
    protected void setUnderline(boolean flag) {
		// The style setters store values in this view's own fields, which the overridden getters
		// below read.
		underline = flag;
    }

    @Override
    protected void setStrikeThrough(boolean flag) {
    	strikeThrough = flag;
    }
    
    @Override
    protected void setSuperscript(boolean flag) {
		superscript = flag;
    }
    
    @Override
    protected void setSubscript(boolean flag) {
		subscript = flag;
    }
    
    @Override
    protected void setBackground(Color bg) {
    	background = bg;
    }
    
    
	/**
     * From the attributes initialize this view's font, colors and styles
     */
    @Override
    protected void setPropertiesFromAttributes() {
		AttributeSet attr = getAttributes();
		if (attr != null) {
		    Document document = getDocument();
		    if (document instanceof StyledDocument) {
		    	// The document is cast to XfaFontDocument, which supplies the fonts and colors.
		    	XfaFontDocument sDoc = (XfaFontDocument) document;
				font = sDoc.createRunView(this);
				foreground = sDoc.getForeground(attr);
				
				// Background is null unless the attribute is defined, so no background is painted
				// by default.
				if (attr.isDefined(StyleConstants.Background))
					background = sDoc.getBackground(attr);
				else
					background = null;
							
				setUnderline(StyleConstants.isUnderline(attr));
				setStrikeThrough(StyleConstants.isStrikeThrough(attr));
				setSuperscript(StyleConstants.isSuperscript(attr));
				setSubscript(StyleConstants.isSubscript(attr));
		    } else {
		    	throw new Error("LabelView needs StyledDocument");
		    }
		    
		}
    }

    
    
    /**
     * Get the font metrics to use for the current View
     **/
    @Override
    @Deprecated
    protected FontMetrics getFontMetrics() {
		ensureProperties();
		Container c = getContainer();
		return (c != null) ? c.getFontMetrics(font) : Toolkit.getDefaultToolkit().getFontMetrics(font);
    }


    /**
     * Fetch the background color to use to render the
     * glyphs.  If there is no background color, null will
     * be returned.  This is implemented to return the
     * value of the StyleConstants.Background attribute
     * if that attribute is defined.
     *
     * @return the background color 
     */
    @Override
    public Color getBackground() {
		ensureProperties();
		return background;
    }


    /**
     * Fetch the foreground color to use.
     * 
     * @return Paint the color
     */
    @Override
    public Color getForeground() {
		ensureProperties();
		return foreground;
    }


    /**
     * Get the cached <code>Font</code>
     * 
     * @return the font
     */
    @Override
    public Font getFont() {
		ensureProperties();
		return font;
    }

    /**
     * Check whether or not to paint the underline style,
     * @return true if the underline style attribute is set
     */
    @Override
    public boolean isUnderline() {
		ensureProperties();
        return underline;
    }

    /**
     * Check whether or not to paint the strike through attribute.
     * @return true if the strike through style attribute is set
     */
    @Override
    public boolean isStrikeThrough() {
		ensureProperties();
        return strikeThrough;
    }

    /**
     * Check whether or not to paint the subscript style.
     * @return true if the subscript style attribute is set
     */
    @Override
    public boolean isSubscript() {
		ensureProperties();
        return subscript;
    }

    /**
     * Check whether or not to paint the superscript attribute.
     * @return true if the superscript style attribute is set
     */
    @Override
    public boolean isSuperscript() {
		ensureProperties();
        return superscript;
    }
      
  
    /**
     * If the <code>changedUpdate</code> method is called, it's possible to change the text,
     * but not modify the object, therefore leaving <code>font</code> with an out-of-date
     * value.
     * 
     * @param e the DocumentEvent for changes
     * @param a the Shape for allocation
     * @param f the ViewFactory
     * @see View#changedUpdate
     */
    @Override
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
		// Clearing the font makes the next getter reload all properties from the changed
		// attributes.
		font = null;
		super.changedUpdate(e, a, f);
    }

    /**
     * Returns the text covered by this view.
     */
    @Override
    public String toString() {
    	return getText(getStartOffset(), getEndOffset()).toString();
    }


    /**
     * Default painter for this view. If non null, this will be the initial
     * painter.
     */
    static GlyphPainter defaultPainter;
}
