/*
 * Abstract base for boxes laid out inside a text line. It declares the metrics, text items,
 * offset, border, frame context and edge values that each subclass must supply. It also gives
 * defaults for the fixed flag, annotations and layout metrics, and routes resetLayout through the
 * protected reset hook.
 */
package com.solvalio.ib.layout;

import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout2.Combinable;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.util.List;

public abstract class LayoutSettings extends LayoutBox {
	protected LayoutSettings(float x, float y, float width, float height, float topPadding, float bottomPadding,
			LayoutBox parent) {
		super(x, y, width, height, topPadding, bottomPadding, parent);
	}

	@Override
	public abstract void accept(ContentVisitor visitor) throws OfficeException, PDFException;

	public abstract float getContentDescent();

	public abstract float getContentAscent();

	public abstract List<TextItem> getTextItems();

	public abstract float getAdvance();

	public abstract boolean isBreakable();

	public abstract void setOffset(float offset);

	public abstract void prepare();

	public abstract void finish();

	public abstract float getTextTop();

	public abstract float getContentHeight();

	public boolean isFixed() {
		return false;
	}

	/**
	 * Whether text laid out in these settings takes its ascent and descent straight from the
	 * text layout instead of measuring each word; off by default.
	 */
	public boolean useLayoutMetrics() {
		return false;
	}

	public void resetLayout() {
		reset();
	}

	protected abstract void reset();

	public abstract Line getFrameContext();

	@Override
	public boolean fitsPage() {
		// The box fits when its width is positive; otherwise the answer comes from the parent, so
		// a box with zero or negative width fits only when its parent fits.
		if (this.getBoxWidth() > 0 || parent.fitsPage()) {
			return true;
		}
		return false;
	}

	public abstract Combinable getBorder();

	public abstract String getDebugString();

	/**
	 * Adds nothing by default, in line with hasAnnotations returning false.
	 */
	public void collectAnnotations(List<LayoutElement> collectedAnnotations) throws OfficeException {
	}

	public boolean hasAnnotations() {
		return false;
	}

	public abstract float getLeadingEdge();

	public abstract float getTrailingEdge();
}
