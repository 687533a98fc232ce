package app.printing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import com.solvalio.b.PDFPrinterJob;

/**
 * The TablePrinter class prints table data.  If necessary, it scales the table to fit within the width of a page.
 */

public class TablePrinter implements Printable, Runnable
{

	/**
	 * The table to be printed.
	 */
	private JTable table;

	/**
	 * Set to scale the table to fit within the width of the paper.
	 */
	private boolean fitToWidth;

	/**
	 * True if the printjob is aborted.
	 */
	private boolean aborted;
	
	/**
	 * The PrinterJob instance used for initiating the print job.
	 */
	private PrinterJob printerJob;
	
	/**
	 * The PageFormat instance to be used.
	 */
	private PageFormat pageFormat;

	/**
	 * Contains the pages that the job must print. Each page is encapsulated as a PageSpec object.
	 */
	private Vector pages;

	/**
	 * The scale factor.
	 */
	private double scaleFactor;

	/**
	 * Graphics object to be used for printing.
	 */
	private Graphics graphics;

	/**
	 * The component that must be printed.
	 */
	private Component component;

	public TablePrinter(JTable table, boolean fitToWidth)
	{
		this.table = table;
		this.fitToWidth = fitToWidth;
		this.aborted = false;
	}

	/**
	 * Construct the pages of the PrintObject
	 * 
	 * @param pjob the printer job
	 * @return the pages to print
	 */
	private Vector buildPages(PrinterJob pjob)
	{
		int rowHeaderWidth = 0;
		if (table.getParent().getParent() instanceof JScrollPane)
		{
			JScrollPane scrollPane = (JScrollPane)table.getParent().getParent();
			if (scrollPane.getRowHeader() != null)
				rowHeaderWidth = scrollPane.getRowHeader().getWidth();
		}

		scaleFactor = 1;
		// Example: imageable width 540, columns 600 wide, row header 60: 540 / 660 is about 0.818.
		// The test itself includes the row header.
		if (fitToWidth && table.getColumnModel().getTotalColumnWidth() + rowHeaderWidth >= pageFormat.getImageableWidth())
			scaleFactor = pageFormat.getImageableWidth() / (table.getColumnModel().getTotalColumnWidth() + rowHeaderWidth);

		// The page area is in unscaled table units: dividing by the factor makes it larger, e.g.
		// 540 / 0.818 is about 660, and g2.scale in print maps it back onto the imageable area.
		Rectangle pageArea = new Rectangle(
				                            (int)(pageFormat.getImageableX() / scaleFactor),
				                            (int)(pageFormat.getImageableY() / scaleFactor),
				                            (int)(pageFormat.getImageableWidth() / scaleFactor),
				                            (int)(pageFormat.getImageableHeight() / scaleFactor)
				                          );

		Rectangle tableArea = new Rectangle(pageArea);
		Rectangle bodyArea = new Rectangle(
						                    tableArea.x,
						                    tableArea.y + table.getTableHeader().getHeight(),
						                    tableArea.width,
						                    tableArea.height - table.getTableHeader().getHeight()
						                   );

		bodyArea.x += rowHeaderWidth;
		bodyArea.width -= rowHeaderWidth;

		// Only whole rows of the table's single row height fit. Example: body height 700 and row
		// height 16 give 43 rows and a slice height of 688.
		int vPageCount = bodyArea.height / table.getRowHeight();
		int height = vPageCount * table.getRowHeight();
		int firstColumn = 0, width = 0, offset = 0;
		Vector pageSet = new Vector();

		while (firstColumn < table.getColumnCount())
		{
			int page = 0;

			if (fitToWidth)
			{
				width = pageArea.width;
				// With fitToWidth, one band covers every column at the full page width.
				firstColumn += table.getColumnCount();
			}
			else
			{
				// offset is the band's left edge in table units: the sum of the widths of earlier
				// bands.
				offset += width;

				width = 0;
				
				// Columns are added while the running width stays strictly below the body
				// width; the first column of a band is always added.
				while (firstColumn < table.getColumnCount() &&
					    (width == 0 || (width + table.getColumnModel().getColumn(firstColumn).getWidth()) < bodyArea.width))
				{
					width += table.getColumnModel().getColumn(firstColumn).getWidth();
					firstColumn++;
				}
			}

			// Each band gets ceil(rowCount / vPageCount) pages, e.g. 100 rows at 43 per page give
			// 3. Pages are listed band by band.
			while (page * vPageCount < table.getRowCount())
			{
				PageSpec spec = new PageSpec();
				spec.width = width;
				spec.height = height;
				// These values move the table point (offset, height * page) onto the top left
				// corner of the body area.
				spec.translateX = bodyArea.x - offset;
				spec.translateY = bodyArea.y - height * page;
				spec.clipX = offset;
				spec.clipY = height * page;
				spec.bodyArea = bodyArea;
				spec.tableArea = tableArea;
				spec.pageArea = pageArea;
				pageSet.addElement(spec);
				page++;
			} // inner while
		}  //  outer while

		return pageSet;
	}

	/**
	 * Creates a default PageFormat instance, to be used by the print() method.
	 * 
	 * @param orientation the page orientation
	 * @return the page format
	 */
	public PageFormat createPageFormat(int orientation)
	{
		Paper paper = new Paper();
		// Half-inch margins on the default Letter paper: 36 + 540 + 36 = 612 and 36 + 720 + 36 =
		// 792.
		paper.setImageableArea(36, 36, 540, 720);
		
		PageFormat pageFormat = new PageFormat();
		pageFormat.setPaper(paper);
		pageFormat.setOrientation(orientation);

		return pageFormat;
	}

