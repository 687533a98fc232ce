/*
 * ResizableShape over a PathElement whose setValues forwards all five arguments unchanged to the
 * element's applyTransform.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.rb.command.Annotation;
import com.solvalio.jb.f.path.PathElement;

import java.util.Vector;

public class TextObjectAdapter extends ResizableShape {
	public TextObjectAdapter(PathElement pathElement) {
		super(pathElement);
	}

	/**
	 * The cast requires getAnnotation to return a PathElement.
	 */
	@Override
	public void setValues(int strokeWidth, double fillOpacity, double strokeOpacity, Vector<Annotation> operations, double areaWidth) {
		((PathElement) getAnnotation()).applyTransform(strokeWidth, fillOpacity, strokeOpacity, operations, areaWidth);
	}
}
