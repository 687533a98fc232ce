package com.solvalio.pdf;

/**
 * Hears about changes to a {@link Layer}.
 */
public interface LayerListener {

	/**
	 * The layer was shown (visible true) or hidden.
	 */
	public void stateChanged(Layer layer, boolean visible);

	/**
	 * A property of the layer other than its visibility (name, default state, lock) changed.
	 */
	public void propertyChanged(Layer layer);
}
