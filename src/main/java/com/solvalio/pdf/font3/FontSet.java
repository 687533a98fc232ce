package com.solvalio.pdf.font3;

/**
 * A font provider whose fonts are gathered once, when it is created.
 */
public abstract class FontSet extends FontList {
	/**
	 * getName returns this field, not FontList.listName, so subclasses set name.
	 */
	protected String name;

	@Override
	public String getName() {
		return name;
	}
}
