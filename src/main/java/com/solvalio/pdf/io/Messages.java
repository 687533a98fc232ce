package com.solvalio.pdf.io;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized user interface strings. Texts are looked up in the resource bundle
 * <code>com.solvalio.pdf.io.messages</code> for the default locale; a key without
 * a translation is shown as readable text made from the key itself
 * ("AnnotationProperties" gives "Annotation Properties").
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.solvalio.pdf.io.messages";

	/** The shared instance; the other names are kept for the callers that use them. */
	public static final Messages INSTANCE = new Messages();
	/**
	 * All these names refer to the same object.
	 */
	public static final Messages instance = INSTANCE;
	public static final Messages bundle = INSTANCE;
	public static final Messages translator = INSTANCE;
	public static final Messages Localizer = INSTANCE;
	public static final Messages localizer = INSTANCE;
	public static final Messages resources = INSTANCE;
	public static final Messages messages = INSTANCE;
	public static final Messages DEFAULT = INSTANCE;

	private ResourceBundle resourceBundle;
	private boolean loaded;

	private Messages() {
	}

	/**
	 * Synchronized so that only one thread loads the bundle.
	 */
	private synchronized ResourceBundle getBundle() {
		if (!loaded) {
			// Set before the lookup, so a missing bundle is tried only once; after that every key
			// falls back to fromKey.
			loaded = true;
			try {
				resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
			}
			catch (MissingResourceException e) {
				resourceBundle = null;
			}
		}
		return resourceBundle;
	}

	/**
	 * Returns the localized text for the given key.
	 */
	public static String getString(String key) {
		return INSTANCE.lookup(key);
	}

	public String translate(String key) {
		return lookup(key);
	}

	public String localize(String key) {
		return lookup(key);
	}

	public String getMessage(String key) {
		return lookup(key);
	}

	public String getText(String key) {
		return lookup(key);
	}

	public String get(String key) {
		return lookup(key);
	}

	private String lookup(String key) {
		// A null key gives empty text, never an exception.
		if (key == null)
			return "";
		ResourceBundle rb = getBundle();
		if (rb != null) {
			try {
				return rb.getString(key);
			}
			catch (MissingResourceException e) {
				// fall through to the text made from the key
			}
		}
		return fromKey(key);
	}

	/**
	 * Makes readable text from a key: underscores become spaces and a space is put
	 * before an upper-case letter that follows a lower-case letter or digit.
	 */
	static String fromKey(String key) {
		// Example: "page_2Count" gives "page 2 Count", and "A_B" gives "A B" with one space, since
		// '_' is neither lower-case nor a digit.
		StringBuilder sb = new StringBuilder(key.length() + 8);
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			if (c == '_') {
				sb.append(' ');
				continue;
			}
			// Runs of capitals stay together: "PDFFile" stays "PDFFile".
			if (i > 0 && Character.isUpperCase(c)) {
				char p = key.charAt(i - 1);
				if (Character.isLowerCase(p) || Character.isDigit(p))
					sb.append(' ');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
