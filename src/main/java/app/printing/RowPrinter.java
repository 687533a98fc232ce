package app.printing;

import java.awt.FontMetrics;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import com.solvalio.b.PDFPrinterJob;

/**
 * The RowPrinter class prints rows of data, optionally inside a table grid.
 * <p>
 * To print a vector of rows, use a code like this:
 * <p>
 * <code>
 * {<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Vector&nbsp;data;<br>
 * <p>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;//&nbsp;Fill&nbsp;vector&nbsp;with&nbsp;row&nbsp;data.<br>
 * <p>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;RowPrinter&nbsp;prn&nbsp;=&nbsp;new&nbsp;RowPrinter(data,&nbsp;null,&nbsp;true);
 * </code>
 * 
 */
public class RowPrinter implements java.awt.print.Printable {
	/**
	 * Index of the page drawn most recently; a call with the same index redraws from pageStart.
	 */
	private int lastPage;

	/**
	 * First row of the page drawn most recently.
	 */
	private int pageStart;

	/**
	 * Last row drawn on the page drawn most recently; the next page starts one row after it.
	 */
	private int nextStart;

	private static final int DEFAULT_COLUMN_WIDTH = 72;

	private static final int CELL_MARGIN = 4;

	private static final int CELL_SPACING = 4;

	private Vector rows;

	private int columnWidths[];

	private boolean drawGrid;

	/**
	 * Main method for test only.
	 * <p>
	 * For normal operation, use the public contructor, set up the printable job and print.
	 * 
	 */

	public static void main(String args[]) {
		// Use a sample set of data
		RowPrinter prn = new RowPrinter(createSampleRows(), null, true);
		PrinterJob job = PDFPrinterJob.getPrinterJob();
		job.setPrintable(prn);
		try {
			job.print();
		} catch (PrinterException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	/**
	 * The constructor.
	 * 
	 * @param rows
	 *        The rows of data, each a vector.
	 * @param columnWidths
	 *        A parallel array of column widths; may be null.
	 * @param drawGrid
	 *        If true, a grid will be drawn around the table.
	 */

	public RowPrinter(Vector rows, int[] columnWidths, boolean drawGrid) {
		this.rows = rows;
		this.columnWidths = columnWidths;
		this.drawGrid = drawGrid;
	}

	private static Vector createSampleRows() {
		java.util.Vector rows = new java.util.Vector();
		for (int cnt = 0; cnt < 100; cnt++) {
			java.util.Vector data = new java.util.Vector();
			for (int col = 0; col < 5; col++) {
				data.addElement("Cell " + cnt + ", " + col);
			}
			rows.addElement(data);
		}
		return rows;
	}

	/**
	 * The print system can call this more than once for the same page index, in increasing order
	 * from 0. The fields above let a repeated call redraw the same rows instead of moving on.
	 */
	public int print(java.awt.Graphics g, java.awt.print.PageFormat pf, int pageNumber) {
		FontMetrics fontMetrics = g.getFontMetrics();
		int lineHeight = fontMetrics.getHeight();
		int firstLine = 0;
		if (pageNumber == 0) {
			lastPage = 0;
			pageStart = 0;
		} else {
			// This is a repeat of a previous page.
			if (lastPage == pageNumber) {
				firstLine = pageStart;
			} else {
				// This is a new page. Start at the line after
				// where we left off.
				firstLine = nextStart + 1;
				pageStart = firstLine;
			}
		}
		// An empty rows vector returns here on page 0, so no pages are printed.
		if (firstLine >= rows.size()) {
			return NO_SUCH_PAGE; // End of document
		}

		// Start on a full line.
		int startY = (int) (pf.getImageableY() + lineHeight);

		int lineY = startY;
		int line;
		// Rows stop before a line would cross the bottom of the imageable area. Example: imageable
		// Y 72, height 648, lineHeight 12: baselines run from 84 while lineY + 12 < 720, up to
		// 696, which is 52 rows.
		for (line = firstLine; line < rows.size()
				&& (lineY + lineHeight < pf.getImageableY() + pf.getImageableHeight()); line++, lineY += lineHeight) {

			int startX = (int) pf.getImageableX();
			Vector row = (Vector) rows.elementAt(line);
			for (int cell = 0; cell < row.size(); cell++) {
				// Every cell must be a String, or the cast throws ClassCastException.
				g.drawString((String) row.elementAt(cell), startX + CELL_MARGIN, lineY + CELL_SPACING);

				// Columns without an entry in columnWidths, or all of them when it is null, are 72
				// points wide.
				int cellWidth = DEFAULT_COLUMN_WIDTH;
				if (columnWidths != null && columnWidths.length > cell) {
					cellWidth = columnWidths[cell];
				}
				if (drawGrid) {
					// The cell box starts half a line above the baseline and is one line high.
					g.drawRect(startX, lineY - lineHeight / 2, cellWidth, lineHeight);
				}
				startX += cellWidth;
			}
		}
		// Remember the last line printed on this page.
		nextStart = line > firstLine ? line - 1 : line;
		lastPage = pageNumber;
		return Printable.PAGE_EXISTS;
	}

}
