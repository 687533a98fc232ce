package com.solvalio.ib.layout2;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout4.Line;
import com.solvalio.office.OfficeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the items placed on a line.
 */
public abstract class LayoutItem extends AbstractBox {

	protected LayoutSettings context;

	protected LayoutItem(LayoutSettings suite) {
		super(0f, 0f, 0f, 0f, 0f, 0f, suite);
		// setContext replaces only this field.
		context = suite;
	}

	protected LayoutItem(float wide, float top, float body, float tail, float ascent_, float descent_, LayoutSettings lmc) {
		super(wide, top, body, tail, ascent_, descent_, lmc);
		context = lmc;
	}

	/**
	 * Whether this item draws anything.
	 */
	public abstract boolean hasContent();

	/**
	 * How far ahead the next {@link LayoutItem} is positioned.
	 */
	public abstract float getAdvance();

	/**
	 * Splits this item at spaces; by default a list holding only this item.
	 */
	public List<? extends LayoutItem> splitWords() {
		// A new mutable list on every call.
		ArrayList<LayoutItem> item = new ArrayList<>();
		item.add(this);
		return item;
	}

	public int getCharCount() {
		return 0;
	}

	public abstract float getAscent();

	public abstract float getDescent();

	/**
	 * By default these mirror descent and ascent; subclasses may report other offsets.
	 */
	public float getBottomOffset() {
		return getDescent();
	}

	public float getTopOffset() {
		return getAscent();
	}

	public float getLeadingOffset() {
		return 0f;
	}

	/**
	 * Breakable by default, yet isBreak returns false.
	 */
	public boolean isBreakable() {
		return true;
	}

	public boolean isBreak() {
		return false;
	}

	public void setContext(LayoutSettings lmc_) {
		context = lmc_;
	}

	/**
	 * The layout frame of this item's context.
	 */
	public Line getFrame() {
		// context must be non-null here.
		return context.getFrameContext();
	}

	/**
	 * 1 for a placeholder, 2 if the frame is hidden, else 0.
	 */
	public int getBreakType() {
		// The placeholder check comes before the frame check.
		if (isPlaceholder())
			return 1;
		else if (getFrame().isHidden())
			return 2;
		else
			return 0;
	}

	public boolean isPlaceholder() {
		return false;
	}

	public Combinable getBorder() {
		return null;
	}

	public LayoutElement getFontInfo() {
		return null;
	}

	public void collectAnnotations(List<LayoutElement> favorite) throws OfficeException {
		// not implemented in the base class
	}

	@Override
	public boolean anyMatch(ItemPredicate filter) {
		return false;
	}

	public String getText() {
		return "";
	}

	public boolean isTextFixed() {
		return false;
	}

	public void setMarked(boolean _set) {
	}

}
