package com.solvalio.pdfWeb.svg;

/**
 * This class is a simple little class used to print out to the log
 * when a given feature cannot be supported by jPDFWeb.  This can
 * be a single or multiple features.  An example of a single feature
 * is a dash pattern on a line.  An example of a group of features
 * would be an unsupported Composite image.
 * 
 * In general:
 * (1) Basic level reports features the user should know are unsupported.
 * (2) Fine level adds individual extra information.
 *
 */
public class UnsupportedFeatureLog {

	// System properties that switch logging on.
	private static final String UNSUPPORTED_KEY = "solvalio.jpdfweb.unsupported";
	
	private static final String UNSUPPORTED_FINE_KEY = "solvalio.jpdfweb.unsupported.fine";
	
	public static final int LEVEL_OFF = 0;
	/**
	 * This is the basic level tells the user when a given feature cannot be supported by jPDFWeb.
	 */
	public static final int LEVEL_BASIC = 1;
	public static final int LEVEL_FINE = 10;
	
	/**
	 * The level is read from the system properties once, on the first log call, and is cached for
	 * the rest of the run. The fine property takes priority and implies basic.
	 */
	private static int level = LEVEL_OFF;
	private static boolean initialized = false;
	
	/**
	 * The current page number.  Messages are prefixed with this page number.
	 * -1 means we're not on a page. 
	 */
	private static int currentPage = -1;
	
	
	/**
	 * Log the specified string if the log level requested has been set to active.
	 * @param logLevel
	 * @param msg
	 */
	public static void log( int logLevel, String msg ) {
		
		if( !initialized ) {
			if( isPropertyEnabled( UNSUPPORTED_FINE_KEY ) ) {
				level = LEVEL_FINE;
			}
			else if( isPropertyEnabled( UNSUPPORTED_KEY ) ) {
				level = LEVEL_BASIC;
			}
			initialized = true;
		}
		
		boolean doLog = false;
		// Only the exact levels BASIC and FINE are recognised; any other logLevel value is never
		// printed.
		if( logLevel == LEVEL_BASIC && level >= LEVEL_BASIC ) {
			doLog = true;
		}
		else if( logLevel == LEVEL_FINE && level >= LEVEL_FINE ) {
			doLog = true;
		}
		
		if( doLog ) {
			String pageNum = "";
			if (getCurrentPage() != -1) {
				pageNum = String.format("[pg %d] ", getCurrentPage());
			}
			System.out.println( "  Unsupported jPDFWeb feature:  " + pageNum + msg);
		}
	}
	
	private static boolean isPropertyEnabled( String prop ) {
		// Reading a property can throw, for example a SecurityException; that case counts as
		// disabled.
		try {
			return "true".equals( System.getProperty( prop ) );
		}
		catch( Throwable t ) {
			return false;
		}
	}
	
	/**
	 * Static, so the value is shared by every thread and document that logs; -1 drops the page
	 * prefix.
	 */
	public static void setCurrentPage(int currentPageIn) {
		currentPage = currentPageIn;
	}
	
	public static int getCurrentPage() {
		return currentPage;
	}
	

}
