/*
 * Lets the user drag a callout annotation's text box to a new spot and reports where that box's
 * handle should be drawn. setAnchorPoint maps a point given relative to the widget's container
 * into annotation space, re-centers the stored box there and rebuilds the six-value leader line in
 * the annotation's insets. getAnchorPoint goes the other way: it maps the box centre into widget
 * space for painting the handle. isInside tests whether a box of the current size, centred on a
 * point, still fits the widget's container.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class CalloutHandle extends AnchorHandle{

	/**
	 * Source and sink of the geometry: both the box bounds and the leader-line insets are read
	 * from and written back to this annotation.
	 */
	private CalloutAnnotation annotation;
	
	public CalloutHandle(CalloutAnnotation annotation, AbstractWidget parent) {
		super(parent);
		this.annotation = annotation;
		
	}
	
	@Override
	public void setAnchorPoint(Point2D point){
		double anchorX = point.getX();
		double anchorY = point.getY();
		// Subtracting the widget's location turns the container-relative point into widget-local
		// pixels; the inverse transform below then maps those into annotation space.
		double left = anchorX - parentComponent.getX();
		double right = anchorY - parentComponent.getY();
		
		Point2D.Double newlocation = new Point2D.Double(left,right);
		
		parentComponent.getInverseTransform().transform(newlocation, newlocation);
		
		double newLeft = newlocation.getX();
		double newRight = newlocation.getY();
		boolean right1 = false;
	    boolean left1 = false;
	    boolean top1 = false;
	    boolean bottom1 = false;
	    
	    // Keeps width and height and moves the box so its centre lands on the point: x = point -
	    // centerX + x = point - width/2. For example, x=100, width=40 (centre 120) and a point at
	    // 150 give x=130, so the centre becomes 150.
	    Rectangle2D.Double newbounds = new Rectangle2D.Double(newLeft - annotation.getRectBounds().getCenterX() + annotation.getRectBounds().getX(),
					newRight - annotation.getRectBounds().getCenterY() + annotation.getRectBounds().getY(), 
					annotation.getRectBounds().getWidth(),
					annotation.getRectBounds().getHeight() );
		
		annotation.setRectBounds(newbounds);
		
        
        //figure out une right middle box
        if (annotation.getRectInsets()[0] <= newbounds.getX() - 15) {
            left1 = true;
        } else if (annotation.getRectInsets()[0] >= newbounds.getX() + newbounds.getWidth() + 15) {
            right1 = true;
        } else if (annotation.getRectInsets()[1] <= newbounds.getY()) {
            top1 = true;
        } else {
            bottom1 = true;
        }
        
        // Insets 0 and 1 hold the line's far end; they are copied unchanged into the new array so
        // only the box end moves.
        double tox = annotation.getRectInsets()[0];
        double toy = annotation.getRectInsets()[1];
        
        double bx = 0;
        double by = 0;
        double bxx = 0;
        double byy = 0;
		
       //we need to figure out where we puttin' it 
        //find where we moved to 
        if(left1){
            bx = newbounds.getX();
            by = newbounds.getY() + newbounds.getHeight() / 2;
            bxx = bx - (15);
            byy = by;
        } else if(right1){
            bx = newbounds.getX() + newbounds.getWidth();
            by = newbounds.getY() + newbounds.getHeight() / 2;
            bxx = bx + (15);
            byy = by;
        } else if(top1){
            bx = newbounds.getX() + newbounds.getWidth() / 2;
            by = newbounds.getY();
            bxx = bx;
            byy = by - 15;
        } else if(bottom1){
            bx = newbounds.getX() + newbounds.getWidth() / 2;
            by = newbounds.getY() + newbounds.getHeight();
            bxx = bx;
            byy = by + 15;
        }
		
        
        // Insets layout written here: far end x,y, then the point 15 units outside the chosen
        // side, then that side's midpoint. The widget offsets are refreshed afterwards so it
        // follows the new box.
        annotation.setRectInsets(new double[]{tox,toy,bxx,byy,bx,by});
		parentComponent.updateOffsets();
	}
	
	@Override
	public Point2D getAnchorPoint(){
		Rectangle2D newbounds = annotation.getRectBounds();
        Point2D.Double toP = null;
        
		try {
			
			// With isFlagR set, the centre is shifted by 4 in both axes before mapping to widget
			// space.
			toP = new Point2D.Double(newbounds.getCenterX() - (ClientProperties.isFlagR(parentComponent.getDocumentModel()) ? 4 : 0) , newbounds.getCenterY() - (ClientProperties.isFlagR(parentComponent.getDocumentModel()) ? 4 : 0));
			parentComponent.getTransform().transform(toP, toP);
			int size = ClientProperties.isFlagR(parentComponent.getDocumentModel()) ? ResizeHandle2.HANDLE_SIZE_LARGE : ResizeHandle2.HANDLE_SIZE;
			
            // Clamps so a handle of the current size still fits inside the widget on the right and
            // bottom; the left and top are not clamped.
            if (toP.getX() + size > parentComponent.getWidth()) {
            	toP.setLocation(parentComponent.getWidth() - size, toP.getY());
            }
            
            if (toP.getY() + size > parentComponent.getHeight()) {
            	toP.setLocation(toP.getX(), parentComponent.getHeight() - size);
            }		
			
			return toP;
		} catch (Exception ex) {
			if (LicenseValidator.isDebugEnabled()) {
				ex.printStackTrace();
			}
		}
		// Reached only when mapping threw; callers must handle a null anchor.
		return null;
	}
	
	@Override
	public boolean isInside(Point2D p){
		boolean insideSheet = true;
		
		Rectangle2D bRec = annotation.getRectBounds();
		bRec = (Rectangle2D)bRec.clone();
		
		// Box size measured in widget space, so the test below compares pixels with the
		// container's pixel size.
		Rectangle2D boxRec = parentComponent.getTransform().createTransformedShape(bRec).getBounds2D();
		
		double boxWidth = boxRec.getWidth();
		double boxHeight = boxRec.getHeight();
		
		double sheetWidth = parentComponent.getParent().getWidth();
		double sheetHeight = parentComponent.getParent().getHeight();
		
		// The point is taken as the box centre; half the box must fit on each side of it, and the
		// checks stop at the first edge crossed.
		if(p.getX() - boxWidth / 2 < 0){
			insideSheet = false;
		} else if(p.getX() + boxWidth / 2 > sheetWidth){
			insideSheet = false;
		} else if(p.getY() - boxHeight / 2 < 0){
			insideSheet = false;
		} else if(p.getY() + boxHeight / 2  > sheetHeight){
			insideSheet = false;
		}
		return insideSheet;
		
	}
}
