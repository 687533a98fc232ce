package com.solvalio.pdf.actions;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A map from event keys to the actions for those events
 * 
 *
 */
public class ActionEventMap extends Hashtable<String, Vector<Action2>> {

	private static final long serialVersionUID = 1L;

	/**
	 * Event keys are the PDF additional-action names; some keys are shared.
	 */
	public static String MOUSE_ENTER = "E"; //$NON-NLS-1$
	public static String MOUSE_EXIT = "X"; //$NON-NLS-1$

	public static String MOUSE_UP = "U"; //$NON-NLS-1$
	public static String MOUSE_DOWN = "D"; //$NON-NLS-1$

	public static String ON_VALIDATE = "V"; //$NON-NLS-1$
	/**
	 * ON_CALCULATE and PAGE_CLOSE are both "C", so calculate and page-close actions share one
	 * entry.
	 */
	public static String ON_CALCULATE = "C"; //$NON-NLS-1$
	public static String ON_FORMAT = "F"; //$NON-NLS-1$
	public static String ON_KEYSTROKE = "K"; //$NON-NLS-1$

	public static String ON_BLUR = "Bl"; //$NON-NLS-1$
	public static String ON_FOCUS = "Fo"; //$NON-NLS-1$

	public static String PAGE_OPEN = "O"; //$NON-NLS-1$
	public static String PAGE_CLOSE = "C"; //$NON-NLS-1$

	public static String WILL_CLOSE = "WC"; //$NON-NLS-1$
	public static String WILL_SAVE = "WS"; //$NON-NLS-1$
	public static String DID_SAVE = "DS"; //$NON-NLS-1$
	public static String WILL_PRINT = "WP"; //$NON-NLS-1$
	public static String DID_PRINT = "DP"; //$NON-NLS-1$

	/**
	 * Set only by mutations that change content; callers reset it through setModified.
	 */
	private boolean modified = false;

	/**
	 * Returns the mouseEnter action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getMouseEnterActions() {
		if (containsKey(MOUSE_ENTER))
			return get(MOUSE_ENTER);
		else
			return null;
	}

	/**
	 * Returns the mouseExit action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getMouseExitActions() {
		if (containsKey(MOUSE_EXIT))
			return get(MOUSE_EXIT);
		else
			return null;
	}

	/**
	 * Returns the mouseDown action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getMouseDownActions() {
		if (containsKey(MOUSE_DOWN))
			return get(MOUSE_DOWN);
		else
			return null;
	}

	/**
	 * Returns the mouseUp action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getMouseUpActions() {
		if (containsKey(MOUSE_UP))
			return get(MOUSE_UP);
		else
			return null;
	}

	/**
	 * Returns the format action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getFocusActions() {
		// Despite its name, this returns the ON_FORMAT actions; focus is returned by
		// getOnFocusActions.
		return get(ON_FORMAT);
	}

	/**
	 * Returns the validate action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getValidateActions() {
		return get(ON_VALIDATE);
	}

	/**
	 * Returns the calculate actionof a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getCalculateActions() {
		return get(ON_CALCULATE);
	}

	/**
	 * Returns the keystroke action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getKeystrokeActions() {
		return get(ON_KEYSTROKE);
	}

	/**
	 * Returns the blur action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getBlurActions() {
		return get(ON_BLUR);
	}

	/**
	 * Returns the onFocus action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getOnFocusActions() {
		return get(ON_FOCUS);
	}

	/**
	 * Returns the on page open action
	 * 
	 * @return action
	 */
	public Vector<Action2> getPageOpenActions() {
		return get(PAGE_OPEN);
	}

	/**
	 * Returns the on page close action
	 * 
	 * @return action
	 */
	public Vector<Action2> getPageCloseActions() {
		return get(PAGE_CLOSE);
	}

	/**
	 * Returns the will close action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getWillCloseActions() {
		return get(WILL_CLOSE);
	}

	/**
	 * Returns the will save action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getWillSaveActions() {
		return get(WILL_SAVE);
	}

	/**
	 * Returns the did save action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getDidSaveActions() {
		return get(DID_SAVE);
	}

	/**
	 * Returns the will print action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getWillPrintActions() {
		return get(WILL_PRINT);
	}

	/**
	 * Returns the did print action of a widget
	 * 
	 * @return action
	 */
	public Vector<Action2> getDidPrintActions() {
		return get(DID_PRINT);
	}

	/**
	 * Remove an action from the hashtable
	 * 
	 * @param key
	 * @return action removed
	 * @throws NullPointerException
	 */
	@Override
	public Vector<Action2> remove(Object key) throws NullPointerException {
		// Removing a key that is absent leaves the modified flag alone.
		if ((key != null) && (containsKey(key)))
			modified = true;

		return super.remove(key);
	}

	/**
	 * put an action into the hashtable
	 * 
	 * @param key
	 * @param value
	 * @return previous value for the key
	 * @throws NullPointerException
	 */
	@Override
	public Vector<Action2> put(String key, Vector<Action2> value) throws NullPointerException {
		// Hashtable throws on a null key or value, so the flag is set only when the put can
		// succeed.
		if ((key != null) && (value != null))
			modified = true;

		return super.put(key, value);
	}

	/**
	 * Returns true if the hashtable was modified after creation
	 * 
	 * @return true if modified, false if not
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Sets the modified status
	 * 
	 * @param modified
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Clears the hashtable
	 */
	@Override
	public void clear() {
		// Clearing an empty map does not count as a modification.
		if (!isEmpty())
			modified = true;

		super.clear();
	}

	/**
	 * Copies all entries of the given map into the hashtable
	 */
	@Override
	public synchronized void putAll(Map<? extends String, ? extends Vector<Action2>> t) {
		// An empty map still marks the table modified; a null map leaves the flag unset before
		// super.putAll throws.
		if (t != null)
			modified = true;

		super.putAll(t);
	}

	/** Same as setModified. */
	public void setChanged(boolean changed) {
		setModified(changed);
	}
}
