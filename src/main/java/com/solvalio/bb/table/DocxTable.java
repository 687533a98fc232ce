/*
 * Builds the layout model of one WordprocessingML table from its XML. The constructor resolves
 * which table style applies, gathers the rows, including rows nested in row-level content
 * controls, and reads the column grid. Direct table properties and the chosen style are combined
 * in one FallbackTableStyle. That resolver is handed to every row and, through the rows, to every
 * cell, so all style lookups share one source. The getters answer layout queries from the
 * resolver, the grid and the row list, and return fixed defaults where the resolver gives null.
 * createRenderer picks a flow depending on whether the resolver reports a floating position.
 */
package com.solvalio.bb.table;

import com.solvalio.bb.layout.BlockStyle;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.measure.AutoWidth;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.bb.table.model.CellFactory;
import com.solvalio.bb.table.model.EmptyTableProperties;
import com.solvalio.bb.table.model.FallbackTableStyle;
import com.solvalio.bb.table.model.TableGrid;
import com.solvalio.bb.table.model.TableProperties2;
import com.solvalio.bb.table.model.TableStyleProperties;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.FallbackFlow;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout3.FlowDelegate;
import com.solvalio.ib.layout4.ParagraphPropsAdapter;
import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import com.solvalio.word.styles.StyleSheet2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class DocxTable implements BlockStyle {
	private TableGrid grid;
	private List<TableRow2> rows = new ArrayList<>();
	/**
	 * Combines this table's direct properties with its table style; every getter below and every
	 * row and cell built here read through it.
	 */
	private FallbackTableStyle resolver;
	private CellFactory tableStyle;
	private List<NamedMarker> frontItems = new ArrayList<NamedMarker>();
	private List<NamedMarker> backItems = new ArrayList<NamedMarker>();
	private DocumentContext container;

	public DocxTable(CTTbl table, DocumentContext container) throws OfficeException {
		
		CTTblPr pr = table.getTblPr();
		
		// Used when the table has no tblPr, so the resolver always gets a non-null property
		// source.
		TableStyleProperties tableProperties = EmptyTableProperties.EMPTY;
		
		StyleSheet2 style = container.getStyleDefinitions();
		// The default table style stays in effect unless a named style is set and found in the
		// style sheet.
		tableStyle  = style.getDefaultTableStyle();
		
		if (pr != null) {
			tableProperties = new TableProperties2(pr);
			if (pr.isSetTblStyle()) {
				String name = pr.getTblStyle().getVal();
				Map<String, ? extends CellFactory> tableStyles = style.getTableStyles();
				// An unknown style name is ignored and leaves the default style in place, rather
				// than putting null into the resolver.
				if (tableStyles.containsKey(name)) 
					tableStyle = tableStyles.get(name);
				
			}
		}
		resolver = new FallbackTableStyle(tableProperties, tableStyle);

		List<CTRow> docRows = new ArrayList<>();
		
		// Rows wrapped in content controls are added in document order
		XmlCursor cursor = table.newCursor();
		// Walks only the direct children of the table element; children that are neither rows nor
		// row content controls are skipped.
		if (cursor.toFirstChild()) {
			do {
				XmlObject obj = cursor.getObject();
				if (obj instanceof CTRow) {
					docRows.add((CTRow)obj);
				} else if (obj instanceof CTSdtRow) {
					CTSdtRow row = (CTSdtRow)obj;
					// The wrapped rows are inserted where the control sits. For example, a plain
					// row, then a control holding 2 rows, then a plain row gives 4 rows indexed 0
					// to 3.
					for (CTRow trow : row.getSdtContent().getTrList()) {
						docRows.add(trow);
					}
				}
			} while (cursor.toNextSibling());
		}

		// Each row gets its zero-based index and the total row count. Cells pass these on to the
		// style when they build their conditional format, so the count must cover the unwrapped
		// rows.
		int i=0;
		for(CTRow row : docRows) 
			rows.add(new TableRow2(container, row, style, resolver, i++, docRows.size()));
		
		// The grid is read separately from the rows; getColumnWidths depends on it.
		grid = new TableGrid(table.getTblGrid());
		
		// Assigned only after every row has been built; if a row or cell throws OfficeException,
		// the constructor does not complete.
		this.container = container;
	}
	

	@Override
	public List<? extends LineSpacingStyle> getRows()
	{
		return rows;
	}
	
	@Override
	public BorderStyle getOuterLeftBorder() {
		return resolver.getTableTopBorder();
	}

	@Override
	public BorderStyle getOuterRightBorder() {
		return resolver.getTableLeftBorder();
	}

	@Override
	public BorderStyle getOuterTopBorder() {
		return resolver.getTableRightBorder();
	}

	@Override
	public BorderStyle getOuterBottomBorder() {
		return resolver.getTableBottomBorder();
	}

	@Override
	public BorderStyle getInsideHorizontalBorder() {
		return resolver.getInsideHorizontalBorder();
	}

	@Override
	public BorderStyle getInsideVerticalBorder() {
		return resolver.getInsideVerticalBorder();
	}
	
	@Override
	public Flowable createRenderer() {
		Flowable flow = null;
		
		if (isFloating()) {
			// A floating table wraps the column flow in a FallbackFlow, with a
			// ParagraphPropsAdapter built from the frame metrics and zero offsets.
			flow = new FallbackFlow(this, new ColumnFlow(this), new ParagraphPropsAdapter(getFrameMetrics(), 0f, 0f));
		} else {
			flow = new FlowDelegate(new ColumnFlow(this));
		}
		
		return flow;
	}


	@Override
	public List<Float> getColumnWidths() {
		// Gives one entry per grid column, in grid order and converted to points; an empty grid
		// gives an empty list.
		List<Float> widths = new ArrayList<Float>();
		for (TableGrid.GridColumn col : grid.getColumns()) {
			widths.add(col.getWidth().getPointsFloat());
		}
		return widths;
	}

	@Override
	public TableWidth getTableWidth() {
		TableWidth width = resolver.getWidth();
		// A table with no width in its properties or style is treated as auto width, with a new
		// instance on each call.
		if (width == null) return new AutoWidth();
		return width;
	}

	@Override
	public boolean isFixedLayout() {
		Boolean leftAligned = resolver.isLeftAligned();
		if (leftAligned == null) return false;
		return leftAligned;
	}

	@Override
	public void replaceLines(List<NamedMarker> items) {
		// Appends to the list. Repeated calls accumulate and duplicates are kept.
		backItems.addAll(items);
	}

	@Override
	public void addLines(List<NamedMarker> items) {
		frontItems.addAll(items);
	}


	@Override
	public boolean isLeftAligned() {
		Boolean fixedLayout = resolver.isFixedLayout();
		// With no value set, the result is true.
		if (fixedLayout == null) return true;
		if (!fixedLayout) return false;
		return true;
	}

	@Override
	public boolean isRightAligned() {
		Boolean rightAligned = resolver.isRightAligned();
		if (rightAligned != null)
			if (rightAligned) return true;
		
		return false;
	}

	@Override
	public float getIndent() {
		// An indent that is not set counts as 0 points.
		Float ind = resolver.getTableIndentInPoints();
		if (ind == null) return 0f;
		return ind;
	}

	@Override
	public boolean isFloating() {
		// Frame metrics present is the only condition for a floating table.
		if (resolver.getFloatingPosition() != null)
			return true;
		return false;
	}


	@Override
	public FrameMetrics getFrameMetrics() {
		return resolver.getFloatingPosition();
	}


	@Override
	public boolean isRightToLeft() {
		// With no value set, the result is false.
		Boolean bidiVisual = resolver.isBidiVisual();
		if (bidiVisual != null) return bidiVisual;
		return false;
	}


	@Override
	public boolean isItalic() {
		return false;
	}


	@Override
	public boolean isUnderlined() {
		return false;
	}


	@Override
	public DocumentContext getDocumentContext() {
		return container;
	}


}
