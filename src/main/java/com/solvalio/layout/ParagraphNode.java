package com.solvalio.layout;

import com.solvalio.ib.layout3.Flowable;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.bb.marker.NamedMarker;

import java.util.List;

/**
 * A paragraph-level item that supplies a Flowable and can have its lines replaced or extended.
 */
public interface ParagraphNode extends ItemPredicate {

	Flowable createRenderer();

	/**
	 * replaceLines discards the current lines, while addLines appends to them.
	 */
	void replaceLines(List<NamedMarker> lines);

	void addLines(List<NamedMarker> lines);

}
