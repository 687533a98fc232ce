/*
 * Adds four corner resize handles to an annotation box and resizes the box when they are dragged.
 * updateFrom refreshes the box and then creates and adds the handles, so handleAt and
 * positionHandles need updateFrom to have run first. resize turns a drag delta into new screen
 * bounds, optionally keeping the aspect ratio and clamping to the page container. Each move,
 * bounds update or scale change re-places the handles.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.command.Annotation;

import java.awt.Rectangle;
import java.util.Vector;

public abstract class ResizableShape extends AnnotationBox {
	protected ResizeHandle topLeftHandle;
	protected ResizeHandle topRightHandle;
	protected ResizeHandle bottomLeftHandle;
	protected ResizeHandle bottomRightHandle;
	
	public ResizableShape(AbstractRenderObject annot) {
		super (annot);
	}

	public abstract void setValues(int handle, double x, double y, Vector<Annotation> v, double pageHeight);
	
	@Override
	public void updateFrom(PageView pageView, PdfViewerPanel pdfViewerPanel) throws PDFException {
		super.updateFrom(pageView, pdfViewerPanel);
		createHandles(pdfViewerPanel);
	}

	/**
	 * Each call builds fresh handles at the four corners of the current size and adds them as
	 * children.
	 */
	protected void createHandles(PdfViewerPanel pdfViewerPanel) {
		topLeftHandle = new ResizeHandle(0, 0, pdfViewerPanel);
		topRightHandle = new ResizeHandle(getWidth(), 0, pdfViewerPanel);
		bottomLeftHandle = new ResizeHandle(0, getHeight(), pdfViewerPanel);
		bottomRightHandle = new ResizeHandle(getWidth(), getHeight(), pdfViewerPanel);	
		
		add(topLeftHandle);
		add(topRightHandle);
		add(bottomLeftHandle);
		add(bottomRightHandle);	
	}

	// Handle codes: 6 top left, 7 top right, 4 bottom left, 5 bottom right, 13 inside
	public int handleAt(int x, int y) {
		// Corners are tested in a fixed order, so where handles overlap the earlier one wins; 13
		// means no handle was hit.
		if ( topLeftHandle.getBounds().contains(x, y) )
			return 6;
		
		if ( topRightHandle.getBounds().contains(x, y) )
			return 7;
		
		if ( bottomLeftHandle.getBounds().contains(x, y) )
			return 4;
		
		if ( bottomRightHandle.getBounds().contains(x, y) )
			return 5;
		
		return 13;			
	}

	/**
	 * x and y are drag deltas in screen pixels. The bounds come from transforming the model bounds
	 * by the parent PageView's transform, so the parent must be a PageView.
	 */
	public void resize(int handle, int x, int y, boolean maintainAspect) {
		Rectangle bounds = ((PageView)getParent()).getTransform().createTransformedShape(getModelBounds()).getBounds();
		
		if (maintainAspect) {
			// With the aspect kept, the smaller change wins along the diagonal. Bounds of 200 by
			// 100 give dh 0.5; on the bottom-right handle a delta of 40,10 gives dh times x equal
			// to 20, which is above 10, so x becomes 20. Bottom-left and top-right use minus dh
			// because their deltas have opposite signs.
			double dh = (double)bounds.height / (double)bounds.width;			
			
			switch (handle) {
			case 4: // bottom left
				if (-dh * x > y) {
					x = (int)(y / (-dh));
				} else {
					y = (int)(x * (-dh));
				}
				break;
				
			case 5: // bottom right
				if (dh * x > y) {
					x = (int)(y / dh);
				} else {
					y = (int)(x * dh);
				}
				break;
				
			case 6: // top left
				if (dh * x < y) {
					x = (int)(y / dh);
				} else {
					y = (int)(x * dh);
				}
				break;
				
			case 7: // top right
				if (-dh * x < y) {
					x = (int)(y / -dh);
				} else {
					y = (int)(x * -dh);
				}
				break;
			}
		}
		
		
		// Moving a left or top edge shifts the origin and shrinks the size by the same clamped
		// amount, so the opposite edge stays fixed. Codes other than 4 to 7 leave the bounds
		// unchanged.
		switch (handle) {
		case 4: // bottom left
			bounds.x += clampX(x);
			bounds.width -= clampX(x);
			bounds.height += clampHeight(y);
			break;
			
		case 5: // bottom right
			bounds.width += clampWidth(x);
			bounds.height += clampHeight(y);
			break;
			
		case 6: // top left
			bounds.x += clampX(x);
			bounds.y += clampY(y);
			bounds.width -= clampX(x);
			bounds.height -= clampY(y);
			break;
			
		case 7: // top right
			bounds.width += clampWidth(x);
			bounds.y += clampY(y);
			bounds.height -= clampY(y);
			break;
		}		
		
		setBounds(bounds);						
		positionHandles();
	}

	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
				
		positionHandles();
	}
	
	@Override
	public void updateBounds(PdfViewerPanel pdfViewerPanel) {
		super.updateBounds(pdfViewerPanel);
		
		positionHandles();
	}
	
	void positionHandles() {		
		topRightHandle.setLocation(getWidth() - topRightHandle.getWidth(), 0);
		bottomLeftHandle.setLocation(0, getHeight() - bottomLeftHandle.getWidth());
		bottomRightHandle.setLocation(getWidth() - bottomRightHandle.getWidth(), getHeight() - bottomRightHandle.getWidth());
	}

	/**
	 * Limits growth so the right edge stays inside the grandparent container: a maxX of 590 in a
	 * 600-wide container cuts a delta of 20 to 10.
	 */
	protected int clampWidth(int x) {
		// Ensure that the bounds stay within the container limits
		Rectangle bounds = ((PageView)getParent()).getTransform().createTransformedShape(getModelBounds()).getBounds();
		
		if ( bounds.getMaxX() + x > getParent().getParent().getBounds().width ) {
			x = getParent().getParent().getBounds().width - (int)bounds.getMaxX();
		}
		return x;
	}
	
	
	/**
	 * Stops the left edge from going below zero: with x at 5, a delta of minus 20 returns minus 5.
	 */
	protected int clampX(int x) {
		Rectangle bounds = ((PageView)getParent()).getTransform().createTransformedShape(getModelBounds()).getBounds();
		
		if ( bounds.x + x < 0 ) {
			x = -bounds.x;
		}
		return x;
	}
	
	protected int clampY(int y) {
		Rectangle bounds = ((PageView)getParent()).getTransform().createTransformedShape(getModelBounds()).getBounds();
		
		if ( bounds.y + y < 0 ) {
			y = -bounds.y;
		}
		return y;
	}

	
	protected int clampHeight(int y) {
		Rectangle bounds = ((PageView)getParent()).getTransform().createTransformedShape(getModelBounds()).getBounds();
		
		if ( bounds.getMaxY() + y > getParent().getParent().getBounds().height ) {
			y = getParent().getParent().getBounds().height - (int)bounds.getMaxY();
		}
		return y;
	}
	

	@Override
	public void setScale(double scale) {
		super.setScale(scale);
		positionHandles();
	}
}
