/*
 * Exposes one ShapeType value through a single getter named getSource.
 */
package com.solvalio.ooxml.drawing;

import com.solvalio.word.reader.shape.ShapeType;

public interface Resource {
	
	ShapeType getSource();
}
