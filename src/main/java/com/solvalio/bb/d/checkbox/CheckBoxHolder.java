/*
 * Builds one CheckBoxState from the field properties and row size in the constructor, and create
 * returns that same instance on every call.
 */
package com.solvalio.bb.d.checkbox;

import com.solvalio.bb.b.formfield.CheckBoxFactory;
import com.solvalio.bb.b.formfield.CheckBoxModel;
import com.solvalio.bb.d.checkbox.CheckBoxFieldProperties;

public class CheckBoxHolder implements CheckBoxFactory
{
	private CheckBoxState check;

	public CheckBoxHolder(CheckBoxFieldProperties props, float rowSize)
	{
		check = new CheckBoxState(props, rowSize);
	}

	@Override
	public CheckBoxModel create()
	{
		return check;
	}

}
