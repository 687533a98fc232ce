/*
 * Exposes a list of marked-content operators attached to a render element.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.operator.MarkedContentOperator;

import java.util.List;

public interface ItemListSource {

	public List<MarkedContentOperator> getEntries();
}
