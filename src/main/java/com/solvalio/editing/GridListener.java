/*
 * Callback that passes on a grid change together with the ColorButton involved.
 */
package com.solvalio.editing;

public interface GridListener {

	void gridChanged(ColorButton gridColor);

}
