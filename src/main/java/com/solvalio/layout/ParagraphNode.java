package com.solvalio.layout;

import com.solvalio.layout2.Supplier;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.bb.marker.NamedMarker;

import java.util.List;

/**
 * A paragraph-level item that supplies a Flowable and can have its lines replaced or extended.
 */
public interface ParagraphNode extends ItemPredicate, Supplier<Flowable> {

	Flowable createRenderer();

	/**
	 * Supplies the node's flowable, so lists of nodes can feed an ElementCursor.
	 */
	@Override
	default Flowable get() {
		return createRenderer();
	}

	/**
	 * replaceLines discards the current lines, while addLines appends to them.
	 */
	void replaceLines(List<NamedMarker> lines);

	void addLines(List<NamedMarker> lines);

}
