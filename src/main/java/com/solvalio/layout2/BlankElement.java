package com.solvalio.layout2;

import com.solvalio.layout.ContentAdapter;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.office.OfficeException;

import java.awt.Graphics2D;
import java.util.List;

/**
 * Serves as a place marker for a blank paragraph.
 */
public class BlankElement extends LayoutItem {
	/* The original object model paragraph. */
	private ContentAdapter source;
	
	/**
	 * Kept so addChildren can build the source's layout with the same settings.
	 */
	private LayoutSettings style;

	/** Attach this blank spacer to a content adapter. */
	public BlankElement(ContentAdapter p, LayoutSettings style) {
		// A zero-sized item: a blank paragraph takes no room of its own and adds no spacing or
		// indent.
		super(0, 0, 0, 0, 0, 0, style);
		this.source = p;
		this.style = style;
	}

	@Override
	public void accept(ContentVisitor context) {
		context.visitBlankElement(this);
	}

	public void paintAt(Graphics2D g, float ax, float ay, PageBuffer buffer) throws LayoutException {
		// Does nothing
	}

	/**
	 * Get <code>false</code> to indicate this is a layout element as opposed to
	 * a container.
	 */
	@Override
	public boolean hasContent() {
		return false;
	}

	/**
	 * The item is not directly preceded by blank space.
	 */
	@Override
	public float getAscent() {
		return 0;
	}

	
	/**
	 * The item is not directly followed by blank space.
	 */
	@Override
	public float getDescent() {
		return 0;
	}

	/**
	 * Get the indent associated with the object model fragment.
	 */
	@Override
	public float getAdvance() {
		return 0.0F;
	}

	@Override
	public boolean anyMatch(ItemPredicate item) {
		// Matches by identity only, so only the paragraph this marker was made from counts.
		if (item == source) {
			return true;
		}
		
		return false;
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException {
		// Don't draw anything -- blank paragraph!
	}

	@Override
	public void collectAnnotations(List<LayoutElement> kids) throws OfficeException {

		// Children come from the source paragraph's layout unless the settings exclude that
		// paragraph, in which case the list is left unchanged.
		if (!style.hasBlock(source)) {
			kids.add(source.layoutPage(style));
		}
	}

}
