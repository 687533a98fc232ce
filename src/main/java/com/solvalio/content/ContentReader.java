/*
 * Declares how raw bytes are turned into a Drawable, with a shared default implementation.
 */
package com.solvalio.content;

import com.solvalio.content.emf.DefaultContentReader;
import com.solvalio.font2.FontResolver;
import com.solvalio.ooxml.drawing.Drawable;

import java.io.IOException;

/**
 * Reads binary content into a drawable.
 */
public interface ContentReader {
	/**
	 * Single shared instance, created when the interface is initialized.
	 */
	ContentReader DEFAULT = new DefaultContentReader();

	Drawable read(byte[] blob, int[] fontResolver, FontResolver fontsResolver) throws IOException;
}
