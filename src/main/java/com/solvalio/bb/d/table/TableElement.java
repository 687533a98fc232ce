/*
 * Adapts an HWPF Table to the layout's BlockStyle interface. The constructor builds a ColumnGrid
 * from every row's cell edges, then wraps each row in a TableRowModel that is given that row's
 * per-cell column spans. Border, alignment, indent, bidi and frame queries read the table
 * properties on each call and divide twips by 20 to get points. Border getters either wrap the
 * property's BorderCode in a BorderAdapter or return null. createRenderer chooses a flow through
 * isFloating, so only floating tables get a renderer that also carries the FrameMetrics built from
 * the same properties.
 */
package com.solvalio.bb.d.table;

import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.bb.layout.BlockStyle;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.d.style.BorderCodes;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.measure.AutoWidth;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.shapes.TextLayoutProperties;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableProperties;
import org.apache.poi.hwpf.usermodel.TableRow;
import com.solvalio.ib.border.BorderLine;
import com.solvalio.ib.border.DoubleBorderPainter;
import com.solvalio.ib.border.HorizontalDoubleBorder;
import com.solvalio.ib.border.CellBorderGrid;
import com.solvalio.ib.border.VerticalDoubleBorder;
import com.solvalio.ib.layout3.FallbackFlow;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.FlowDelegate;
import com.solvalio.ib.layout4.ParagraphPropsAdapter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>
 * This class defines the elements of the table that are interesting for layout.
 * 
 */
public class TableElement implements BlockStyle
{
	private Table table;
	/**
	 * Built once in the constructor; it supplies both the per-row spans and getColumnWidths.
	 */
	private ColumnGrid columnGrid;
	private List<TableRowModel> rows = new ArrayList<TableRowModel>();

	/**
	 * columnGrid must exist before the loop because each TableRowModel receives the spans computed
	 * for its row index, so rows line up one-to-one with table.numRows().
	 */
	public TableElement(Table table, WordDocument2 doc, int maxDpi) throws OfficeException
	{
		this.table = table;
		columnGrid = new ColumnGrid(table);
		for (int en = 0; en < table.numRows(); ++en)
		{
			TableRow row = table.getRow(en);
			List<Integer> rowSpans = columnGrid.getRowSpans(en);
			rows.add(new TableRowModel(row, maxDpi, doc, rowSpans));
		}
	}

	@Override
	public Flowable createRenderer()
	{
		// Floating tables are wrapped in a FallbackFlow that also gets the frame position, while
		// inline tables only delegate to a ColumnFlow over this element.
		if (isFloating())
			return new FallbackFlow(this, new ColumnFlow(this),
					new ParagraphPropsAdapter(getFrameMetrics(), 0, 0));
		else
			return new FlowDelegate(new ColumnFlow(this));
	}

	@Override
	public void replaceLines(List<NamedMarker> markers)
	{
		// do nothing
	}

	@Override
	public void addLines(List<NamedMarker> markers)
	{
		// do nothing
	} 

	@Override
	public List<? extends LineSpacingStyle> getRows()
	{
		return rows;
	}

	@Override
	public BorderStyle getOuterLeftBorder()
	{
		// Each outer border getter returns null for a missing or empty code, so callers can treat
		// null as no border.
		BorderCode left = HwpfTableProps.of(table).getBrcLeft();

		if (left == null || left.isEmpty())
			return null;
		else
			return new BorderAdapter(left);
	}

	@Override
	public BorderStyle getOuterRightBorder()
	{
		BorderCode right = HwpfTableProps.of(table).getBrcRight();

		if (right == null || right.isEmpty())
			return null;
		else
			return new BorderAdapter(right);
	}

	@Override
	public BorderStyle getOuterTopBorder()
	{
		BorderCode top = HwpfTableProps.of(table).getBrcTop();

		if (top == null || top.isEmpty())
			return null;
		else
			return new BorderAdapter(top);
	}

	@Override
	public BorderStyle getOuterBottomBorder()
	{
		BorderCode bottom = HwpfTableProps.of(table).getBrcBottom();

		if (bottom == null || bottom.isEmpty())
			return null;
		else
			return new BorderAdapter(bottom);
	}

	@Override
	public BorderStyle getInsideHorizontalBorder()
	{
		BorderCode horizontal = HwpfTableProps.of(table).getBrcHorizontal();

		if (horizontal == null || horizontal.isEmpty())
			return null;
		else
			return new BorderAdapter(horizontal);
	}

	@Override
	public BorderStyle getInsideVerticalBorder()
	{
		BorderCode vertical = HwpfTableProps.of(table).getBrcVertical();

		if (vertical == null)
			return null;
		else
			return new BorderAdapter(vertical);
	}

