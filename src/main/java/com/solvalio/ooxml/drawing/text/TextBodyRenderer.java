package com.solvalio.ooxml.drawing.text;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.LayoutException;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.sheet.Workbook;
import com.solvalio.office.OfficeException;
import org.docx4j.dml.CTTextBody;
import org.docx4j.dml.CTTextBodyProperties;
import org.docx4j.dml.CTTextParagraph;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a text body's paragraphs inside the given bounds and draws them in place.
 */
public class TextBodyRenderer {
	private CTTextBody body;
	private Workbook context;
	private LayoutBlock layout;
	private TextBodyProperties bodyProps;

	/** Layout box which can host children and be positioned 
	 */
	private class LayoutBlock extends LayoutBox {
		private float height = 0;
		private float maxLineWidth = 0; 
		private List<com.solvalio.ib.layout4.LayoutBlock> lines = new ArrayList<com.solvalio.ib.layout4.LayoutBlock>();

		public LayoutBlock(Rectangle2D rect) {
			// Width comes from the bounds; the Float.MAX_VALUE limit keeps height from stopping
			// layout.
			super(0, 0, 0, 0, Float.MAX_VALUE, (float) rect.getWidth(), null);
			
		}

		@Override
		public boolean hasNoContent() {
			return lines.isEmpty();
		}

		public void addLine(com.solvalio.ib.layout4.LayoutBlock line4) {
			lines.add(line4);
			// The line's getBoxHeight is its height here, summed into the block height, and
			// getBoxWidth its width.
			height += line4.getBoxHeight();
			maxLineWidth = Math.max(maxLineWidth, line4.getBoxWidth());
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

		// TODO - Refactor - the library makes this return the bottom of the last line - We need the height so we're returning something weird here, should tweak the library call
		@Override
		public float getBoxHeight() {
			return height;
		}
	}

	public TextBodyRenderer(CTTextBody textBody, Workbook workbook) {
		this.body = textBody;
		this.context = workbook;

		CTTextBodyProperties props = body.getBodyPr();
		if (props != null) 
			bodyProps = new TextBodyProperties(props);
		
	}

	public void render(Graphics2D g, Rectangle2D bounds) {
		try {
			layoutText(bounds);
		} catch (OfficeException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Could not create Text Body Layout"));
		}
		double xOffset = layout.getLeft();
		// Layout must have run first; if layoutText failed, layout may be incomplete.
		double yOffset = layout.getTopY();
		// TODO : If the body props are questionable, 
		//        then the text is top anchored
		if (bodyProps != null && bodyProps.isCenterAnchored()) {
			float height = layout.getBoxHeight();
			// Centring only applies when the text fits; taller text stays at the top offset.
			if (height < bounds.getHeight()) 
				yOffset = (bounds.getHeight() - height) / 2;
		}
	
		// The translation is undone after drawing so the caller's transform is unchanged.
		g.translate(xOffset, yOffset);
		try {
			layout.paint(g);
		} catch (Exception e) {
			// Hand an unknown error in text layout to the error handler, handling of this should be refactored properly
			LicenseValidator.rethrowIfDev(new RuntimeException("Unexpected error in TextBody.draw()"));
		}
		g.translate(-xOffset, -yOffset);
	}

	//XXX code smell - business rule duplication - we compute offsets for the center case twice for rendering, not really complaining it makes the code fuzzy
	public void layoutText(Rectangle2D rect) throws OfficeException {
		// Layout works at the origin; placement happens in render.
		Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight());
		layout = new LayoutBlock(bounds);
		List<? extends ParagraphNode> paras = buildParagraphs();
		for (ParagraphNode paragraphNode : paras) {
			Flowable flowable = paragraphNode.createRenderer();
			Either either;
			try {
				// Only the first line layout per paragraph is taken; any remainder of a paragraph
				// is not added.
				either = flowable.layoutNext(layout);
				if (either.left() != null)
					layout.addLine((com.solvalio.ib.layout4.LayoutBlock) either.left());
			} catch (LayoutException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			} catch (DrawException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
		}
		layout.setTop(1);
		layout.setLeft(1);
	}

	private List<? extends ParagraphNode> buildParagraphs() {
		List<ParagraphNode> paras = new ArrayList<ParagraphNode>();

		List<CTTextParagraph> parsedParas = body.getP();
		for (CTTextParagraph ctTextParagraph : parsedParas) {
			paras.add(new TextParagraph(ctTextParagraph, context));
		}
		return paras;
	}

}
