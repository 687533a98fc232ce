package com.solvalio.pdf.version;

public class ProductVersionPrinter4 {
	public static final String BASE_VERSION = "v2022R1"; //$NON-NLS-1$
	public static final String BUILD_NUMBER = "15"; //$NON-NLS-1$
	/**
	 * With BUILD_NUMBER "15" this yields "v2022R1.15"; an empty or null build number would leave
	 * just BASE_VERSION with no trailing dot.
	 */
	public static final String FULL_VERSION = BASE_VERSION + (BUILD_NUMBER != null && BUILD_NUMBER.length() > 0? "." + BUILD_NUMBER : ""); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Prints the base version when any argument is given, the full version otherwise.
	 */
	public static void printVersion(String[] args) {
		// A null array and an empty array both fall through to the full version.
		if( args != null && args.length != 0 ) {
			System.out.println(BASE_VERSION);
		} else {
			System.out.println(FULL_VERSION);
		}
	}
}
