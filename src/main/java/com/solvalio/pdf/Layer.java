package com.solvalio.pdf;

import com.solvalio.pdf.objects.PdfReference;

/**
 * A layer (optional content group) of a document: a named part of the content that can be shown
 * or hidden. Listeners hear when the visibility or a property changes.
 */
public abstract class Layer {

	/**
	 * The name of the layer as shown to the user.
	 */
	public abstract String getName();

	public abstract void setName(String name);

	/**
	 * Whether the layer's content is currently shown.
	 */
	public abstract boolean isVisible();

	/**
	 * Changes the current visibility only; the state on opening is set through setDefaultState.
	 */
	public abstract void setVisible(boolean visible);

	/**
	 * The reference of the layer's optional content group dictionary.
	 */
	public abstract PdfReference getDictionary();

	/**
	 * The state the layer has when the document is opened: 1 for on, 0 for off.
	 */
	public abstract int getDefaultState();

	/**
	 * state takes the same values getDefaultState returns: 1 for on, 0 for off.
	 */
	public abstract void setDefaultState(int state);

	/**
	 * A locked layer's visibility is not meant to be changed by the user.
	 */
	public abstract boolean isLocked();

	public abstract void setLocked(boolean locked);

	/**
	 * Listeners hear of visibility and property changes.
	 */
	public abstract void addLayerListener(LayerListener listener);

	public abstract void removeLayerListener(LayerListener listener);
}