	@Override
	public java.util.List<Float> getColumnWidths()
	{
		return columnGrid.getColumnWidths();
	}

	@Override
	public TableWidth getTableWidth()
	{
		return new AutoWidth();
	}

	@Override
	public boolean isFixedLayout()
	{
		// fixed layout by default
		return true;
	}

	@Override
	public boolean isLeftAligned()
	{
		// Only justification code 0 counts as left aligned; any other code returns false.
		if (HwpfTableProps.of(table).getJc() != 0)
			return false;
		else
			return true;
	}

	@Override
	public boolean isRightAligned()
	{
		// Justification codes other than 0 and 2 make both this method and isLeftAligned return
		// false.
		if (HwpfTableProps.of(table).getJc() != 2)
			return false;
		else
			return true;
	}

	@Override
	public float getIndent()
	{
		TableProperties props = HwpfTableProps.of(table);

		// With rgdxaCenter[0] = -108 and dxaGapHalf = 108 twips the result is -5.4 + 5.4 = 0
		// points; a null array leaves only the gap term.
		short[] siff = props.getRgdxaCenter();
		int gapiff = props.getDxaGapHalf();

		float iff = 0, gap = 0;

		// values are in twips
		if (siff != null)
			iff = siff[0] / 20.0f;
		gap = gapiff / 20.0f;

		return iff + gap;
	}

	@Override
	public boolean isFloating()
	{
		// Any non-zero pcVert marks the table as floating, and that same test chooses the renderer
		// in createRenderer.
		if (HwpfTableProps.of(table).getPcVert() != 0)
			return true;
		else
			return false;
	}

	@Override
	public FrameMetrics getFrameMetrics()
	{
		return new FrameMetrics() {

			 TableProperties props;
			 {
				 // Properties are fetched once, when the frame is created, and every getter below
				 // reads this same object.
				 props = HwpfTableProps.of(table);
			 }

			// Compared against the low 16 bits of dxaAbs in getHorizontalPosition; any value not
			// listed falls back to Left.
			private static final int HORZ_LEFT = 0x0000;
			private static final int HORZ_CENTER = 0xFFFC;
			private static final int HORZ_RIGHT = 0xFFF8;
			private static final int HORZ_INSIDE = 0xFFF4;
			private static final int HORZ_OUTSIDE = 0xFFF0;

			// Matched against dyaAbs in getVerticalPosition; VERT_MARGIN appears in no case, so a
			// zero code falls through to the Top default.
			private static final int VERT_MARGIN = 0x0000;
			private static final int VERT_TOP = 0xFFFC;
			private static final int VERT_CENTER = 0xFFF8;
			private static final int VERT_BOTTOM = 0xFFF4;
			private static final int VERT_INSIDE = 0xFFF0;
			private static final int VERT_OUTSIDE = 0xFFEC;

			@Override
			public float getDistanceBottom()
			{
				// Each of the four distances is twips divided by 20, so 180 twips gives 9 points.
				return props.getDyaFromTextBottom() / 20.0f;
			}

			@Override
			public float getDistanceLeft()
			{
				return props.getDxaFromText() / 20f;
			}

			@Override
			public float getDistanceRight()
			{
				return props.getDxaFromTextRight() / 20f;
			}

			@Override
			public float getDistanceTop()
			{
				return props.getDyaFromText() / 20f;
			}

			@Override
			public float getPositionX()
			{
				// Subtracts one before converting, so a dxaAbs of 1441 gives (1441 - 1) / 20 = 72
				// points.
				return (props.getDxaAbs() - 1) / 20f;
			}

			@Override
			public TextLayoutProperties.HorizontalPosition getHorizontalPosition()
			{
				int code = props.getDxaAbs();

				// Masking keeps the low 16 bits so that a value read as a negative number still
				// matches: -4 & 0xFFFF is 0xFFFC, which selects Center.
				switch (code & 0xFFFF)
				{
				case HORZ_CENTER:
					return TextLayoutProperties.HorizontalPosition.Center;
				case HORZ_LEFT:
					return TextLayoutProperties.HorizontalPosition.Left;
				case HORZ_INSIDE:
					return TextLayoutProperties.HorizontalPosition.Inside;
				case HORZ_OUTSIDE:
					return TextLayoutProperties.HorizontalPosition.Outside;
				case HORZ_RIGHT:
					return TextLayoutProperties.HorizontalPosition.Right;
				}

				return TextLayoutProperties.HorizontalPosition.Left; 
			}

			@Override
			public float getPositionY()
			{
				// Same minus-one convention as getPositionX, applied to the vertical value.
				return (props.getDyaAbs() - 1) / 20.0f;
			}

			@Override
			public TextLayoutProperties.VerticalPosition getVerticalPosition()
			{
				int code = props.getDyaAbs();

				// Masked to 16 bits like getHorizontalPosition; codes that match no case fall back to Top.
				switch (code & 0xFFFF)
				{
				case VERT_BOTTOM:
					return TextLayoutProperties.VerticalPosition.Bottom;
				case VERT_CENTER:
					return TextLayoutProperties.VerticalPosition.Center;
				case VERT_INSIDE:
					return TextLayoutProperties.VerticalPosition.Inside;
				case VERT_OUTSIDE:
					return TextLayoutProperties.VerticalPosition.Outside;
				case VERT_TOP:
					return TextLayoutProperties.VerticalPosition.Top;
				}

				return TextLayoutProperties.VerticalPosition.Top;
			}

			@Override
			public TextLayoutProperties.HorizontalRelativeTo getHorizontalRelativeTo()
			{
				// Values outside 0 to 2 fall back to Character, the same result as 0.
				switch (props.getPcHorz())
				{
				case 0:
					return TextLayoutProperties.HorizontalRelativeTo.Character;
				case 1:
					return TextLayoutProperties.HorizontalRelativeTo.Margin;
				case 2:
					return TextLayoutProperties.HorizontalRelativeTo.Page;
				}

				return TextLayoutProperties.HorizontalRelativeTo.Character;
			}

			@Override
			public TextLayoutProperties.VerticalRelativeTo getVerticalRelativeTo()
			{
				// Values outside 0 to 2 fall back to Margin; createRenderer only builds frame
				// metrics when pcVert is non-zero, so on that path Margin comes only from this
				// fallback.
				switch (props.getPcVert())
				{
				case 0:
					return TextLayoutProperties.VerticalRelativeTo.Margin;
				case 1:
					return TextLayoutProperties.VerticalRelativeTo.Page;
				case 2:
					return TextLayoutProperties.VerticalRelativeTo.Paragraph;
				}

				return TextLayoutProperties.VerticalRelativeTo.Margin;
			}

		};
	}

