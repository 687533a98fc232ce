/*
 * Callback interface whose single method receives a ToUnicodeCMap.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font3.ToUnicodeCMap;

public interface FontVisitor {
	void visit(ToUnicodeCMap cmap);
}
