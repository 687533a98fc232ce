package pdf.optimize;

import java.util.Arrays;
import java.util.Vector;

/**
 * The choices of the image resolution combo boxes: "No Change", the usual resolutions in DPI, and
 * "Other", which lets the user type a resolution.
 */
public class ResolutionChoices {
	public static final String NO_CHANGE = "No Change"; //$NON-NLS-1$
	/**
	 * This item asks for a typed resolution. The entries between NO_CHANGE and OTHER are DPI
	 * numbers held as strings.
	 */
	public static final String OTHER = "Other"; //$NON-NLS-1$

	/** The combo box items, in display order. */
	public static final Vector<String> VALUES = new Vector<String>(Arrays.asList(NO_CHANGE, "72", "96", "150", "200", "300", "600", OTHER)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private ResolutionChoices() {
	}
}
