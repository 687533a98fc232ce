package com.solvalio.pdf.form.field;

/**
 * Implementations receive notifyOptionsChanged and notifyFlagsChanged calls, and nothing here fixes
 * their order.
 */
public interface FieldListener {

	/**
	 * The options of the field (its list of values) changed.
	 */
	public void notifyOptionsChanged();

	/**
	 * The flags of the field (editable, multiple selection...) changed.
	 */
	public void notifyFlagsChanged();

	/**
	 * The value of the field changed: the options are shown again.
	 */
	public default void valueChanged() {
		notifyOptionsChanged();
	}

	/**
	 * The value of the field changed through an event.
	 */
	public default void fieldChanged(FormField field, Object event1, Object event2) {
		notifyOptionsChanged();
	}

	/**
	 * The field became active. Ignored by default.
	 */
	public default void fieldActivated(FormField field) {
	}

	/**
	 * The field stopped being active. Ignored by default.
	 */
	public default void fieldDeactivated(FormField field) {
	}
}
