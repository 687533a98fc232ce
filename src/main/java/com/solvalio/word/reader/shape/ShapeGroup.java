package com.solvalio.word.reader.shape;

import java.util.List;

/**
 * A shape holding nested shapes; findShape recurses through getChildren2.
 */
public interface ShapeGroup extends ShapeProperties {

	List<? extends ShapeProperties> getChildren2();

}
