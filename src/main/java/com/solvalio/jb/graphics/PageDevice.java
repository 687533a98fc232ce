package com.solvalio.jb.graphics;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;

/**
 * The graphics device of a PDF page: a printer-type device of the page's size with a single
 * configuration.
 */
public class PageDevice extends GraphicsDevice {
	private final PageConfiguration configuration;

	public PageDevice(int width, int height) {
		configuration = new PageConfiguration(this, width, height);
	}

	@Override
	public int getType() {
		// Reported as a printer, not as a screen or an image buffer.
		return TYPE_PRINTER;
	}

	@Override
	public String getIDstring() {
		return "PDF page";
	}

	@Override
	public GraphicsConfiguration[] getConfigurations() {
		// A new array on each call, so no caller can replace the single configuration held here.
		return new GraphicsConfiguration[] { configuration };
	}

	@Override
	public GraphicsConfiguration getDefaultConfiguration() {
		return configuration;
	}
}
