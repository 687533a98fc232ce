/*
 * Holds package-wide constants for the optimizer options: labels for colour spaces and compression
 * types, resolution presets, a default DPI and a bit depth.
 */
package pdf.optimize;

import java.util.Arrays;
import java.util.Vector;

public class OptimizationValues {
	static final String NO_CHANGE = "No Change";

	static final String OTHER = "Other";

	// Supported colour spaces
	static final String RGB = "RGB";

	static final String CMYK = "CMYK";

	static final String GRAY = "Gray";

	static final String BLACK_AND_WHITE = "Black And White";

	// Compression
	static final String FLATE = "FLATE";
	static final String JPEG = "JPEG";
	static final String JPEG2000 = "JPEG2000";
	static final String JBIG2 = "JBig2 B&W";

	/**
	 * A raw Vector of labels: NO_CHANGE first, then six DPI values as strings, then OTHER.
	 */
	static final Vector RESOLUTION_PRESETS = new Vector(Arrays.asList(new String[] { NO_CHANGE, "50", "100", "150", "200", "300", "600", OTHER }));

	static final int DEFAULT_DPI = 300;

	// Bit depth constants
	static final int BIT_DEPTH = 8;
}
