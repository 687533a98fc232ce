package app.printing;

import java.awt.FontMetrics;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.FileReader;

import com.solvalio.b.PDFPrinterJob;

/**
 *
 * The TextPrinter class prints text line by line, splitting it at newline
 * characters.
 * 
 */
public class TextPrinter implements java.awt.print.Printable {
	private int lastPage;

	private int pageStart;

	private int nextStart;

	private java.util.Vector<String> lines;
	
	/*
     * Main method for test only.
     * 
     * For normal operation, use the public contructor, set up the printable job
     * and print.
     * 
     */

    public static void main(String args[]) {
	try {
	FileReader reader = new FileReader("input.txt");
	StringBuffer buf = new StringBuffer();
	char[] chars = new char[256];
	int read = reader.read(chars);
	// read returns -1 at end of input, which ends the loop.
	while (read > 0) {
	    buf.append(chars,0,read);
	    read = reader.read(chars);
	}
	// Use a sample set of text
	TextPrinter prn = new TextPrinter(buf);
	PrinterJob job = PDFPrinterJob.getPrinterJob();
	job.setPrintable(prn);
	job.print();
	reader.close();
	}
	catch (Throwable t) {
		t.printStackTrace();
	}
	System.exit(0);
    }

    /**
     * The constructor.
     * 
     * @param text
     *            The text to be printed.
     */
    public TextPrinter(StringBuffer text) {
	// Only "\n" splits lines, so a "\r" before it stays in the line. Text ending in a newline
	// gives a final empty line, and empty text gives one empty line, so lines is never empty.
	int pos = 0;
	lines = new java.util.Vector<String>();

	// Divide the string into lines, if any.
	do {
	    String line = null;
	    int lf = text.indexOf("\n", pos);
	    if (lf == -1) {
		line = text.substring(pos);
		pos = -1;
	    } else {
		line = text.substring(pos, lf);
		pos = lf + 1;
	    }
	    lines.addElement(line);
	} while (pos != -1);
    }

    @Override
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
	// Never true on page 0, since lines holds at least one entry.
	if (firstLine >= lines.size()) {
	    return NO_SUCH_PAGE; // End of document
	}

	// Start on a full line.
	double yc = pf.getImageableY() + lineHeight;
	int line;
	for (line = firstLine; line < lines.size()
		&& (yc + lineHeight < pf.getImageableY()
			+ pf.getImageableHeight()); line++, yc += lineHeight) {
	    g.drawString(lines.elementAt(line), (int) pf.getImageableX(),
		    (int) yc);
	}
	// Remember the last line printed on this page.
	nextStart = line > firstLine ? line - 1 : line;
	lastPage = pageNumber;
	return Printable.PAGE_EXISTS;
    }

}
