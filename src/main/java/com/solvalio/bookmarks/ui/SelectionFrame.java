/*
 * Frames an image element on a page and adds an in-selection state with corner handles to the
 * plain selected state. Handles are created when inSelection turns on and are removed and nulled
 * when it turns off. positionHandles and handleAt use the inherited handle logic only while the
 * handles exist. updateFrom maps page bounds to screen bounds with the same arithmetic as
 * AnnotationBox.updateFrom and adds the frame to the page view.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.BasePage;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class SelectionFrame extends FileBackedAnnotation implements AnnotationShape {

	
	private boolean inSelection = false;
	
	public SelectionFrame(ImageElement imageInfo) {
		super(imageInfo);
	}

	@Override
	public boolean isInSelection() {
		return this.inSelection;
	}

	@Override
	public void setInSelection(boolean b) {
		// Handles change only on a real transition, so repeating the same value neither creates a
		// second set nor removes them twice; the repaint runs either way.
		if(b && !this.inSelection) {
			createHandles(getViewer());
		} else if (!b && this.inSelection) {
			removeHandles(getViewer());
		}
		this.inSelection = b;
		repaint();
	}
	
	/**
	 * The fields are nulled after removal so no references to the detached handles remain.
	 */
	private void removeHandles(PdfViewerPanel viewer) {
		remove(topLeftHandle);
		remove(topRightHandle);
		remove(bottomLeftHandle);
		remove(bottomRightHandle);
		topLeftHandle = null;
		topRightHandle = null;
		bottomLeftHandle = null;
		bottomRightHandle = null;
	}

	/**
	 * A filled box when selected, a dashed outline when inSelection, and otherwise the default
	 * stroke; the selected check wins if both flags are set.
	 */
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		Composite c = g2.getComposite();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		g2.setColor(selectionColor);
		if(isSelected()) {
			g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
		} else if (isInSelection()) {
			g2.setStroke(selectionStroke);
			g2.draw(new Rectangle2D.Double(selectionStroke.getLineWidth()/2, selectionStroke.getLineWidth()/2, getWidth()-selectionStroke.getLineWidth(), getHeight()-selectionStroke.getLineWidth()));
		} else {
			// The inset still uses selectionStroke's width (2, so 1 on each side) even though the
			// default stroke is drawn.
			g2.setStroke(DEFAULT_STROKE);
			g2.draw(new Rectangle2D.Double(selectionStroke.getLineWidth()/2, selectionStroke.getLineWidth()/2, getWidth()-selectionStroke.getLineWidth(), getHeight()-selectionStroke.getLineWidth()));
		}
		g2.setComposite(c);
		paintChildren(g);
	}

	/**
	 * Handles only exist while inSelection is set, so positioning is skipped otherwise.
	 */
	void positionHandles() {
		if(isInSelection())
			super.positionHandles();
	}

	/**
	 * Outside the in-selection state there are no handles, so the fixed value 1 is returned
	 * without hit-testing.
	 */
	public int handleAt(int x, int y) {
		if(isInSelection()) {
			return super.handleAt(x, y);
		} else {
			return 1;
		}
	}
	
	@Override
	public void updateFrom(PageView pageView, PdfViewerPanel viewer) throws PDFException {
		double pageHeight = ((BasePage)pageView.getShownPage()).getMediaBox().getHeight() + ((BasePage)pageView.getShownPage()).getMediaBox().getY();
		Rectangle2D p = getAnnotation().getBounds();
		double x = p.getX() - 1 - pageView.getShownPage().getDisplayX();
		// Flips y against the media box top, as in AnnotationBox: page height 792, object y 100
		// and height 50 give 641.
		double y = pageHeight - p.getY() - p.getHeight() - 1 - pageView.getShownPage().getDisplayY();
		double width = p.getWidth() + 3;
		double height= p.getHeight() + 3;
		
		Rectangle2D.Double r2d = new Rectangle2D.Double(x, y, width, height);
		setModelBounds(r2d);
		
		setBounds(pageView.getTransform().createTransformedShape(r2d).getBounds());
		
		// Adding to the page view makes it the parent from which later bounds updates read the
		// page.
		pageView.add(this);
	}
}
