/*
 * Element with a position and a block style reference.
 */
package com.solvalio.drawing.model;

import com.solvalio.bb.layout.BlockStyle;

public interface ImageElement extends Element2 {

	Positioning getPosition();

	BlockStyle getFontRef();

}
