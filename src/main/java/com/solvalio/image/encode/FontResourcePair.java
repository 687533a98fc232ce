/*
 * Pairs an ImageBase with the ImageOutputOptions that go with it. Both fields are fixed by the
 * constructor and only read through getters.
 */
package com.solvalio.image.encode;

import com.solvalio.optimizer.ImageOutputOptions;
import com.solvalio.pdf.image.ImageBase;

public class FontResourcePair {
	private ImageBase resource;
	private ImageOutputOptions encoding;
	
	public FontResourcePair (ImageBase resource, ImageOutputOptions encoding) {
		this.resource = resource;
		this.encoding = encoding;
	}

	public ImageBase getResource() {
		return resource;
	}
	

	public ImageOutputOptions getEncoding() {
		return encoding;
	}	
}
