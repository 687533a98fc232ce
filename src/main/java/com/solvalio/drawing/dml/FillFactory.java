/*
 * Exposes the fill children of one DrawingML element: each getter looks for the first child of one
 * kind in the drawing namespace (solidFill, gradFill or blipFill) and wraps it, returning null
 * when none exists, while the resources passed in are handed back unchanged.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.Drawable;
import com.solvalio.drawing.model.FillSpec;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.drawing.model.StyledItem;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.pdf.PDFException;

import java.util.List;

/**
 * Reads the fill of an element, using DrawingML. 
 *
 */
public class FillFactory implements StyleSource
{
	private XmlElement element;
	private DrawingResources resources;

	public FillFactory(XmlElement element, DrawingResources source) {
		this.element = element;
		this.resources = source;
	}

	@Override
	public FillSpec getSpec()
	{
		// Only the first solidFill is used; any later ones are ignored.
		List fills = element.getChildren(DrawingNamespace.Drawing.getUri(),
		    "solidFill");
		if (fills.isEmpty())
		{
			return null;
		}
    	return new SolidColor((XmlElement )fills.get(0));
	}

	@Override
	public Drawable getDrawing()
	{
		List fills = element.getChildren(DrawingNamespace.Drawing.getUri(),
		    "gradFill");
		if (fills.isEmpty()) {
			return null;
		}
		// A GradientFill constructor failure is logged and reported as no gradient, so callers see
		// the same null as for a missing gradFill.
		try {
	    	return new GradientFill((XmlElement) fills.get(0));
		} catch (PDFException e){
			com.solvalio.util.LicenseValidator.logThrowable(new RuntimeException(e));
			return null;
		}
	}

	@Override
	public StyledItem getItem() {
		List nodes = element.getChildren(DrawingNamespace.Drawing.getUri(),
		    "blipFill");
		if (nodes.isEmpty()) {
			return null;
		}
    	return new BlipFillProperties((XmlElement) nodes.get(0));
	}

	@Override
	public DrawingResources getSource()
	{
		return resources;
	}
}
