package com.solvalio.pdf.actions;

import com.solvalio.pdf.io.Messages;

import java.util.List;

/**
 * Resets form to its default values.
 * 
 */
public class ResetFormAction extends Action2 {
	public static String DESCRIPTION = Messages.INSTANCE.getString("ResetFormActionDesc"); //$NON-NLS-1$

	/**
	 * New actions start with flags 1 until setFlags is called.
	 */
	public static final int DEFAULT_FLAGS = 1;

	private int flags = DEFAULT_FLAGS;

	/* list of fields to reset */
	private List<String> fields;

	/**
	 * Return string representing the action type
	 */
	@Override
	public String getType() {
		return "ResetForm"; //$NON-NLS-1$
	}

	/**
	 * @return The description of this action.
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * @return The string represenation of this action.
	 */
	@Override
	public String toString() {
		return DESCRIPTION;
	}

	public List<String> getFields() {
		return fields;
	}

	/** Same as getFields(). */
	public List<String> getFieldNames() {
		return getFields();
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	/**
	 * @return The flags describing the reset.
	 */
	/** Same as getFlags(); bit 1 set means the listed fields are excluded instead of reset. */
	public int getResetFlags() {
		return getFlags();
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Sets the flags describing this action.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	/** Same as setFields(). */
	public void setFieldNames(List<String> fields) {
		setFields(fields);
	}

	/** Same as setFlags(); the setter of getResetFlags. */
	public void setResetFlags(int flags) {
		setFlags(flags);
	}
}
