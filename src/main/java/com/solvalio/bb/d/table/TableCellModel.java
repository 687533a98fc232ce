/*
 * Adapts one cell of a Word binary table, as read by Apache POI, to the layout CellStyle
 * interface. The constructor turns the cell's paragraphs into layout children and collapses each
 * nested table into one TableElement. The getters read width, padding, merge flags, borders,
 * alignment and shading from the cell and its descriptor on every call. The span passed in is
 * stored as given and is not derived from the cell.
 */
package com.solvalio.bb.d.table;

import com.solvalio.bb.d.style.WordParagraph;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.CellStyle;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.font2.Alignment;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TableCellModel implements CellStyle {
	/**
	 * Layout children in cell order, filled once by the constructor and returned directly by
	 * getChildren.
	 */
	private List<ParagraphNode> paragraphs = new ArrayList<ParagraphNode>();
	private TableCell cell;
	private int span;
	
	public TableCellModel(TableCell cell, int nestLevel, WordDocument2 document, int tableSpan) throws OfficeException {
		this.cell = cell;
		this.span = tableSpan;
		
		int paragraphCount = cell.numParagraphs();
		for (int i = 0; i < paragraphCount; i++) {
			Paragraph p = cell.getParagraph(i);
			// A paragraph counts as nested only when it is in a table at a level other than this
			// cell's, so paragraphs at the cell's own level stay ordinary children.
			if (p.isInTable() && p.getTableLevel() != nestLevel) {
				// a nested table is expected to be deeper than the current level
				assert(p.getTableLevel() > nestLevel);
				Table table = cell.getTable(p);
				// The nested table's depth is read from its last paragraph and handed to
				// TableElement.
				Paragraph last = table.getParagraph(table.numParagraphs()-1);
				paragraphs.add(new TableElement(table, document, last.getTableLevel()));
				// Skips the nested table's remaining paragraphs, which relies on p being its first
				// paragraph; with a 4-paragraph table found at i = 2, i becomes 5 and the loop
				// resumes at 6.
				i += table.numParagraphs() - 1;
			} else {
				// The cell itself is passed as the paragraph's style parent.
				paragraphs.add(new WordParagraph(p, document, this));
			}
		}
	}
	
	@Override
	public List<? extends ParagraphNode> getChildren() {
		return paragraphs;
	}

	@Override
	public float getCellWidth() {
		// Divides the stored value by 20, so a width of 2880 gives 144.0; the padding getters
		// below use the same scale.
		return cell.getWidth() / 20.0f;
	}

	@Override
	public float getTopPadding() {
		return cell.getDescriptor().getWCellPaddingTop() / 20.0f;
	}

	@Override
	public float getBottomPadding() {
		return cell.getDescriptor().getWCellPaddingBottom() / 20.0f;
	}

	@Override
	public float getLeftPadding() {
		return cell.getDescriptor().getWCellPaddingLeft() / 20.0f;
	}

	@Override
	public float getRightPadding() {
		return cell.getDescriptor().getWCellPaddingRight() / 20.0f;
	}

	@Override
	public int getSpan() {
		return span;
	}

	@Override
	public boolean isMerged() {
		// True only for the continuation cells of a vertical merge; the first cell reports false
		// here and true from isMergeStart.
		return cell.isVerticallyMerged() && !cell.isFirstVerticallyMerged();
	}

	public boolean isMergeStart() {
		return cell.isFirstVerticallyMerged();
	}

	@Override
	public BorderStyle getDiagonalBorder() {
		return null;
	}

	@Override
	public BorderStyle getAntiDiagonalBorder() {
		return null;
	}

	@Override
	public BorderStyle getCellTopBorder() {
		BorderCode brc = cell.getBrcLeft();
		// A missing or empty border code yields null instead of an adapter, and the other three
		// border getters follow the same rule.
		if (brc != null && !brc.isEmpty()) {
			return new TableElement.BorderAdapter(brc);
		}
		return null;
	}

	@Override
	public BorderStyle getCellBottomBorder() {
		BorderCode brc = cell.getBrcRight();
		if (brc != null && !brc.isEmpty()) {
			return new TableElement.BorderAdapter(brc);
		}
		return null;
	}

	@Override
	public BorderStyle getCellLeftBorder() {
		BorderCode brc = cell.getBrcTop();
		if (brc != null && !brc.isEmpty()) {
			return new TableElement.BorderAdapter(brc);
		}
		return null;
	}

	@Override
	public BorderStyle getCellRightBorder() {
		BorderCode brc = cell.getBrcBottom();
		if (brc != null && !brc.isEmpty()) {
			return new TableElement.BorderAdapter(brc);
		}
		return null;
	}
	
	@Override
	public Alignment.VerticalAlignment getVerticalAlignment() {
		// Codes 1 and 2 give centre and bottom; 0 and any other value fall through to top.
		switch(cell.getVertAlign()) {
		case 1:
			return Alignment.VerticalAlignment.CENTER;
		case 2: 
			return Alignment.VerticalAlignment.BOTTOM;
		}
		return Alignment.VerticalAlignment.TOP;
	}

	@Override
	public int getTextDirection() {
		if (cell.isVertical()) {
			// Returns 0 for vertical backward text, 1 for other vertical text, and -1 when the
			// cell is not vertical.
			return cell.isBackward() ? 0 : 1;
		}
		return -1;
	}

	@Override
	public Color getBackgroundColor() {
		Shading shading = Shading.of(cell.getDescriptor().getShd());
		// A null or empty shading descriptor means no background colour.
		if (shading == null) {
			return null;
		}
		 
		// Pattern 0 takes the background colour and pattern 1 the foreground colour, either of
		// which is still null when toColor meets the automatic marker.
		if (shading.getPattern() == 0) { 
			return shading.getBackground();
		} else if (shading.getPattern() == 1) {
			return shading.getForeground();
		}
		
		Color back = shading.getBackground();
		Color fore = shading.getForeground();
		// With equal non-null colours that colour is returned, except plain white, which gives no
		// fill.
		if (back != null && back.equals(fore)) {
			if (back.equals(Color.white)) {
				return null;
			}
			return back;
		}
		// Otherwise a grey is built from the pattern's foreground share: pattern 4 has share 0.20,
		// giving 0.8 and (204, 204, 204), while an unlisted pattern gives 0.5 and 127 after
		// truncation.
		double percent = 1.0 - shading.getPercent();
		return new Color((int)(255.0*percent), 
				(int)(255.0*percent), 
				(int)(255.0*percent));
	}

	@Override
	public boolean isRotated() {
		return false;
	}

	@Override
	public boolean isWrapped() {
		// The cell's no-wrap flag.
		return cell.getDescriptor().isFNoWrap();
	}

	/**
	 * The cell shading of a Word binary table: pattern code, the two colours and the share of the
	 * foreground colour that the pattern gives.
	 */
	private static final class Shading {
		// Foreground share of the solid percentage patterns 2 to 13 (5% to 90%).
		private static final double[] PERCENTS = { 0, 1, 0.05, 0.10, 0.20, 0.25, 0.30, 0.40, 0.50,
				0.60, 0.70, 0.75, 0.80, 0.90 };
		private final ShadingDescriptor shd;

		private Shading(ShadingDescriptor shd) {
			this.shd = shd;
		}

		static Shading of(ShadingDescriptor shd) {
			// Returning null for an empty descriptor lets getBackgroundColor test for no shading
			// with one check.
			return shd == null || shd.isEmpty() ? null : new Shading(shd);
		}

		int getPattern() {
			return shd.getIpat();
		}

		Color getBackground() {
			return toColor(shd.getCvBack());
		}

		Color getForeground() {
			return toColor(shd.getCvFore());
		}

		double getPercent() {
			int ipat = shd.getIpat();
			// The range check keeps unlisted pattern codes, negative ones included, out of the
			// array.
			if (ipat >= 0 && ipat < PERCENTS.length)
				return PERCENTS[ipat];
			// Hatch and other drawn patterns cover about half of the cell.
			return 0.5;
		}

		// COLORREF is 0x00BBGGRR; the high byte 0xFF marks the automatic colour (none).
		private static Color toColor(org.apache.poi.hwpf.model.Colorref ref) {
			if (ref == null)
				return null;
			int v = ref.getValue();
			if ((v & 0xFF000000) == 0xFF000000)
				return null;
			// For example 0x000080FF gives red 255, green 128 and blue 0.
			return new Color(v & 0xFF, (v >> 8) & 0xFF, (v >> 16) & 0xFF);
		}
	}
}
