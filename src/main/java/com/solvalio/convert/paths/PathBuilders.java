package com.solvalio.convert.paths;

import com.solvalio.convert.paths.platform.MacPathBuilder;
import com.solvalio.convert.paths.platform.UnixPathBuilder;
import com.solvalio.convert.paths.platform.WindowsPathBuilder;

/**
 * A static interface to return the correct path builder for the given operating
 * system.
 * 
 */
public class PathBuilders {

	/**
	 * Hidden constructor so no one attempts to instantiate this class.
	 */
	private PathBuilders() {
	}

	/**
	 * Returns a PathBuilder instance that is appropriate for the Operating
	 * System that the current process is executing within. Callers will then be
	 * able to obtain all required paths usable for that operating system by
	 * making calls on the appropriate methods on the object returned.
	 * 
	 * @return A PathBuilder instance to use to obtain system-specific paths for
	 *         common data, state, and resources.
	 */
	public static PathBuilder forCurrentOs() {
		// Matching is by prefix on the lower-cased os.name; any name starting with neither "mac os
		// x" nor "windows" gets the Unix builder.
		String osName = System.getProperty("os.name").toLowerCase();

		if (osName.startsWith("mac os x")) {
			return new MacPathBuilder();
		} else if (osName.startsWith("windows")) {
			return new WindowsPathBuilder();
		} else {
			return new UnixPathBuilder();
		}
	}
}
