/*
 * Fixes a check box's size and checked state once, at construction, from optional field properties
 * and the row size; the getters only return those values.
 */
package com.solvalio.bb.d.checkbox;

import com.solvalio.bb.b.formfield.CheckBoxModel;
import com.solvalio.bb.d.checkbox.CheckBoxFieldProperties;

public class CheckBoxState implements CheckBoxModel
{
	private float size;
	private boolean checked;

	public CheckBoxState(CheckBoxFieldProperties props, float rowSize)
	{
		if (props == null )
			size = rowSize;
		else
		{
			// Null props or an auto-sized field use rowSize; otherwise the half-point size is
			// halved, so 24 gives 12.
			if (props.isAutoSized())
				size = rowSize;
			else
				size = props.getHalfPtsSz() / 2f;
		}

		if (props != null)
		{
			// A defined field uses its own check flag and an undefined one uses its default; null
			// props leave the box unchecked.
			if (props.isDefined() && props.isCheckBoxSet())
				checked = true;
			else if (!props.isDefined() && props.isSetByDefault())
				checked = true;

		}
	}

	@Override
	public float getSize()
	{
		return size;
	}

	@Override
	public boolean isChecked()
	{
		return checked;
	}

}
