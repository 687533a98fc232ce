package com.solvalio.rb.icons;

/**
 * An icon whose design size comes from getSize(), and that can be shrunk to fit into a space.
 */
public abstract class ScalableIcon extends BaseIcon {
	protected abstract int getSize();
	
	public void fitToSize(double fit) {
		// shrink the icon so it fits, rounded down to a multiple of 4
		if (fit * 10240 / size < getSize()) {
			int size = (int)((fit * 10240) / getSize());
			size -= size % 4;
			withSize(size);
		}
	}
}
