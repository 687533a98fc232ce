/*
 * Builds one page of a worksheet. A TableRow over the given row and column range is laid out into
 * target, and the resulting table is visited by the PageContentBuilder so the builder collects its
 * section layouts. Drawing anchors in the same range are gathered as decorations. paint draws the
 * table, then the grid's sections, then the decorations, while getItems and isContinued report on
 * what was collected.
 */
package com.solvalio.paging.tiling;

import com.solvalio.kb.model.TableRow;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ooxml.drawing3.DrawingSource;
import com.solvalio.ooxml.drawing3.Renderable;
import com.solvalio.office.OfficeException;
import com.solvalio.paging.PageBlock;
import com.solvalio.pdf.PDFException;
import com.solvalio.sheet.Worksheet;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.List;

public class SheetPageBlock implements PageBlock {
	private LayoutBlock table;
	private PageContentBuilder grid;
	private List<Renderable> decorations;
	private float offsetX = 0, offsetY = 0;
	
	public SheetPageBlock(Worksheet source, int rowBegin, int rowEnd, int colBegin, int colEnd, LayoutBox target, PageContentBuilder grid) throws PDFException, OfficeException {
		TableRow tableRow = new TableRow(source,rowBegin,rowEnd,colBegin,colEnd);
		Flowable r = tableRow.createRenderer();
		try {
			Either res = r.layoutNext(target);
			// When layout yields nothing, table and grid stay null; the methods below allow for
			// that.
			if (res.left() == null) {
				LicenseValidator.rethrowIfDev(new RuntimeException("unexpected problem creating table layout"));
			} else {
				table = (LayoutBlock) res.left();
				table.setTop(0);
				this.grid = grid;
				// asLayout returns the builder itself. Visiting the table reaches its
				// visitParagraph for layout4 paragraphs, which hands each one to drawAll, so this
				// must run before grid.paint.
				table.accept(grid.asLayout());
			}
		} catch (OfficeException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("unexpected problem creating table layout: " + e.getMessage(), e));
		}
		
		DrawingSource d = source.getDrawingStyle();
		if (d != null) {
			decorations = d.getAnchors(rowBegin, rowEnd, colBegin, colEnd, source);
		}
	}

	@Override
	public void paint(Graphics2D g) {
		if (table == null) return;
		
		AffineTransform originalTransform = g.getTransform();
		
		// grid.paint runs in this same translated frame, because nothing resets the transform
		// before it.
		g.translate(table.getLeft(), table.getTopY());
		try {
			table.paint(g);
			grid.paint(g);
			if (decorations != null) {
				for (Renderable decoration : decorations) {
					// Each decoration starts again from the caller's transform rather than the
					// table frame, and is then moved by its getWidth and getHeight values.
					g.setTransform(originalTransform);
					g.translate(decoration.getWidth(), decoration.getHeight());
					decoration.paint(g);
				}
			}
		} catch (OfficeException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
		g.setTransform(originalTransform);
	}

	@Override
	public void setOffsetX(float offset) {
		// The offsets are only stored here; paint does not read them.
		this.offsetX = offset;
	}

	@Override
	public void setOffsetY(float offset) {
		this.offsetY = offset;
	}

	@Override
	public float getOffsetY() {
		return offsetY;
	}

	@Override
	public float getOffsetX() {
		return offsetX;
	}

	@Override
	public List<LayoutBox> getItems() {
		if (grid == null) return Collections.emptyList();
		return grid.getPageBlocks();
	}

	@Override
	public float getContentWidth() {
		if (table == null) return 0;
		return table.getWidth();
	}

	@Override
	public boolean isContinued() {
		// True only when nothing was produced: no grid sections, no table or an empty one, and no
		// decorations.
		if ((grid == null || grid.isEmpty()) && (table == null || !table.isNotEmpty())) {
			if (decorations == null || decorations.isEmpty()) return true;
		}
		return false;
	}

}
