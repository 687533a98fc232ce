/*
 * Holds JavaScript settings in static fields shared by every caller: an enabler that decides per
 * document whether scripts run, boolean flags for pop-ups, error silencing and form-submit and
 * mail warnings, and identity properties. The private constructor keeps the class from being
 * instantiated, and the settings are read and written through static accessors with no
 * synchronization.
 */
package com.solvalio.pdf;

import com.solvalio.pdf.dom.IPDFDocument;

public final class JavaScriptSettings {
	private static IJavaScriptEnabler jsEnabler;
	private static boolean allowPopups;
	private static boolean silenceErrors = true;
	private static boolean submitFormWarn = true;
	private static boolean mailDocWarn = true;
	private static boolean jsEnablerSet = false;
	private static IdentityProperties identityProperties;

	private JavaScriptSettings() {
	}

	/**
	 * With no enabler set, JavaScript stays disabled for every document; otherwise the enabler
	 * makes the decision.
	 */
	public static boolean shouldEnableJS(IPDFDocument qbook) {
		if (jsEnabler != null)
			return jsEnabler.shouldEnableJS(qbook);

		return false;
	}

	public static void setJSEnabler(IJavaScriptEnabler enabler) {
		
		// Because jsEnablerSet is never reset, the class-loading step runs only on the first call,
		// even if later calls pass a different or null enabler.
		if (!jsEnablerSet){
			jsEnablerSet = true;
			// Load this class once on the first call; a failure is ignored
			try {
				Class.forName("com.solvalio.rb.f"); //$NON-NLS-1$
			} catch (Throwable e) {
			}
		}
		jsEnabler = enabler;
	}
	
	public static IJavaScriptEnabler getJSEnabler() {
		return jsEnabler; 
	}

	public static boolean isAllowPopups() {
		return allowPopups;
	}

	public static void setAllowPopups(boolean allow) {
		allowPopups = allow;
	}

	public static boolean isSilenceErrors() {
		return silenceErrors;
	}

	public static void setSilenceErrors(boolean silence) {
		silenceErrors = silence;
	}

	public static void setIdentityProperties(IdentityProperties idProperties) {
		identityProperties = idProperties;
	}

	public static IdentityProperties getIdentityProperties() {
		return identityProperties;
	}

	public static boolean isSubmitFormWarn() {
		return submitFormWarn;
	}

	public static void setSubmitFormWarn(boolean warn) {
		submitFormWarn = warn;
	}

	public static boolean isMailDocWarn() {
		return mailDocWarn;
	}

	public static void setMailDocWarn(boolean warn) {
		mailDocWarn = warn;
	}
}
