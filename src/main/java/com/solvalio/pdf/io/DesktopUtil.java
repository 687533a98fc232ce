/*
 * Passes platform and desktop queries straight to the matching PlatformUtils method, with the same
 * arguments and result. It keeps no state and adds no checks, so any behaviour, including thrown
 * exceptions, comes from PlatformUtils.
 */
package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;

import javax.swing.text.JTextComponent;

/**
 * Desktop and platform queries; another name for the PlatformUtils functions the
 * user interface code calls.
 */
public class DesktopUtil {

	/**
	 * Private so the class is never instantiated; only its static methods are used.
	 */
	private DesktopUtil() {
	}

	public static boolean isMac() {
		return PlatformUtils.isMac();
	}

	public static boolean isWindows() {
		return PlatformUtils.isWindows();
	}

	public static double getUiScale() {
		return PlatformUtils.getUiScale();
	}

	public static boolean isPdfStudio() {
		return PlatformUtils.isPdfStudio();
	}

	public static int getJavaMajorVersion() {
		return PlatformUtils.getJavaMajorVersion();
	}

	/**
	 * A PDFException from PlatformUtils.openInBrowser is passed on unchanged.
	 */
	public static void openInBrowser(String url) throws PDFException {
		PlatformUtils.openInBrowser(url);
	}

	/**
	 * The three flags are handed over in the same order, so callers can switch between the two
	 * classes.
	 */
	public static void configureTextComponent(JTextComponent comp, boolean select, boolean deactivate, boolean useTransparency) {
		PlatformUtils.configureTextComponent(comp, select, deactivate, useTransparency);
	}

	public static void resetTextComponent(JTextComponent comp) {
		PlatformUtils.resetTextComponent(comp);
	}
}
