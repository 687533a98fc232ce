package com.solvalio.pdf.render;

import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

/**
 * Rendering hint keys that page painting sets on its Graphics2D so that later painters can see
 * how the page was prepared. Values are marker objects compared by identity.
 */
public class PageRenderHints {

	/** Set when the display background colour was filled instead of a white page. */
	public static final RenderingHints.Key KEY_BACKGROUND = new RenderingHints.Key(0) {
		// RenderingHints rejects, with IllegalArgumentException, any value for which this returns
		// false; null is accepted too.
		public boolean isCompatibleValue(Object val) {
			return val == null || val == VALUE_BACKGROUND_FILL;
		}
	};
	/**
	 * Declared after the key, but read only when a value is checked, by which time it is set.
	 */
	public static final Object VALUE_BACKGROUND_FILL = new Object();

	/** The crop box (a Rectangle2D) of the page being painted on a filled background, or null. */
	public static final RenderingHints.Key KEY_CROP_BOX = new RenderingHints.Key(1) {
		public boolean isCompatibleValue(Object val) {
			return val == null || val instanceof Rectangle2D;
		}
	};

	/**
	 * Any non-null value tells page painting not to fill the page white, for callers that paint
	 * their own background.
	 */
	public static final RenderingHints.Key KEY_SKIP_PAGE_FILL = new RenderingHints.Key(2) {
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};

	/** Whether images are scaled to the output resolution while painting. */
	public static final RenderingHints.Key KEY_IMAGE_SCALING = new RenderingHints.Key(3) {
		public boolean isCompatibleValue(Object val) {
			// Only the two marker objects below, or null, pass; the test is by identity, so no
			// other object does.
			return val == null || val == VALUE_SCALE_TO_OUTPUT || val == VALUE_NO_OUTPUT_SCALING;
		}
	};
	public static final Object VALUE_SCALE_TO_OUTPUT = new Object();
	public static final Object VALUE_NO_OUTPUT_SCALING = new Object();

	private PageRenderHints() {
	}
}
