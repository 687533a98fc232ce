/*
 * Common view of a parsed shape: its id, inline and group tests, order index, and a replaceable
 * paragraph source.
 */
package com.solvalio.word.reader.shape;

import com.solvalio.bb.word.ParagraphSource;

public interface ShapeProperties {

	int getShapeId();

	boolean isInline();

	void setParagraphSource(ParagraphSource base2);

	boolean isGroup();

	int getIndex();

}
