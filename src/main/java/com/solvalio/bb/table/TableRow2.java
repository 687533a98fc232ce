/*
 * Builds one table row for layout. The constructor walks the row's XML children and collects
 * cells, including cells inside cell-level content controls. It creates a TableCell2 for each cell
 * with its row and column position, then reads the row properties. The row-level getters use the
 * row's trPr, and isAuto also falls back to the table style, with a fixed default when nothing is
 * set.
 */
package com.solvalio.bb.table;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.layout.CellStyle;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.table.model.FallbackTableStyle;
import com.solvalio.bb.table.model.RowProperties;
import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtCell;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import com.solvalio.word.styles.StyleSheet2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class TableRow2 implements LineSpacingStyle
{
	private List<TableCell2> cells = new ArrayList<TableCell2>();
	private RowProperties rowProps;
	private FallbackTableStyle tableResolver;
	
	public TableRow2(DocumentContext document, CTRow r, StyleSheet2 style, FallbackTableStyle resolver, int currentRow, int totalRows) throws OfficeException
	{
		List<CTTc> docCells = new ArrayList<>();
		// Cells inside content controls, mapped to their enclosing control
		Map<CTTc, CTSdtCell> escapedCells = new HashMap<>();
		
		XmlCursor cursor = r.newCursor();
		if (cursor.toFirstChild()) {
			do {
				XmlObject obj = cursor.getObject();
				if (obj instanceof CTTc) {
					docCells.add((CTTc)obj);
				} else if (obj instanceof CTSdtCell) {
					CTSdtCell row = (CTSdtCell)obj;
					for (CTTc tc : row.getSdtContent().getTcList()) {
						escapedCells.put(tc, row);
						docCells.add(tc);
					}
				}
			} while (cursor.toNextSibling());
		}
		
		// Counts cells after unwrapping the controls. The column index is the cell's position, not
		// its grid column, so a cell spanning 2 grid columns still counts once.
		int totalCells = docCells.size();
		
		int i=0;
		for(CTTc tc : docCells) {
			cells.add(new TableCell2(document, tc, style, resolver, currentRow, totalRows, i++, totalCells, escapedCells.get(tc)));
		}
		
		CTTrPr pr = r.getTrPr();
		// A row without trPr gets an empty instance, so rowProps is always set.
		if (pr == null) pr = CTTrPr.Factory.newInstance();
		this.rowProps = new RowProperties(pr);
		tableResolver = resolver;
	}

	
	@Override
	public List<? extends CellStyle> getChildren() {
		return cells;
	}

	@Override
	public LineRule getRule() {
		
		LineRule rule = rowProps.getRowHeightRule();
		// A row with no height rule is treated as AUTO.
		if (rule == null) return LineRule.AUTO;
		
		return rule;
	}




	@Override
	public float getLineValue() {
		
		Measure val = rowProps.getRowHeight();
		
		// A missing height gives 0 points.
		if (val == null) return 0f;
		
		return val.getPointsFloat();
	}




	@Override
	public boolean isAuto() {
		
		Boolean cantSplit = rowProps.getCantSplit();
		// The row's own setting comes first, then the table style's fallback, then false.
		if (cantSplit == null) 
			cantSplit = tableResolver.getFallback().getCantSplit();
		
		if (cantSplit == null) cantSplit = false;
		
		return cantSplit;
	}


	@Override
	public int getLevel() {
		
		int gridBefore = rowProps.getGridBefore();
		
		return gridBefore;
	}


	@Override
	public boolean isExact() {
		Boolean hidden = rowProps.getHidden();
		if (hidden != null)
			if (hidden) return true;
		
		return false;
	}


	@Override
	public boolean isAtLeast() {
		Boolean header = rowProps.getTableHeader();
		if (header != null) 
			if (header) return true;
		
		return false;
	}

}
