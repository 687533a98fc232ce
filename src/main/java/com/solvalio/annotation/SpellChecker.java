package com.solvalio.annotation;

/**
 * A spell checker attached to a notes viewer (NotesViewer.setSpellChecker). The viewer tells it
 * whether a note is selected and whether text is being edited, so it can switch its checking and
 * its commands on or off.
 */
public interface SpellChecker {
	/**
	 * Both flags come from the viewer; the checker decides from them what to enable.
	 */
	void updateState(boolean noteSelected, boolean isEditingText);
}
