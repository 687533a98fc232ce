/*
 * Overlays a rendered page object with a selection box, sized through a parent's zoom transform.
 * updateFrom turns the first item's page-space bounds (y up from the media box) into a top-down
 * model rectangle with a small margin. It stores that as the model bounds, transforms it to screen
 * bounds and adds the box to the page view. updateBounds repeats the mapping for a box that is
 * already added, using the transformed bounds. paint draws a translucent dashed outline, or a
 * filled box when selected, and then the children.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.BasePage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public class AnnotationBox extends ZoomableComponent {
	
	/**
	 * Holds one element after construction; getAnnotation reads index 0, so emptying the list
	 * makes every bounds update throw IndexOutOfBoundsException.
	 */
	protected List<AbstractRenderObject> items = new Vector<AbstractRenderObject>(1); 
	/**
	 * Static and shared by every box: 2 units wide, round caps and joins, and a one-element dash
	 * array, so dashes and gaps are both 5 long.
	 */
	protected static BasicStroke selectionStroke = new BasicStroke(
			2.0f,
			BasicStroke.CAP_ROUND,
			BasicStroke.JOIN_ROUND,
			1.0f,
			new float[] {5.0f},
			0);
	protected static Color selectionColor = new Color(120, 160, 215);
	
	private boolean selected = false;

	public AnnotationBox(AbstractRenderObject path) {
		items.add(path);
	}

	public void updateFrom(PageView pageView, PdfViewerPanel viewer) throws PDFException {
		// Media box height plus its y gives the page's top edge, which is used to flip page y (up)
		// into component y (down).
		double pageHeight = ((BasePage)pageView.getShownPage()).getMediaBox().getHeight() + ((BasePage)pageView.getShownPage()).getMediaBox().getY();
		Rectangle2D p = getAnnotation().getBounds();
		double x = p.getX() - 1 - pageView.getShownPage().getDisplayX();
		// Example: media box y 0 and height 792, object y 100 and height 50, display y 0 gives 792
		// - 100 - 50 - 1 = 641, one unit above the object's top.
		double y = pageHeight - p.getY() - p.getHeight() - 1 - pageView.getShownPage().getDisplayY();
		// With x shifted left by 1, adding 3 leaves a 2-unit margin on the right; object x 10 and
		// width 20 gives a box from 9 to 32.
		double width = p.getWidth() + 3;
		double height= p.getHeight() + 3;
		
		Rectangle2D.Double r2d = new Rectangle2D.Double(x, y, width, height);
		setModelBounds(r2d);
		
		// getBounds rounds the zoomed shape to whole pixels for the Swing bounds, while the model
		// bounds keep fractional values.
		setBounds(pageView.getTransform().createTransformedShape(r2d).getBounds());
		
		// After this, getParent is the PageView that getPageInfo and updateBounds cast to.
		pageView.add(this);
	}


	public PdfPage getPageInfo() {
		return (PdfPage)((PageView)getParent()).getShownPage();
	}


	/**
	 * Requires that updateFrom has already added the box to a PageView, because the parent is cast
	 * without a check.
	 */
	public void updateBounds(PdfViewerPanel viewer) {
		PageView parent = (PageView)getParent();
		double pageHeight = ((BasePage)parent.getShownPage()).getMediaBox().getHeight() + ((BasePage)parent.getShownPage()).getMediaBox().getY();
		Rectangle2D p = getAnnotation().getTransformedBounds();
		double x = p.getX() - parent.getShownPage().getDisplayX() - 1;
		double y = pageHeight - p.getY() - p.getHeight() - parent.getShownPage().getDisplayY() - 1;
		double width = p.getWidth() + 3;
		double height= p.getHeight() + 3;
		
		Rectangle2D.Double r2d = new Rectangle2D.Double(x, y, width, height);
		// Unlike updateFrom, the model bounds here are rounded outward to whole units through
		// Rectangle.
		setModelBounds((Rectangle2D)new Rectangle(r2d.getBounds()));
		
		setBounds(parent.getTransform().createTransformedShape(r2d).getBounds());
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		g2.setStroke(selectionStroke);
		Composite c = g2.getComposite();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		g2.setColor(selectionColor);
		if(isSelected()) {
			g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
		} else {
			// Inset by half the line width because the stroke is centred on the path; without it
			// half the outline would be clipped at the component edges.
			g2.draw(new Rectangle2D.Double(selectionStroke.getLineWidth()/2, selectionStroke.getLineWidth()/2, getWidth()-selectionStroke.getLineWidth(), getHeight()-selectionStroke.getLineWidth()));
		}
		// Only the composite is restored, so children paint at the caller's alpha, while the
		// stroke and colour set above stay on g.
		g2.setComposite(c);
		paintChildren(g);
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public AbstractRenderObject getAnnotation() {
		return items.get(0);
	}

	public List<AbstractRenderObject> getAnnotations() {
		return items;
	}

	public void setPosition(int x, int y) {
		translate(x, y);
	}

	/**
	 * Screen bounds are set first, and the model bounds are derived by undoing the zooming
	 * parent's transform; with no such parent, or an identity transform, the screen rectangle is
	 * used as is and updateTransform is skipped.
	 */
	public void setFrame(Rectangle r) {
		setBounds(r);
		
		AffineTransform it = null;
		if(getParent() != null &&
				getParent() instanceof ZoomableComponent ) {
			it = ((ZoomableComponent)getParent()).getInverseTransform();
		}
		if(it != null && !it.isIdentity()) {
			setModelBounds(it.createTransformedShape(r).getBounds2D());
			updateTransform();
		} else {
			setModelBounds(r);
		}
	}

	public boolean isSelected() {
		return selected;
	}
}
