package com.solvalio.ib.text.layout;

import com.solvalio.bb.b.formfield.CheckBoxModel;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DocumentDefaults;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.CheckboxElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Yields one CheckboxElement at most; after any read the source counts as exhausted.
 */
public class ShapeSource implements TextLayoutSource {
	CheckBoxModel shape;
	private boolean done = false;

	public ShapeSource(CheckBoxModel cb) {
		shape = cb;
	}

	private ShapeSource(boolean done, CheckBoxModel shape) {
		this.done = done;
		this.shape = shape;
	}

	@Override
	public boolean isExhausted() {
		return done;
	}

	@Override
	public Either<CheckboxElement, LayoutElement> readNext(LayoutSettings settings) throws LayoutException {
		CheckboxElement item = null;
		// When the layout must fit the page, a shape wider than the available width is not
		// emitted.
		if (!isExhausted() && (!settings.fitsPage() || !(getWidth() > settings.getBaselineOffset()))) {
			item = new CheckboxElement(shape, settings);
		}
		// Set even when no item was produced, so a shape that did not fit is dropped rather than
		// retried.
		done = true;
		return new Either.Left<CheckboxElement, LayoutElement>(item);
	}

	private float getWidth() {
		return shape.getSize();
	}

	@Override
	public ShapeSource clone() {
		// The copy shares the same CheckBoxModel instance and keeps the done flag.
		return new ShapeSource(done, shape);
	}

	/**
	 * Same rule as readNext, but the width comes from document defaults.
	 */
	public Either<? extends LayoutItem, LayoutElement> readNextFrom(DocumentDefaults layoutSettings) {
		CheckboxElement item = null;
		if (!isExhausted() && (!layoutSettings.fitsPage() || !(getWidth() > layoutSettings.getWidth()))) {
			item = new CheckboxElement(shape, layoutSettings);
		}
		done = true;
		return new Either.Left<LayoutItem, LayoutElement>(item);
	}

	@Override
	public List<? extends LayoutItem> readAll(LayoutSettings settings) throws LayoutException {
		if (isExhausted()) {
			// Returns null rather than an empty list once exhausted, so callers must check for
			// null.
			return null;
		}
		done = true;
		List<CheckboxElement> list = new ArrayList<CheckboxElement>();
		// readAll ignores the width check and always emits the shape.
		list.add(new CheckboxElement(shape, settings));
		return list;
	}
}
