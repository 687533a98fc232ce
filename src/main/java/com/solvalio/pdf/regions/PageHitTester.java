/*
 * Finds which image rectangle of a page lies under a mouse position in a PageView. The constructor
 * gathers the rectangles once with ContentBounds, starting from the page's crop box. findBoxAt
 * makes the event point relative to the view and tests it against each rectangle after
 * toDisplayRect maps that rectangle into view pixels.
 */
package com.solvalio.pdf.regions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.rb.document.BasePage;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class PageHitTester {
	List<Rectangle2D> boxes;
	private int pageIndex;

	public PageHitTester(BasePage page) throws PDFException {
		boxes = new ContentBounds(page.getCropBox()).collectBounds(page.getContents(true));
		pageIndex = page.getPageIndex();
	}

	/**
	 * @return the pageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	public Rectangle2D findBoxAt(MouseEvent e, PageView pv) {
		Rectangle2D result = null;
		Point p = new Point(e.getX() - pv.getX(), e.getY() - pv.getY());
		// The first rectangle in list order wins; the result stays null when none contains the
		// point.
		for (int i = 0; i < boxes.size(); i++) {
			Rectangle2D box = boxes.get(i);
			if (toDisplayRect(box, pv).contains(p)) {
				result = box;
				break;
			}
		}

		return result;
	}

	private Rectangle2D toDisplayRect(Rectangle2D box, PageView pv) {
		Rectangle2D.Double db;
		AffineTransform at;
		double x, y, w, h;
		double mbborigin;

		// The top of the media box, used to flip the page's upward y axis into the display's
		// downward one.
		mbborigin = ((BasePage) pv.getShownPage()).getMediaBox().getHeight() + ((BasePage) pv.getShownPage()).getMediaBox().getY();

		x = (int) (box.getX()) - pv.getShownPage().getDisplayX();
		// Example: with media box y 0 and height 792, a box at y 100 with height 50 gets y 642
		// before the display offset is subtracted.
		y = (int) (mbborigin - box.getY() - box.getHeight()) - pv.getShownPage().getDisplayY();
		w = (int) box.getWidth();
		h = (int) box.getHeight();

		db = new Rectangle2D.Double(x, y, w, h);
		at = pv.getTransform();
		// The view transform is applied last and the result is widened to integer bounds.
		return at.createTransformedShape(db).getBounds();
	}
}
