package com.solvalio.pdf.content;

import java.awt.RenderingHints;

/**
 * Rendering hint keys and their values.
 */
public class RenderHints {
	/**
	 * A private hint key that accepts any value; keys are told apart by the integer passed to the
	 * constructor.
	 */
	public static final RenderingHints.Key KEY_ANTIALIAS = new RenderingHints.Key(0) {
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	}; 
	/**
	 * Hint values are plain marker objects compared by identity and carry no data.
	 */
	public static final Object VALUE_ANTIALIAS_ON = new Object();
	
	
	public static final RenderingHints.Key KEY_TEXT_ANTIALIAS = new RenderingHints.Key(1) {
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};
	public static final Object VALUE_TEXT_ANTIALIAS_ON = new Object();
	public static final Object VALUE_TEXT_ANTIALIAS_OFF = new Object();
	
	public static final RenderingHints.Key KEY_RENDERING = new RenderingHints.Key(2) {
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};
	public static final Object VALUE_RENDER_QUALITY = new Object();
	public static final Object VALUE_RENDER_SPEED = new Object();
	
	public static final RenderingHints.Key KEY_STROKE_CONTROL = new RenderingHints.Key(3) {
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};
	public static final Object VALUE_STROKE_NORMALIZE = new Object();
	public static final Object VALUE_STROKE_PURE = new Object();
	
	public static final RenderingHints.Key KEY_FRACTIONALMETRICS = new RenderingHints.Key(4) {
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};

	/** The area of the page that is visible (a Rectangle2D in device space); painting outside it can be skipped. */
	public static final RenderingHints.Key VISIBLE_AREA = new RenderingHints.Key(5) {
		public boolean isCompatibleValue(Object val) {
			return val == null || val instanceof java.awt.geom.Rectangle2D;
		}
	};

	/** Asks text to be drawn with the display colors (see ColorMode). */
	public static final RenderingHints.Key HINT_KEY = new RenderingHints.Key(6) {
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};
	public static final Object HINT_VALUE = new Object();

	/** How text is rendered when it is edited on the page. */
	public static final RenderingHints.Key TEXT_RENDERING_KEY = new RenderingHints.Key(7) {
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};
	public static final Object TEXT_RENDERING_VALUE = new Object();
}
