/*
 * Reads a DrawingML solid color from its first srgbClr or schemeClr child: getData and getColor
 * use srgbClr, getName returns the schemeClr val attribute, and each returns null when its child
 * is missing.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.BinaryData;
import com.solvalio.drawing.model.FillSpec;

import java.awt.Color;
import java.util.List;

/**
 * Identifies a color by scheme name or RGB.
 * 
 *
 */
public class SolidColor implements FillSpec {
	private XmlElement element;

	public SolidColor(XmlElement element) {
		this.element = element;
	}
	
	@Override
	public Color getColor() {
		BinaryData data = getData();
		if (data == null){
			return null;
		}
		byte[] bytes = data.getBytes();
		// Only exactly three bytes are accepted, read as unsigned red, green and blue; the alpha
		// comes from the data's getSize value.
		if (bytes == null || bytes.length != 3){
			return null;
		}
		
		int r = bytes[0] & 0xFF;
		int g = bytes[1] & 0xFF;
		int b = bytes[2] & 0xFF;
		int a = data.getSize();
		return new Color(r,g,b,a);
	}
	
	@Override
	public BinaryData getData() {
		List children = element.getChildren(DrawingNamespace.Drawing.getUri(), "srgbClr");
		if (children.isEmpty()) {
			return null;
		}
		
		XmlElement node = (XmlElement) children.get(0);
		return new ColorModel2(node);
	}

	@Override
	public String getName()
	{
		List children = element.getChildren(DrawingNamespace.Drawing.getUri(),"schemeClr");
		if (children.isEmpty())
		{
			return null;
		}
		
		XmlElement node = (XmlElement) children.get(0);
		return node.getAttribute("val");
	}
}