	@Override
	public boolean isRightToLeft()
	{
		// Any non-zero fBiDi flag means right to left.
		return HwpfTableProps.of(table).getFBiDi() != 0;
	}

	@Override
	public boolean isItalic()
	{
		// not supported
		return false;
	}

	@Override
	public boolean isUnderlined()
	{
		// not supported
		return false;
	}

	@Override
	public DocumentContext getDocumentContext()
	{
		// not supported
		return null;
	}

	/**
	 * Wraps one BorderCode for border painting. Colour, visibility and width come from BorderCodes
	 * helpers, and every factory method passes the same colour, thickness in points and style 1,
	 * along with the caller's geometry.
	 */
	public static class BorderAdapter implements BorderStyle
	{
		private BorderCode borderCode;

		BorderAdapter(BorderCode borderCode)
		{
			this.borderCode = borderCode;
		}

		@Override
		public Color getColor()
		{
			return BorderCodes.getColor(borderCode);
		}

		@Override
		public boolean isVisible()
		{
			return BorderCodes.isNegativeOne(borderCode);
		}

		@Override
		public float getThickness()
		{
			// The width comes back in twips, so 30 twips gives a 1.5 point line and a getSpacing
			// of 0.75.
			return BorderCodes.getTwipWidth(borderCode) / 20.0f;
		}

		@Override
		public boolean isDouble()
		{
			return borderCode.isEmpty();
		}

		@Override
		public float getSpacing()
		{
			return getThickness() / 2;
		}

		@Override
		public int getStyle()
		{
			return 1;
		}

		@Override
		public BorderLine createLine(float top, float staticTop, float left, int spanColumns,
				int style, int mode, CellBorderGrid rowSpan)
		{
			return new BorderLine(getColor(), top, left, getThickness(),
					staticTop, getStyle(), spanColumns, style, mode, rowSpan);
		}

		@Override
		public HorizontalDoubleBorder createHorizontalDoubleBorder(float staticTop, float bottom,
				float left, int spanColumns, int style, int mode, CellBorderGrid rowSpan)
		{
			return new HorizontalDoubleBorder(getColor(), staticTop, left, 
					getThickness(), bottom, getStyle(), spanColumns, style, mode, rowSpan);
		}

		@Override
		public DoubleBorderPainter createDoubleBorderPainter(float top, float bottom, float left, int spanColumns, int style, int mode, CellBorderGrid rowSpan)
		{
			return new DoubleBorderPainter(getColor(), top, bottom, left, getThickness(),
					getStyle(), spanColumns, style, mode, rowSpan);
		}

