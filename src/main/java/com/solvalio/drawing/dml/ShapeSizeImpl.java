/*
 * Reads a shape's size from the cx and cy attributes of one element as Lengths in EMU, returning
 * null when an attribute is absent.
 */
package com.solvalio.drawing.dml;

import com.solvalio.presentation.render.model.Length;
import com.solvalio.presentation.render.model.ShapeSize;

public class ShapeSizeImpl implements ShapeSize {
	private XmlElement element;
	
	public ShapeSizeImpl(XmlElement node){
		this.element = node;
	}
	
	@Override
	public Length getWidth() {
		String str = element.getAttribute("cx");
		if (str != null){
			// A non-numeric value parses as a length of 0.
			return Length.parse(str);
		}
		
		return null;
	}
	
	@Override
	public Length getHeight() {
		String str = element.getAttribute("cy");
		if (str != null){
			return Length.parse(str);
		}
		
		return null;
	}
}