	/**
	 * Implementation of the <code>Printable</code> interface, called by the <code>
	 * print()</code> method of the <code>PrinterJob</code> class.
	 * <p>
	 * This method uses the <code>java.awt.Graphics</code> object passed as parameter in order to draw the table body,
	 * the table header and the row header of the requested page.
	 * 
	 * @param g
	 *            the<code>java.awt.Graphics</code> instance of the Print Job.
	 * @param pageFormat
	 *            The PageFormat instance.
	 * @param page the pageIndex.
	 * @return <code>Printable.PAGE_EXISTS</code> if a page is printed, otherwise <code>
	 *         Printable.NO_SUCH_PAGE</code> is returned.
	 */
	@Override
	public int print(Graphics g, PageFormat pageFormat, int page) throws PrinterException
	{
		try
		{
			// The page index is used directly as an index into the specs built in printTable.
			if (aborted || page >= pages.size())
				return Printable.NO_SUCH_PAGE;

			PageSpec doc = (PageSpec)pages.elementAt(page);

			Graphics2D g2 = (Graphics2D)g;
			// Scaling comes first, so the later translations and clips are in table units.
			g2.scale(scaleFactor, scaleFactor);

			//Render table body
			g2.translate(doc.translateX, doc.translateY);
			// The clip limits drawing to this page's slice of rows and columns.
			g2.setClip(doc.clipX, doc.clipY, doc.width, doc.height);
			printComponent(table, g2);
			g2.setPaint(table.getGridColor());
			// A grid-colored line on the slice's left edge, ending at the table's last pixel row
			// at most.
			g2.drawLine(doc.clipX, 
					     doc.clipY, 
					     doc.clipX, 
					     Math.min(doc.clipY + doc.height, table.getHeight()) - 1);
			// The body translation is undone before the header is placed; each setClip replaces
			// the previous clip.
			g2.translate(-doc.translateX, -doc.translateY);

			//Render table header
			g2.translate(doc.translateX, doc.tableArea.y);
			g2.setClip(doc.clipX, 0, doc.width, table.getTableHeader().getHeight());
			printComponent(table.getTableHeader(), g2);
			g2.translate(-doc.translateX, -doc.tableArea.y);

			//Render row header
			if (table.getParent().getParent() instanceof JScrollPane)
			{
				JScrollPane scrollPane = (JScrollPane)table.getParent().getParent();
				if (scrollPane.getRowHeader() != null)
				{
					// The row header sits at the left edge of the table area and shares the body's
					// vertical translation, so it lines up with the body rows.
					g2.translate(doc.tableArea.x, doc.translateY);
					g2.setClip(0, doc.clipY, scrollPane.getRowHeader().getWidth(), doc.height);
					printComponent(scrollPane.getRowHeader().getView(), g2);

					if (scrollPane.getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER) != null)
					{
						// Moving up by the header height puts the corner above the row header,
						// level with the table header.
						g2.translate(0, -table.getTableHeader().getHeight());
						g2.setClip(0, 0, scrollPane.getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER).getWidth(), scrollPane.getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER).getHeight());
						printComponent(scrollPane.getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER), g2);
					}
				}
			}

			return Printable.PAGE_EXISTS;
		}
		catch (Throwable t)
		{
			// Any failure, including runtime ones, is rethrown as a PrinterException that carries
			// only the message.
			throw new PrinterException(t.getMessage());
		}
	}

	/**
	 * Prints the table on multiple sheets of paper.
	 * 
	 * @throws PrinterException
	 */
	public void printTable(PageFormat pf) throws PrinterException
	{
		printerJob = PDFPrinterJob.getPrinterJob();
		if (printerJob == null)
			throw new PrinterException("Unable to start print job.");

		// If the user cancels the page dialog, pageDialog returns the format passed in.
		pageFormat = printerJob.pageDialog(pf);

		if (printerJob.printDialog()) {
		printerJob.setPrintable(this, pageFormat);
		
		// Pages are built after pageFormat is set, because buildPages reads it. buildPages also
		// sets the scale factor that print applies.
		pages = buildPages(printerJob);

		printerJob.print();
		}
	}

	/**
	 * Prints only the component passed as parameter.
	 * 
	 * @param c
	 *            The component to be printed.
	 * @param g
	 *            The graphics instance to be used.
	 * @throws PrinterException
	 */
	private void printComponent(Component c, Graphics g) throws PrinterException
	{
		// The component and graphics are handed over in fields, and run is called directly on the
		// current thread.
		graphics = g;
		component = c;
		run();
	}

	/**
	 * Implementation of the <code>Runnable</code> interface; prints the current component with the current graphics.
	 */
	@Override
	public void run()
	{
		component.print(graphics);
	}

	/**
	 * The slice of the table that one printed page shows: the clip rectangle in table units, the
	 * translation that moves it onto the page, and the areas of the page it was laid out in.
	 */
	static class PageSpec
	{
		int width;
		int height;
		int translateX;
		int translateY;
		int clipX;
		int clipY;
		Rectangle bodyArea;
		Rectangle tableArea;
		Rectangle pageArea;
	}
}
