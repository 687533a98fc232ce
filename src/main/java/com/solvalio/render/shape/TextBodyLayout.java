/*
 * Lays out and paints the paragraphs of a text body inside a shape's rectangle. buildParagraphs
 * turns each ContentEntry into a ParagraphLayout with its bullet start number. createLayout then
 * flows each paragraph's renderer once into a TextBodyContent box that stacks the blocks and sums
 * their heights. The laidOut flag makes layout run once, so the first rectangle passed to draw,
 * createLayout or getBoxes fixes the width. draw shifts vertically for bottom or center placement
 * using that summed height, paints, and undoes the translation.
 */
package com.solvalio.render.shape;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.ContentEntry;
import com.solvalio.drawing.model.LayoutModel;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.ParagraphProperties2;
import com.solvalio.drawing.model.Placement;
import com.solvalio.drawing.model.ValueLookup;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.drawing.dml.AutonumberBullet;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextBodyLayout {

	private LayoutModel textBody;
	private TextBodyContent layout;
	private Placement bodyProperties;
	private ColorResolver fontNameSource;
	private Presentation documentContext;
	private NameResolver colorMap;

	private boolean laidOut = false;

	public TextBodyLayout(LayoutModel textBody, ColorResolver fontNameSource, Presentation documentContext,
			NameResolver colorMap) {

		this.textBody = textBody;
		bodyProperties = textBody.getAlignment();
		this.fontNameSource = fontNameSource;
		this.documentContext = documentContext;
		this.colorMap = colorMap;

	}

	public void draw(Graphics2D g2, Rectangle2D boundingBox) {

		try {
			createLayout(boundingBox);
		} catch (OfficeException error) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Could not create Text Body Layout"));
		}

		double offsetX = layout.getLeft();
		double offsetY = layout.getTopY();

		if (bodyProperties != null) {
			Placement.Side verticalAlighn = bodyProperties.getPlacement();
			if (verticalAlighn != null) {
				switch (verticalAlighn) {
				// These cases replace the top offset rather than add to it. A box height of 100
				// with text height 30 gives offsetY 70 for BOTTOM and 35 for CENTER; text taller
				// than the box gives a negative offset.
				case BOTTOM: {
					float height = layout.getBoxHeight();
					offsetY = (boundingBox.getHeight() - height);
					break;
				}

				case CENTER: {
					float height = layout.getBoxHeight();
					offsetY = ((boundingBox.getHeight() - height) / 2.0);
					break;
				}

				case TOP:
				default:
					break;
				}
			}
		}

		g2.translate(offsetX, offsetY);

		try {

			layout.paint(g2);

		} catch (Exception ex) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Unexpected error in TextBody.draw()"));
		}

		g2.translate(-offsetX, -offsetY);
	}

	/**
	 * Each paragraph gets one layoutNext call and only a left LayoutBlock is kept. Layout and draw
	 * errors go to rethrowIfDev, and if that returns the loop continues with the next paragraph.
	 */
	public void createLayout(Rectangle2D boundingBox) throws OfficeException {
		if (laidOut) {
			return;
		}

		// Lay out at the origin
		Rectangle2D.Double aligned = new Rectangle2D.Double(0.0, 0.0, boundingBox.getWidth(), boundingBox.getHeight());

		layout = new TextBodyContent(aligned);

		List<? extends ParagraphNode> paragraphs = buildParagraphs();
		for (ParagraphNode pnode : paragraphs) {
			Flowable para = pnode.createRenderer();
			try {
				Either<? extends LayoutBlock, LayoutElement> flow = para.layoutNext(layout);
				if (flow.left() != null)
					layout.addLine(flow.left());

			} catch (LayoutException error) {
				LicenseValidator.rethrowIfDev(new RuntimeException(error));
			} catch (DrawException dwError) {
				LicenseValidator.rethrowIfDev(new RuntimeException(dwError));
			}

		}

		// The box sits one unit in from the top-left, and draw uses this as its offset for TOP,
		// default or missing placement.
		layout.setTop(1);
		layout.setLeft(1);

		laidOut = true;
	}

	/**
	 * levelMap keeps the scheme last seen at each indent level and autoStartMap the number it
	 * reached. A paragraph continues the count only if its level already holds the same scheme;
	 * otherwise it starts at 1. Returning to a shallower level forgets all deeper levels, so with
	 * one scheme the levels 0, 1, 1, 0, 1 are numbered 1, 1, 2, 2, 1.
	 */
	public List<? extends ParagraphNode> buildParagraphs() {

		List<ParagraphNode> nodes = new ArrayList<ParagraphNode>();

		Map<Integer, String> levelMap = new HashMap<Integer, String>();
		Map<Integer, Integer> autoStartMap = new HashMap<Integer, Integer>();
		int lastLevel = 0;

		// Loop through ContentEntry levels to get indentation level
		List<? extends ContentEntry> contentEntryList = textBody.getEntries();
		for (ContentEntry entry : contentEntryList) {
			// Item-less paragraphs get -1 and bypass level tracking, so they neither reset nor
			// advance any count.
			if (entry.getItems().isEmpty()) {
				ParagraphNode paragraph = new ParagraphLayout(entry, fontNameSource, colorMap, this, -1);
				nodes.add(paragraph);
				continue;
			}

			int level = 0;
			String name = null;

			ParagraphProperties2 props = entry.getParagraph();
			if (props != null) {
				level = props.getIndent();

				// Track the auto-number scheme per level so that consecutive
				// bullets of one scheme are numbered 1 to n
				ValueLookup sym = props.getLookup();
				if (sym instanceof AutonumberBullet) {
					name = ((AutonumberBullet) sym).getScheme();
				}
			}

			Integer ilevel = new Integer(level);

			int startIndex = 1;

			String prevScheme = levelMap.get(ilevel);
			// A paragraph with no auto-number scheme stores null for its level, so the next
			// numbered paragraph at that level restarts at 1.
			if ((prevScheme != null) && (prevScheme.equals(name))) {
				Integer prevStartIndex = autoStartMap.get(ilevel);
				if (prevStartIndex != null) {
					startIndex = prevStartIndex.intValue() + 1;
				}

				autoStartMap.put(ilevel, new Integer(startIndex));

			} else {
				levelMap.put(ilevel, name);
				autoStartMap.put(ilevel, new Integer(startIndex));
			}

			// Remove all reset entries from track map, to get rid of anything
			// after the current indentation level
			for (int i = level + 1; i <= lastLevel; i++) {
				Integer droppedLevel = new Integer(i);
				levelMap.remove(droppedLevel);
				autoStartMap.remove(droppedLevel);
			}

			lastLevel = level;

			ParagraphNode paragraph = new ParagraphLayout(entry, fontNameSource, colorMap, this, startIndex);
			nodes.add(paragraph);
		}

		return nodes;
	}

	public Presentation getDocumentContext() {
		return documentContext;
	}

	/**
	 * Returns the one content box, or an empty list when layout throws and rethrowIfDev returns.
	 */
	public List<LayoutBox> getBoxes(Rectangle2D boundingBox) {
		try {
			createLayout(boundingBox);
			return Collections.singletonList((LayoutBox) layout);
		} catch (OfficeException error) {
			LicenseValidator.rethrowIfDev(new RuntimeException(error));
		}
		return Collections.emptyList();
	}

	private class TextBodyContent extends LayoutBox {

		private float totalHeight = 0F;
		private float maxWidth = 0F;

		private List<LayoutBlock> lines = new ArrayList<LayoutBlock>();

		public TextBodyContent(Rectangle2D rect) {
			super(0F, 0F, 0F, 0F, Float.MAX_VALUE, (float) rect.getWidth(), null);
		}

		@Override
		public boolean hasNoContent() {
			return lines.isEmpty();
		}

		/**
		 * Summing heights here gives getBoxHeight the total that draw uses for bottom and center
		 * placement.
		 */
		public void addLine(LayoutBlock line) {
			lines.add(line);
			totalHeight += line.getBoxHeight();
			maxWidth = Math.max(maxWidth, line.getBoxWidth());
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
