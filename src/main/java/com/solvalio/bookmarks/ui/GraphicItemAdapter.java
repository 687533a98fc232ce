package com.solvalio.bookmarks.ui;

import com.solvalio.jb.f.path.ShadingObject;
import com.solvalio.rb.command.Annotation;

import java.util.Vector;

public class GraphicItemAdapter extends ResizableShape {

	/**
	 * Creates an adapter for a shading object so it can be resized.
	 * @param shadingObject The shading object to be resized
	 */
	public GraphicItemAdapter(ShadingObject shadingObject) {
		// Wraps the shading object so it can be resized through the shape interface.
		super(shadingObject);
	}
	

	
	/**
	 * Sets the new width and height of the shading object.
	 */
	@Override
	public void setValues(int positionInPage, double width, double height, Vector<Annotation> undoItems, double dDPIScale) {

		
		// Resizing is delegated to the shading object, passing the undo list and DPI scale through
		// unchanged.
		ShadingObject shadingObject = (ShadingObject) getAnnotation();
		shadingObject.drawAt(positionInPage, width, height, undoItems, dDPIScale);

	}
}
