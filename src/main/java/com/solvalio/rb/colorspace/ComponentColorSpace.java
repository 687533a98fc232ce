/*
 * Forwards the color decoder and RGB-support queries to the delegate the subclass returns; with no
 * delegate, the decoder is null and RGB support defaults to true.
 */
package com.solvalio.rb.colorspace;

public abstract class ComponentColorSpace implements ColorConverter {
	
	public abstract ColorConverter getDelegate();
	
	@Override
	public ColorModelBase getColorDecoder () {
		ColorConverter delegate = getDelegate ();
		if (delegate != null) {
			return delegate.getColorDecoder();
		}
		return null;
	}
	
	@Override
	public boolean supportsRgb() {
		ColorConverter delegate = getDelegate ();
		if (delegate != null) {
			return delegate.supportsRgb ();
		}
		return true;
		
	}

}
