package com.solvalio.word.reader.shape;

import java.util.List;

/**
 * A shape holding nested shapes; findShape recurses through getChildShapes.
 */
public interface ShapeGroup extends ShapeProperties {

	List<? extends ShapeProperties> getChildShapes();

}