		@Override
		public VerticalDoubleBorder createVerticalDoubleBorder(float top, float staticLeft, float bottom, int spanColumns, int style, int mode, CellBorderGrid rowSpan)
		{
			return new VerticalDoubleBorder(getColor(), top, staticLeft, bottom, 
					getThickness(), getStyle(), spanColumns, style, mode, rowSpan);
		}

		@Override
		public void clear()
		{
			BorderCodes.setNil(borderCode);
		}

	}

	/**
	 * Derives one column grid shared by all rows: collectEdges merges every distinct cell boundary
	 * into one sorted list, and fillCellSpans then counts how many grid columns each cell covers.
	 * collectEdges must run first, because spans are measured against the finished edge list.
	 */
	public static class ColumnGrid
	{
		private List<Integer> edges = new LinkedList<Integer>();
		private List<List<Integer>> cellSpans = null;

		ColumnGrid(Table table)
		{
			collectEdges(table);
			fillCellSpans(table);
		}

		/**
		 * Produces one list per row, holding one span count per cell in cell order.
		 */
		private void fillCellSpans(Table table)
		{
			// reused collection size known in advance
			cellSpans = new ArrayList<List<Integer>>(table.numRows());

			for (int en = 0; en < table.numRows(); ++en)
			{
				TableRow row = table.getRow(en);
				int spanLeft = 0, spanRight = 0;

				// One iterator per row walks the edges from left to right; after a match it steps
				// back, so the matched edge, which is the next cell's left edge, counts as that
				// cell's first step.
				ListIterator<Integer> edge = edges.listIterator();
				List<Integer> rowSpans = new ArrayList<Integer>(row.numCells()); // reused collection size known in advance
				cellSpans.add(rowSpans);
				for (int j = 0; j < row.numCells(); ++j)
				{
					spanRight = spanLeft;
					TableCell cell = row.getCell(j);

					int right = cell.getLeftEdge() + cell.getWidth();

					// count the grid columns up to the cell's right edge
					while (edge.hasNext())
					{
						int x = edge.next();
						// With edges 0, 100, 200, 300 and cells ending at 100 and 300, the first
						// cell passes 0 and stops at 100 (span 1), and the second passes 100 and
						// 200 and stops at 300 (span 2). If no edge matches, the loop runs to the
						// end and the cell takes all remaining columns.
						if (right == x)
						{
							edge.previous();
							break;
						}
						++spanRight;
					}

					rowSpans.add((spanRight - spanLeft));

					spanLeft = spanRight;
				}
			}
		}

		// inserts the edge in sorted order, skipping duplicates
		private void insertEdge(int x, ListIterator<Integer> edge)
		{
			if (!edge.hasNext())
			{
				edge.add(x);
			}
			else
			{
				while (edge.hasNext())
				{
					Integer cur = edge.next();
					if (x <= cur)
					{
						if (x < cur)
						{
							edge.previous();
							edge.add(x);
						}
						break;
					}
					else if (!edge.hasNext())
					{
						edge.add(x);
						break;
					}
				}
			}
		}

		private void collectEdges(Table table)
		{
			for (int en = 0; en < table.numRows(); ++en)
			{
				TableRow row = table.getRow(en);
				// A fresh iterator per row restarts at the leftmost edge, while cells within a row
				// are inserted one after another from that cursor.
				ListIterator<Integer> edge = edges.listIterator();
				for (int j = 0; j < row.numCells(); ++j)
				{
					TableCell cell = row.getCell(j);
					int left = cell.getLeftEdge();

					// Only the last cell also adds its right edge; every other cell contributes
					// just its left edge.
					if (j == row.numCells() - 1)
					{
						int right = left + cell.getWidth();
						insertEdge(left, edge);
						insertEdge(right, edge);
					}
					else
						insertEdge(left, edge);
				}
			}
		}

		public List<Float> getColumnWidths()
		{
			// n edges yield n - 1 widths in points: edges 0, 1440, 2880 twips give 72 and 72, and
			// an empty or single-edge list gives an empty result.
			List<Float> widths = new ArrayList<Float>(Math.max(edges.size() - 1, 0));
			Iterator<Integer> en = edges.iterator();

			if (!en.hasNext())
				return widths;

			int pre = en.next();

			while (en.hasNext())
			{
				int cur = en.next();
				widths.add((cur - pre) / 20.0f);
				pre = cur;
			}

			return widths;
		}

		public List<Integer> getRowSpans(int row)
		{
			// Returns the list built for that row, holding one count per cell; a row outside 0 to
			// numRows - 1 makes get throw IndexOutOfBoundsException.
			return cellSpans.get(row);
		}

	}

}
