package com.solvalio.pdf.jpeg;

/**
 * Gives the restart interval of a decoding.
 */
public interface RestartSource {
	/** The restart interval in MCUs, 0 for none. */
	int getRestartInterval(DecodeContext ctx);
}
