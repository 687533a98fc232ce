/*
 * Receives a ModelEvent through its single callback method.
 */
package com.solvalio.edit;

public interface ModelListener {
	public void onModelEvent(ModelEvent ev);
}
