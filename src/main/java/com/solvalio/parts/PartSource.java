/*
 * Source of a readable package part: its content stream and its name.
 */
package com.solvalio.parts;

import java.io.IOException;
import java.io.InputStream;

public interface PartSource {
	public InputStream openStream() throws IOException;

	public String getName() throws IOException;
}
