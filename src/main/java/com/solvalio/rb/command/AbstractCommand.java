/*
 * Base for named commands: the name set through setName serves as the string form, and toString
 * falls back to Object's default text when StringUtil reports the name empty.
 */
package com.solvalio.rb.command;

import com.solvalio.pdf.io.StringUtil;

public abstract class AbstractCommand implements Annotation {

	/**
	 * Command name
	 */
	private String name = null;
	/* (non-Javadoc)
	 * @see com.solvalio.rb.command.Annotation#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		this.name = name;

	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.rb.command.Annotation#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		if (!StringUtil.isEmpty((Object) getName()))
			return getName();
		else
			return super.toString();
	}
	
}
