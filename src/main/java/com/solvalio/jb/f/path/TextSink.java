package com.solvalio.jb.f.path;

/**
 * Receives text; ignores it by default.
 */
public class TextSink {
	/**
	 * Subclasses override this to receive text.
	 */
	public void accept(String text) {
	}
}
