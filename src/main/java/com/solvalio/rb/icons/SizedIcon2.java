package com.solvalio.rb.icons;

import com.solvalio.pdf.io.IconSizes;

/**
 * Base for icons whose size is always passed through IconSizes.scale.
 */
public abstract class SizedIcon2 extends BaseIcon {
	@Override
	public BaseIcon withSize(int s) {
		// The scale is applied again on every call, so pass an unscaled size.
		this.size = IconSizes.scale(s);
		// drop the cached rendering so the icon is redrawn at the new size
		cachedImage = null;
		
		return this;
	}
}
