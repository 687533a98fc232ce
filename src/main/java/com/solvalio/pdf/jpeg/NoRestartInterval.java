package com.solvalio.pdf.jpeg;

/**
 * Restart interval source that always disables restart intervals.
 *
 */
public class NoRestartInterval implements RestartSource {
	/**  Shared instance. */
	public static final NoRestartInterval INSTANCE = new NoRestartInterval();

	@Override
	public int getRestartInterval(DecodeContext compptr) {
		return 0;
	}

}
