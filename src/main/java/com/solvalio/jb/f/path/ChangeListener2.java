package com.solvalio.jb.f.path;

/**
 * Receives change notices from render objects.
 */
public interface ChangeListener2 {

	/**
	 * Called when a render object has changed.
	 * 
	 * @param renderObject the changed object
	 * @param boundChange whether the change may affect the object's bounds
	 */
	public void onChange(AbstractRenderObject renderObject, boolean boundChange);
}
