package com.solvalio.jpeg2000;

import java.util.logging.Logger;

/**
 * Shared log of the JPEG 2000 codec: messages go to the java.util.logging logger of this
 * package, at INFO, WARNING and SEVERE level.
 */
public final class DecoderLogger {

	/**
	 * One sink for the whole package, so every reader logs through the same logger and its
	 * configured level.
	 */
	private static final MessageSink SINK = new MessageSink(Logger.getLogger("com.solvalio.jpeg2000"));

	private DecoderLogger() {
	}

	/** The sink the messages go to, for the readers that take one. */
	public static MessageSink sink() {
		return SINK;
	}

	public static void info(String msg) {
		SINK.info(msg);
	}

	public static void warn(String msg) {
		// warn maps to WARNING and error to SEVERE.
		SINK.warning(msg);
	}

	public static void error(String msg) {
		SINK.severe(msg);
	}
}
