/*
 * Abstract base for an anchor on a widget. Subclasses read and write the point, and the base tests
 * the point against the size of the parent container.
 */
package com.solvalio.annotation.ui;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import com.solvalio.pdf.action.AbstractWidget;

public abstract class AnchorHandle {
	protected AbstractWidget parentComponent;
	
	public AnchorHandle(AbstractWidget parentComponent) {
		this.parentComponent = parentComponent;
	}
	
	public abstract Point2D getAnchorPoint();
	public abstract void setAnchorPoint(Point2D p);
	
	/**
	 * Points on an edge count as inside. A point is rejected only when x or y is negative, or when
	 * it is larger than the parent's width or height.
	 */
	public boolean isInside(Point2D anchorPoint) {
		boolean ret = true;
		double width = (double) parentComponent.getParent().getWidth();
		double height = (double) parentComponent.getParent().getHeight();

		if(anchorPoint.getX() < 0) {
			ret = false;
		}
		   
		else if(anchorPoint.getX() > width) {
			ret = false;
		}
		
		else if(anchorPoint.getY() < 0){
			ret = false;
		} 
		
		else if(anchorPoint.getY() > height) {
			ret = false;	
		}
		
		return ret;
	}
	
	public Cursor getCursor() {
		//use default cursor
		return null;
	}
}
