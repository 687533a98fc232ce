/*
 * Base for color models that report a component count, support RGB and act as their own decoder.
 */
package com.solvalio.rb.colorspace;

public abstract class ColorModelBase implements ColorConverter {

	public abstract int componentCount();

	@Override
	public boolean supportsRgb() {
		return true;
	}

	@Override
	public ColorModelBase getColorDecoder() {
		return this;
	}
}
