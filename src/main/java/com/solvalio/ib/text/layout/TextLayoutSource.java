/*
 * Contract for sources that feed text layout. readAll returns every remaining item at once, and
 * readNext returns the next one inside an Either. clone narrows Node2's clone to this type.
 */
package com.solvalio.ib.text.layout;

import com.solvalio.office.OfficeException;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout3.Node2;

import java.util.List;

public interface TextLayoutSource extends Node2 {
	public List<? extends LayoutItem> readAll(LayoutSettings settings) throws LayoutException;

	/**
	 * Every implementation shown here returns a Left, whose value may be null.
	 */
	public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings settings) throws LayoutException,
			DrawException, OfficeException;

	@Override
	TextLayoutSource clone();
}
