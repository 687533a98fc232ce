package com.solvalio.common.resources;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Shared user interface strings. Strings are looked up by key in the resource bundle
 * com.solvalio.common.resources.ResourceStrings for the default locale; a key the bundle lacks
 * (or every key, when no bundle is on the class path) stands for itself.
 */
public final class ResourceStrings {
	private static final String BUNDLE_NAME = "com.solvalio.common.resources.ResourceStrings"; //$NON-NLS-1$

	public static final ResourceStrings bundle = new ResourceStrings(BUNDLE_NAME);

	private final ResourceBundle resources;

	private ResourceStrings(String bundleName) {
		ResourceBundle rb;
		try {
			// Looked up once, for the locale that is the default when the class is initialised.
			rb = ResourceBundle.getBundle(bundleName, Locale.getDefault(), ResourceStrings.class.getClassLoader());
		} catch (MissingResourceException e) {
			// With no bundle, getString returns every key unchanged instead of failing.
			rb = null;
		}
		resources = rb;
	}

	/**
	 * Returns the string for the key, or the key itself when there is none.
	 */
	public String getString(String key) {
		if (key == null) {
			// ResourceBundle.getString throws on a null key, so a null key is answered here.
			return null;
		}
		if (resources != null) {
			try {
				return resources.getString(key);
			} catch (MissingResourceException e) {
				// the key stands for itself
			}
		}
		return key;
	}
}
