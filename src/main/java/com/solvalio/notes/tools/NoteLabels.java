package com.solvalio.notes.tools;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The user interface labels of the annotating tools. Labels are looked up by key in the resource
 * bundle com.solvalio.notes.tools.NoteLabels for the default locale; a key the bundle lacks (or
 * every key, when no bundle is on the class path) stands for itself.
 * 
 * The same instance is reachable as translator, bundle and instance.
 */
public class NoteLabels {
	private static final String BUNDLE_NAME = "com.solvalio.notes.tools.NoteLabels"; //$NON-NLS-1$

	/**
	 * The three names are one object, so any of them uses the single bundle lookup made when the
	 * class loads.
	 */
	public static final NoteLabels translator = new NoteLabels(BUNDLE_NAME);
	public static final NoteLabels bundle = translator;
	public static final NoteLabels instance = translator;

	private final ResourceBundle resources;

	private NoteLabels(String bundleName) {
		ResourceBundle rb;
		try {
			rb = ResourceBundle.getBundle(bundleName, Locale.getDefault(), NoteLabels.class.getClassLoader());
		} catch (MissingResourceException e) {
			// A missing bundle is not an error: resources stays null and getString hands every key
			// back unchanged.
			rb = null;
		}
		resources = rb;
	}

	/**
	 * Returns the label for the key, or the key itself when there is none.
	 */
	public String getString(String key) {
		// A null key gives null rather than reaching ResourceBundle.getString, which throws on
		// null.
		if (key == null) {
			return null;
		}
		if (resources != null) {
			try {
				return resources.getString(key);
			} catch (MissingResourceException e) {
				// fall through: the key stands for itself
			}
		}
		return key;
	}

	/**
	 * Returns the label for the key, formatted with the arguments (MessageFormat) when there are any.
	 */
	public String translate(String key, Object... args) {
		String text = getString(key);
		// Without arguments the text is returned as is, so a label with apostrophes or braces is
		// never parsed by MessageFormat.
		if (args == null || args.length == 0 || text == null) {
			return text;
		}
		return MessageFormat.format(text, args);
	}

	public String get(String key) {
		return getString(key);
	}

	public String getMessage(String key) {
		return getString(key);
	}

	public String getLabel(String key) {
		return getString(key);
	}
}
