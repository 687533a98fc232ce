/*
 * Lays out and paints a table element with the same flow engine used for text bodies. createLayout
 * builds a TableContent box at the origin, runs one layout step of the table's renderer, keeps any
 * block produced and then records the bounding box position. The laidOut flag makes this happen
 * once, so later calls with another rectangle reuse the first result. draw and getBoxes both
 * trigger it, and draw paints shifted by the stored position.
 */
package com.solvalio.render.shape;

import com.solvalio.drawing.model.ImageElement;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableLayout {
	private ImageElement table;

	private TableContent layout;

	private boolean laidOut = false;

	public TableLayout(ImageElement table) {
		this.table = table;

	}

	public void draw(Graphics2D g2, Rectangle2D boundingBox) {

		try {
			createLayout(boundingBox);
		} catch (OfficeException error) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Could not create Table Layout"));
		}

		double offsetX = layout.getLeft();
		double offsetY = layout.getTopY();

		g2.translate(offsetX, offsetY);

		try {

			layout.paint(g2);

		} catch (Exception ex) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Unexpected error in TextBody.draw()", ex));
		}

		// Undoing the translation returns g2 to the caller's coordinates, also after a caught
		// paint error if rethrowIfDev returns.
		g2.translate(-offsetX, -offsetY);

	}

	private void createLayout(Rectangle2D boundingBox) throws OfficeException {
		if (laidOut) {
			return;
		}

		// Lay out at the origin; the bounding box position is applied as offset
		Rectangle2D.Double aligned = new Rectangle2D.Double(0.0, 0.0, boundingBox.getWidth(), boundingBox.getHeight());

		layout = new TableContent(aligned);

		Flowable table = this.table.getFontRef().createRenderer();
		// Only one layoutNext call is made, and only its left LayoutBlock is kept.
		Either<? extends LayoutBlock, LayoutElement> flow = table.layoutNext(layout);
		if (flow.left() != null)
			layout.addLine(flow.left());

		// The position is set after flowing, so content is laid out from the origin and the box
		// carries the offset that draw applies.
		layout.setTop((float) boundingBox.getY());
		layout.setLeft((float) boundingBox.getX());

		laidOut = true;
	}

	public List<LayoutBox> getBoxes(Rectangle2D boundingBox) {
		try {
			createLayout(boundingBox);
			return Collections.singletonList(layout);
		} catch (OfficeException error) {
			LicenseValidator.rethrowIfDev(new RuntimeException(error));
			return Collections.emptyList();
		}
	}

	private class TableContent extends LayoutBox {

		private float totalHeight = 0F;
		private float maxWidth = 0F;

		private List<LayoutBlock> lines = new ArrayList<LayoutBlock>();

		public TableContent(Rectangle2D rect) {
			// Only the rectangle's width reaches LayoutBox; its height is not used.
			super(0F, 0F, 0F, 0F, Float.MAX_VALUE, (float) rect.getWidth(), null);
		}

		@Override
		public boolean hasNoContent() {
			return lines.isEmpty();
		}

		public void addLine(LayoutBlock line) {
			lines.add(line);
			// Heights add up in the order lines arrive; getBoxHeight below returns this running
			// total.
			totalHeight += line.getBoxHeight();
			maxWidth = Math.max(maxWidth, line.getBoxWidth());
			return;
		}

		@Override
		public boolean isCollapsed() {
			return false;
		}

		@Override
		public List<? extends LayoutElement2> getChildren() {
			return lines;
		}

		@Override
		public boolean anyMatch(ItemPredicate pred) {
			return false;
		}

		@Override
		public float getParentBottom() {
			return getDescent() - getBoxHeight();
		}

		/**
		 * The sum built by addLine, 0 until a line arrives.
		 */
		@Override
		public float getBoxHeight() {
			return totalHeight;
		}

		@Override
		public boolean isVisible2() {
			return true;
		}
	}
}
