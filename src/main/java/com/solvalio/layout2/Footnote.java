/*
 * Lays out the paragraphs of one footnote container as a vertical stack of blocks inside a
 * FootnoteArea, passing the area's ascent, its width, to the box. Each block is placed directly
 * below the previous one. The footnote's height is the sum of the block heights, and FootnoteArea
 * reads that height to decide whether the note fits.
 */
package com.solvalio.layout2;

import com.solvalio.office.OfficeException;

import com.solvalio.bb.elements.ElementContainer;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class Footnote extends LayoutBox {

	private List<LayoutBlock> elements = new ArrayList<LayoutBlock>();
	private String id;
	private float height = 0;

	public Footnote(ElementContainer footnote, FootnoteArea parent, String id) throws OfficeException {
		super(0, parent.getAscent(), 0, 0, parent.getDescent(), parent.getAscent(), parent);		
		
		this.id = id;
		
		for (ParagraphNode node : footnote.getChildren()) {
			Either result = node.createRenderer().layoutNext(this);

			// A left result is a placed block. A right result ends the loop after the warning, so
			// any later paragraphs of this footnote are dropped.
			if (result.left() != null) {
				addElement((LayoutBlock) result.left());
			} else if (result.right() != null) {

				LicenseValidator.rethrowIfDev(new RuntimeException(
						"warning, support for floating content inside of footnotes is not implemented (yet)"));
				break;
			}
		}
	}

	@Override
	protected void paintChildren(Graphics2D g2) throws LayoutException, OfficeException {

		super.paintChildren(g2);

	}

	@Override
	public void paint(Graphics2D g2) throws LayoutException, OfficeException {

		super.paint(g2);

	}

	private void addElement(LayoutBlock el) {
		// Example: blocks of height 12 then 14 get tops 0 and 12, height ends at 26, and the
		// bottom is kept at topY plus 26.
		el.setTop(height);

		elements.add(el);
		height += el.getBoxHeight();

		setBottom(getTopY() + height);
	}

	public float getBoxHeight() {
		return height;
	}

	public List<? extends LayoutElement2> getChildren() {
		return elements;
	}

	public boolean hasNoContent() {

		return elements.isEmpty();
	}

	public boolean isCollapsed() {

		return false;
	}

	public boolean anyMatch(ItemPredicate node) {

		return false;
	}

	public String getId() {
		return id;
	}
}
