/*
 * Builds a table's list of grid columns, either from a WordprocessingML grid element or from an
 * HWPF Table. The first reads each declared column width in twips. The second merges the left
 * edges of every cell in every row into one list without duplicates and stores each edge as a
 * column value. getColumns returns the list itself, so any change made through it changes the
 * grid.
 */
package com.solvalio.bb.table.model;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.poi.util.Units;

import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.TwipsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class TableGrid {
	private List<GridColumn> columns = new ArrayList<GridColumn>();
	
	/**
	 * A null grid leaves the list empty, and a column without w gets 0; parseLength yields EMUs,
	 * which become twips when divided by EMU_PER_DXA.
	 */
	public TableGrid(CTTblGrid ctTblGrid) {
		if (ctTblGrid != null) {
			for (CTTblGridCol col : ctTblGrid.getGridColList()) {
				if (col.isSetW())
					columns.add(new GridColumn((int) (POIXMLUnits.parseLength(col.xgetW()) / Units.EMU_PER_DXA)));
				else
					columns.add(new GridColumn(0));
			}
		}
	}
	
	public TableGrid(Table table) {
		
		// column offsets gathered from the left edges of the cells of all rows
		List<Integer> offsets = new LinkedList<Integer>();
		for (int i = 0; i < table.numRows(); i++) {
			TableRow row = table.getRow(i);
			
			// One cursor per row carries on from cell to cell, so a row is merged in a single
			// forward pass and the list stays ascending only while that row's edges rise.
			ListIterator<Integer> offsetIter = offsets.listIterator();
			
			for (int j = 0; j < row.numCells(); j++) {
				TableCell cell = row.getCell(j);
				
				int currentOffset = cell.getLeftEdge();
				
				if (offsetIter.hasNext()) {
				
					// Example: with the list [0, 1440] and edges 0, 720, 1440, the edge 0 matches
					// and stops; 720 meets 1440, steps back and is inserted, giving [0, 720,
					// 1440]; 1440 then matches the next element.
					while (offsetIter.hasNext()) {
						Integer offset = offsetIter.next();
						
						// Skip smaller offsets, adding after the last one; insert before the first
						// larger one; an equal one is already present.
						if (currentOffset > offset) {
							if (!offsetIter.hasNext())
								offsetIter.add(currentOffset);
							continue;
						} else if (currentOffset < offset) {
							offsetIter.previous();
							offsetIter.add(currentOffset);
						}
						
						break;
					}
				} else {
					offsetIter.add(currentOffset);
				}
			}
		}
			
		for (Integer offset : offsets) {
			columns.add(new GridColumn(offset));
		}
	}
	
	public List<GridColumn> getColumns() {
		return columns;
	}
	
	public static class GridColumn {
		private TwipsMeasure width;
		
		public GridColumn(int widthVal) {
			width = new TwipsMeasure(widthVal);
		}
		
		public Measure getWidth() {
			return width;
		}
	}
}
