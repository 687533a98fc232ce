/*
 * Collects the footnotes placed on a page and paints them as one block at the foot of the content
 * area. Page creates the area lazily and offers each footnote through tryAddFootnote with the
 * height still free. On paint, Page sets the area's top and left before drawing it. Footnotes
 * stack downward from local y 0 while the area's own top moves up by each added height, so the
 * area grows upward. The first footnote is preceded by a separator footnote built on demand from
 * the source container with key "-1".
 */
package com.solvalio.layout2;

import com.solvalio.office.OfficeException;

import com.solvalio.bb.elements.ElementContainer;
import com.solvalio.bb.elements.ElementContainerFactory;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.DrawException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class FootnoteArea extends LayoutBox {

	private List<Footnote> footnotes = new ArrayList<Footnote>();

	private Page page;
	
	private Footnote separator = null;

	private ElementContainerFactory source;

	/**
	 * Width (kept in the ascent, which footnotes take as their width, as in Column) is the page
	 * width less both side margins, so the page's outer section must already be set.
	 */
	public FootnoteArea(Page page, ElementContainerFactory source ) throws LayoutException, DrawException {
		super(0, 0, 0, 0, 0, 0, page);
		this.page = page;
		setAscent(page.getPageWidth() - page.getLeftMarginWidth() - page.getRightMarginWidth());
		setDescent(page.getDescent());
		
		this.source = source;
	}

	@Override
	public float getParentBottom() {

		// Reports no lower limit, unlike Page, whose getParentBottom returns the space left on the
		// page.
		return Float.MAX_VALUE;
	}

	public List<? extends LayoutElement2> getChildren() {

		return footnotes;
	}

	public boolean hasNoContent() {

		return false;
	}

	public boolean isCollapsed() {

		return false;
	}

	public boolean anyMatch(ItemPredicate node) {

		return false;
	}

	/**
	 * Running sum of the separator and footnote heights added so far; it is also the y at which
	 * the next footnote is placed.
	 */
	private float height = 0;

	public boolean tryAddFootnote(Footnote foot, float availableHeight) throws OfficeException {
		// The separator is sought only while none exists. If source is null, has no "-1"
		// container, or construction throws, it stays null and is sought again on the next call.
		if ( separator == null ) {
			if ( source != null ) {
				ElementContainer sEl = source.getContainer( "-1" );
				
				if ( sEl != null ) {
					try {
						separator = new Footnote( sEl, this, "-1" );
					} catch ( LayoutException e ) {
						e.printStackTrace();
					} catch ( DrawException e ) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Only the first footnote carries the separator, and both must fit together; if they
		// don't, false is returned without trying the footnote alone. Example: separator 10,
		// footnote 30, available 45 gives height 40 and moves the top up by 40.
		if ( footnotes.isEmpty()  && separator != null ) {
			if (foot.getBoxHeight() + separator.getBoxHeight() <= availableHeight) {
				footnotes.add( separator );
				height += separator.getBoxHeight();
				footnotes.add( foot );
				foot.setTop(height);
				height += foot.getBoxHeight();				
				setTop( getTopY() - separator.getBoxHeight() - foot.getBoxHeight() );
				return true;
			}
		} else if (foot.getBoxHeight() <= availableHeight) {
			footnotes.add(foot);
			foot.setTop(height);
			height += foot.getBoxHeight();

			setTop( getTopY() - foot.getBoxHeight() );
			return true;
		}
		
		return false;
	}

	@Override
	public float getBoxHeight() {

		return height;
	}
	
	public void paint( Graphics2D g2 ) throws LayoutException, OfficeException  {
		AffineTransform oldTransform = g2.getTransform();
		
		g2.translate(getLeft(), getTopY());
		paintChildren(g2);
		
		g2.setTransform(oldTransform);
	}

	/**
	 * Linear scan by id; the separator matches "-1" once it has been added.
	 */
	public boolean hasFootnoteWithId(String id) {
		for(Footnote footnote : footnotes) {
			if(footnote.getId().equals(id)) {
				return true;
			}
		}
		
		return false;
	}

}
