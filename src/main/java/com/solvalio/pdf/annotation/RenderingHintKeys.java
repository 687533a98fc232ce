/*
 * Defines two custom rendering-hint keys; each one accepts as compatible only its own token
 * object, compared by identity, so any other value is rejected when used with that key.
 */
package com.solvalio.pdf.annotation;

import java.awt.RenderingHints;

public class RenderingHintKeys {
	public static final Object ON_TOKEN = new Object();
	public static final RenderingHints.Key ON_KEY;
	static {
		ON_KEY = new RenderingHints.Key(0) {
			public boolean isCompatibleValue(Object obj) {
				if (obj == ON_TOKEN)
					return true;
				else
					return false;
			}
		};
	}

	public static final Object OFF_TOKEN = new Object();
	public static final RenderingHints.Key OFF_KEY;
	static {
		OFF_KEY = new RenderingHints.Key(0) {
			public boolean isCompatibleValue(Object obj) {
				if (obj == OFF_TOKEN)
					return true;
				else
					return false;
			}
		};
	}
}
