package com.solvalio.tb.parser;

import com.solvalio.db.PreflightListener;
import com.solvalio.db.PreflightSupport;
import com.solvalio.db.compliance.PdfAConversions;
import com.solvalio.db.compliance.PdfAProfile;
import com.solvalio.db.compliance.Profile;
import com.solvalio.db.compliance.ProfileTag;
import com.solvalio.db.document.Document2;
import com.solvalio.db.document.DocumentMetadata;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.ViewSettings;
import com.solvalio.db.document.model.DocumentMetadataImpl;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.annotations.DocumentInfo2;
import com.solvalio.pdf.annotations.SquareAnnotation;
import com.solvalio.pdf.annotations.TextAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handles a list of notifications for display as part of a non-conformance report.
 *
 */
public class ErrorHandler implements Document2 {
	// Document 
	private ProcessDocument document; // the document being processed
	/**
	 * Kept in insertion order and never holds two equal results; addResult and clear keep it in
	 * step with uniqueResults.
	 */
	Vector<PageInfo> results; // the list of results
	private DocumentMetadataImpl info; // the information about the preflight document
	private Profile profile; // the profile configuration
	private PreflightListener listener;
	
	// Printer Document 
	private Hashtable<Integer, Vector<PageInfo>> pageResults = null; // the page results, indexed by page number
	private static final int MAX_SHOWN_PER_TYPE = 20; // the max number of problems of a single type to display per page or document
	private boolean passed = false; // status of preflight

	private static final int MARGIN = 36; // the margin for the pages in the report
	private static final Font SMALL_FONT = new Font("Helvetica", Font.PLAIN, 10); // font for non-headings
	private static final Font BOLD_FONT = new Font("Helvetica", Font.BOLD, 10); // font for section titles
	private static final Font HEADING_FONT = new Font("Helvetica", Font.PLAIN, 14); // font for headings
	private static final Font TITLE_FONT = new Font("Helvetica", Font.PLAIN, 18); // font for the title
	/**
	 * Static, so every instance shares it; renderReport resets it to 1 at the start of each
	 * report.
	 */
	private static int pageCounter = 1; // the page index to offset later pages, in rendering a problem list
	private static final double LINE_WIDTH = 1;
	
	/**
	 * Maps each kept result to itself, so a lookup with an equal but different instance returns
	 * the stored one, whose repeat count is then bumped.
	 */
	private Map<PageInfo, PageInfo> uniqueResults = new HashMap<PageInfo,PageInfo>();
	
	/**
	 * Private class to track the changes to a page from adding report or problem-summary page(s) to it.
	 * 
	 *
	 */
	private class PageState {
		/**
		 * Baseline for the next line of text, measured down from the top of the page.
		 */
		int yPos; // current vertical position on the page
		Graphics2D graphics; // the graphics to use for drawing
		ProcessDocument document; // the new or modified document
	}

	/**
	 * Create a preflight result document, for the given input document
	 * @param doc the document to create the results document from
	 * @param profile the profile used for the preflight
	 * @param listener notified of each new result, may be null
	 */
	public ErrorHandler(ProcessDocument doc, Profile profile, PreflightListener listener) {
		this.document = doc;
		this.profile = profile;
		this.results = new Vector<PageInfo>();
		this.listener = listener;
	}

	/**
	 * Add a preflight result to the document. A result equal to one already added
	 * only increments the repeat count of the existing one.
	 * @param result the result to be added
	 */
	public void addResult(PageInfo result) {
		// Equality comes from PageInfo's equals and hashCode; a repeat only bumps the count of the
		// first one kept and is not added to results.
		PageInfo existingPage = uniqueResults.get(result);
		if (existingPage != null) {
			((PageEntry) existingPage).incrementRepeatCount();
			return;
		}
		
		uniqueResults.put(result, result);
		results.add(result);
		// Optional; it hears only the first of each set of equal results.
		if(listener != null) {
			listener.onResult(result);
		}
	}

	/**
	 * Add a new result manually
	 * @param metaData Profile key name
	 * @param description Profile value message
	 * @param pageNumber
	 */
	public void addMessage(String metaData, String description, int pageNumber) {
		addResult(new PageEntry(metaData, description, pageNumber));
	}

	/**
	 * Add a new result manually, at a specific position
	 * @param metaData Profile key name
	 * @param description Profile value message
	 * @param pageNumber
	 */
	public void addMessageAt(String metaData, String description, int pageNumber, Rectangle2D bounds) {
		addResult(new PageEntry(metaData, description, pageNumber, bounds));
	}

	/**
	 * Get the list of results associated with the document
	 * 
	 * @return the list of <code>PageInfo</code> 
	 */
	@Override
	public List<PageInfo> getPages() {
		return results;
	}

	/**
	 * Prints the structure of the results to standard output.
	 */
	@Override
	public void close() {
		printStructure(System.out);
	}

	/**
	 * Print the structure of the pages to the given <code>PrintStream</code>
	 * @param stream - The PrintStream to write on
	 */
	@Override
	public void printStructure(PrintStream stream) {
		// Results with page number -1 are document-level; they print before the page results.
		Hashtable pageGroups = new Hashtable();
		Hashtable docGroups = new Hashtable();
		
		for (int i = 0; i < results.size(); i++) {
			PageInfo result = results.get(i);
			if (result.getPageNumber() != -1)
				groupByKey(result, pageGroups);
			else
				groupByKey(result, docGroups);
		}

		printGroups(docGroups, stream);
		printGroups(pageGroups, stream);
	}

	/**
	 * Place items in groups stored in the hashatable.  Groups are decided by metaData keys
	 * @param result The PageInfo we are looking at
	 * @param groups The hashtable of groups based on metaData keys
	 */
	private void groupByKey(PageInfo result, Hashtable<String, Vector<PageInfo>> groups) {
		// Keyed by result name, whereas groupResults buckets by description.
		Vector group  = (Vector) groups.get(result.getName());
		if (group == null) {
			group = new Vector();
			groups.put(result.getName(), group);
		}
		group.add(result);
	}
	
	/**
	 * Go through each key and print the group it represents
	 * @param groups The hashtable of groups
	 * @param stream - The PrintStream to write on
	 */
	private void printGroups(Hashtable<String, Vector<PageInfo>> groups, PrintStream stream) {
		// Hashtable enumeration order is unspecified, so groups print in no fixed order.
		Enumeration keys = groups.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			stream.println(key);
			Vector values = (Vector) groups.get(key);
			for (int i = 0; i < values.size(); i++) {
				stream.print("\t");
				stream.println(values.get(i));
			}
		}
	}

	/**
	 * Retrieve the metadata about the report, which will have information
	 * about the report creation, and the profile used to generate the report.
	 */
	@Override
	public DocumentMetadata getMetadata() {
		return info;
	}

	/**
	 * Set the Metadata info for this report
	 * @param info The meta data for this report
	 */
	public void setMetadata(DocumentMetadataImpl info) {
		this.info = info;

	}

	@Override
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Save changes to the document (adding Annotations or the callout list).
	 */
	@Override
	public void saveChanges() throws PDFException {
		// if there wasn't anything done or added, no need for doing work
		if (results.size() > 0 && document.getPageCount() > 0)
			annotatePages(document);
	}

	/**
	 * Add highlighting or callouts to all of the flagged pages in the document.
	 * @param doc the document to annotate
	 */
	private void annotatePages(ProcessDocument doc) throws PDFException {
		Hashtable pageResults = groupResults();
		DocumentInfo2 annotator = doc.getOptionalContent();
		Iterator iter = pageResults.keySet().iterator();
		int pageNumber;
		
		while (iter.hasNext()) {
			// Keys are 1-based page numbers and are turned into 0-based page indexes below.
			Integer key = (Integer) iter.next();
			pageNumber = key.intValue();
			// document results (key 0) go on the first page
			if (pageNumber > 0)
				pageNumber--;
			
			Vector pageInfos = (Vector) pageResults.get(key);
			PdfPage page = doc.getPage(pageNumber);
			annotatePage(page, annotator, pageInfos);
		}
	}

	public IPDFDocument getDocument() {
		return document;
	}

	public void setDocument(ProcessDocument document) {
		this.document = document;
	}

	/**
	 * Adds pages containing the report of discovered problems to the document.
	 * @param pageWidth the width of the report pages
	 * @param pageHeight the height of the report pages
	 * @throws com.solvalio.pdf.PDFException
	 * @throws IOException 
	 */
	@Override
	public void exportPages(int pageWidth, int pageHeight) throws PDFException, IOException {
		// Appends the report to the input document itself, after its last page.
		renderReport(document, pageWidth, pageHeight, -1, new ViewSettings());
	}
	
    /**
     * Adds pages containing the report of discovered problems to the document.
     * @param pageWidth the width of the report pages
     * @param pageHeight the height of the report pages
     * @param settings the view settings for the report
     * @throws com.solvalio.pdf.PDFException
     * @throws IOException 
     */
    public void generateReport(int pageWidth, int pageHeight, ViewSettings settings) throws PDFException, IOException {
    	renderReport(document, pageWidth, pageHeight, -1, settings);
    }
	
    /**
     * Adds pages containing the report of discovered problems to the document.
     * @param pageWidth the width of the report pages
     * @param pageHeight the height of the report pages
     * @param insertAt the page index where to insert the report into the input document.
     * @param settings the view settings for the report
     * @throws com.solvalio.pdf.PDFException
     * @throws IOException 
     */
	public void generateReport (int pageWidth, int pageHeight, int insertAt, ViewSettings settings) throws PDFException, IOException {
		renderReport(document, pageWidth, pageHeight, insertAt, settings);
	}
	
	/**
	 * Writes a new pdf document to the stream containing description of discovered problems.
	 * The new pages that have been generated will only contain the notifications.  Previous pages are not displayed.
	 * @param os the stream to write to
	 * @param pageWidth the width of the report pages
	 * @param pageHeight the height of the report pages
	 * @param settings the settings to use for creating the report
	 * @throws com.solvalio.pdf.PDFException
	 * @throws IOException 
	 */
	@Override
	public void writePagesWithSettings(OutputStream os, int pageWidth, int pageHeight, ViewSettings settings) throws IOException, PDFException {
		// The report goes into a fresh document, but groupResults still sizes its page table from
		// the input document's page count.
		ProcessDocument doc = PreflightSupport.newDocument();
		renderReport(doc, pageWidth, pageHeight, -1, settings);
		doc.writeDocument(os);
	}
		
	/**
	 * Writes a new pdf file containing description of discovered problems.
	 * The new pages that have been generated will only contain the notifications.  Previous pages are not displayed.
	 * @param strFile the file to write to 
	 * @param pageWidth the width of the report pages
	 * @param pageHeight the height of the report pages
	 * @param settings the settings to use for creating the report
	 * @throws com.solvalio.pdf.PDFException
	 * @throws IOException 
	 */
	@Override
	public void writePagesToFileWithSettings (String strFile, int pageWidth, int pageHeight, ViewSettings settings) throws IOException, PDFException {
		ProcessDocument doc = PreflightSupport.newDocument();
    	renderReport (doc, pageWidth, pageHeight, -1, settings);
    	doc.writeFile(strFile);
	}
	
	/**
	 * Writes a new pdf document to the stream containing description of discovered problems.
	 * The new pages that have been generated will only contain the notifications.  Previous pages are not displayed.
	 * @param os
	 * @param pageWidth
	 * @param pageHeight
	 * @throws IOException 
	 */
	@Override
	public void writePages(OutputStream os, int pageWidth, int pageHeight) throws IOException, PDFException {
		writePagesWithSettings(os, pageWidth, pageHeight, new ViewSettings());
	}

	/**
	 * Write the results of the preflight into a new file
	 * @param strFile the file to write to
	 * @param pageWidth the width of the report pages
	 * @param pageHeight the height of the report pages
	 * @throws IOException 
	 */
	@Override
	public void writePagesToFile(String strFile, int pageWidth, int pageHeight) throws IOException, PDFException {
		writePagesToFileWithSettings(strFile, pageWidth, pageHeight, new ViewSettings());
	}

	/**
	 * Generates the report of discovered problems into the given document.
	 * @param pdfDoc the document where to add the report
	 * @param pageWidth the width of the report pages
	 * @param pageHeight the height of the report pages
	 * @param insertAt the page index where to insert the report, or -1 to append it
	 * @param settings the view settings for the report
	 * @return The document with the appended report, or a new document containing a report
	 */
	private ProcessDocument renderReport(ProcessDocument pdfDoc, int pageWidth, int pageHeight, int insertAt, ViewSettings settings) throws PDFException, IOException {
		// A null settings object falls back to defaults.
		if (settings == null)
			settings = new ViewSettings();
		
		// -1 appends; any other value inserts the first report page at that index.
		PdfPage page = pdfDoc.newPage(pageWidth, pageHeight, insertAt);
		// Continuation pages count from here, so with insertAt 3 they go to indexes 4, 5 and so
		// on.
		pageCounter = 1;
		Graphics2D graphics = page.createGraphics();

		// drawHeader dereferences info, so setMetadata must be called before any report is
		// rendered.
		int yPos = drawHeader(graphics, pageWidth, settings);
		PageState curPageState = new PageState();
		curPageState.graphics = graphics;
		curPageState.document = pdfDoc;
		curPageState.yPos = yPos;
		
		Hashtable pageResults = groupResults();
		
		if (pageResults != null) {
			List<Integer> pageNumbers = new ArrayList<Integer>(pageResults.keySet());
			// Sorted so document results under key 0 come first, then pages in ascending order.
			Collections.sort(pageNumbers);
			for (Integer pageNumber : pageNumbers) {
				curPageState = renderGroup(curPageState, (Vector<PageInfo>) pageResults.get(pageNumber), pageNumber,
						pageWidth, pageHeight, insertAt, settings);
				if (curPageState == null) {
					return pdfDoc;
				}
			}
		} else {
			graphics.setFont(BOLD_FONT);
			graphics.drawString("No problems found", MARGIN, yPos);
		}
		
		return pdfDoc;
	}

	private PageState renderGroup(PageState curPageState, Vector<PageInfo> pageResults, int pageNumber,
			int pageWidth, int pageHeight, int insertAt, ViewSettings settings) throws PDFException {
		Color typeColor = null;

		// Gap above a section title; it is dropped when the section starts on a fresh page.
		int pgLineHeightOffset = 10;

		curPageState.graphics.setFont(BOLD_FONT);
		// A section needs room for its title and one line, two bold line heights, above the bottom
		// margin; otherwise it moves to a new page without a repeated title.
		if (curPageState.yPos + (curPageState.graphics.getFontMetrics().getHeight() * 2) >= pageHeight - MARGIN) {
			curPageState = startNewPage(curPageState, null, pageNumber, pageWidth, pageHeight, insertAt);
			if (curPageState == null)
				return null;
			pgLineHeightOffset = 0;
		}

		String title;
		if (pageNumber == 0)
			title = "Document Results";
		else
			title = "Page " + pageNumber + " Results";
		// Measured while the bold font is set, so the indent is the margin plus four bold spaces
		// and stays fixed for the whole section.
		int indent = MARGIN + (int) curPageState.graphics.getFontMetrics().getStringBounds("    ", curPageState.graphics).getWidth();
		PageInfo pageInfo;

		String result;
		StringTokenizer stringTokenizer;
		String sample;
		boolean firstResult = true;
		
		for (int i = 0; i < pageResults.size(); i++) {
			pageInfo = pageResults.get(i);
			result = pageInfo.getDescription();
			// For fixable profiles each result gets a marker: "(!X)" when marked but disabled,
			// "(!)" when marked and enabled, "(X)" when unmarked. Each kind is gated by its own
			// settings flag, and getTextAntialiasing decides whether the marker text is shown at
			// all.
			if (PdfAConversions.isFixable(profile)) {
				//use 'X' markers to show whether or not this problem can or can not be fixed
				PageInfo pi = pageResults.get(i);
				// Under a ProfileTag a marked and enabled result is dropped, which is why the
				// header legend omits "(!)" for such profiles.
				if (profile instanceof ProfileTag && pi.isMarked() && pi.isEnabled()) {
					result = null; //dont report problems that can be fixed
				} else if (pi.isMarked() && !pi.isEnabled() && settings.getAnnotationRendering()) {
					result = (settings.getTextAntialiasing() ? "(!X) " : "") + result;
			    } else if (pi.isMarked() && pi.isEnabled() && settings.getFormFieldRendering()) {
					result = (settings.getTextAntialiasing() ? "(!) " : "") + result;
				} else if (!pi.isMarked() && settings.getImageSmoothing()) {
					result = (settings.getTextAntialiasing() ? "(X) " : "") + result;					
				}
			}

			// We refuse to write out empty strings.
			if (StringUtil.isEmpty((Object) result)) {
				continue;
			}
			
			// The title is drawn only with the first non-empty result, so a section whose results
			// are all empty leaves nothing on the page.
			if (firstResult) {
				curPageState.yPos += pgLineHeightOffset;
				curPageState.graphics.drawString(title, MARGIN, curPageState.yPos);
				curPageState.yPos += curPageState.graphics.getFontMetrics().getHeight();
				// Switching to the small font after the title makes the title the only bold line
				// in the section.
				curPageState.graphics.setFont(SMALL_FONT);
				firstResult = false;
			}

			// Checked once per result before drawing it; a continuation page repeats the title
			// with "(contd.)".
			if (curPageState.yPos + curPageState.graphics.getFontMetrics().getHeight() >= (pageHeight - MARGIN)) {
				curPageState = startNewPage(curPageState, title + "  (contd.)", pageNumber, pageWidth, pageHeight, insertAt);
				if (curPageState == null)
					return null;
			}
			
			// wrap the text into lines that fit the page width
			while (curPageState.graphics.getFontMetrics().getStringBounds(result, curPageState.graphics).getWidth() + indent > pageWidth) {
				stringTokenizer = new StringTokenizer(result, " ");
	        	// The first word is always taken even if it alone is too wide, so each pass
	        	// consumes at least one word and the loop ends.
	        	sample = stringTokenizer.nextToken();

	        	while( stringTokenizer.hasMoreTokens() ) {
	        		String nextToken = stringTokenizer.nextToken();
	        		// Strict less-than, so a line that would exactly fill the width is wrapped.
	        		if (curPageState.graphics.getFontMetrics().getStringBounds(sample + " " + nextToken, curPageState.graphics).getWidth() + indent < pageWidth)
	        			sample += " " + nextToken;
	        		else
	        			break;
	        	}
	            
				curPageState.graphics.drawString(sample, indent, curPageState.yPos);
	            curPageState.yPos += curPageState.graphics.getFontMetrics().getHeight();
	
	            // Drops the drawn part; the remainder keeps its leading space, which the tokenizer
	            // skips on the next pass.
	            result = result.substring(result.indexOf(sample) + sample.length());
			}
			
			curPageState.graphics.drawString(result, indent, curPageState.yPos);
			curPageState.yPos += curPageState.graphics.getFontMetrics().getHeight();
		}
		return curPageState;
	}

	/**
	 * Start a new page on the document, repeating the title of the current section if given
	 * @param curPageState - the state to move to the new page
	 * @param title - the title to repeat at the top of the new page, or null
	 * @param pageNumber - the page number we are getting info from
	 * @return the updated page state
	 * @throws PDFException
	 */
	private PageState startNewPage(PageState curPageState, String title, int pageNumber, int pageWidth, int pageHeight, int insertAt) throws PDFException {
		// -1 appends; otherwise pages follow the first report page, so with insertAt 3 the first
		// call uses 4 and the next 5.
		int pageIndex = insertAt == -1 ? - 1 : insertAt + pageCounter++;
		PdfPage updatedPage = curPageState.document.newPage(pageWidth, pageHeight, pageIndex);
		curPageState.graphics = updatedPage.createGraphics();
		
		curPageState.graphics.setFont(BOLD_FONT);
		curPageState.graphics.setColor(Color.black);
		// The first baseline sits one max ascent below the top margin, so the tallest glyph
		// touches the margin.
		curPageState.yPos = MARGIN + curPageState.graphics.getFontMetrics().getMaxAscent();
		// With no title the bold font stays set, so renderGroup still draws its section title in
		// bold.
		if(title != null){
			curPageState.graphics.drawString(title, MARGIN, curPageState.yPos);
			curPageState.graphics.setFont(SMALL_FONT);
			curPageState.yPos += curPageState.graphics.getFontMetrics().getHeight();
		}
		return curPageState;
		
	}

	/**
	 * Print the header for the document, returning the y position where the next write should go
	 * @param graphics - the graphics for the curpdfDoc position
	 * @param settings - the view settings to use for creating the report
	 * @return int The value of where the next y position should go
	 */
	private int drawHeader(Graphics2D graphics, int pageWidth, ViewSettings settings) {
		String title = "Preflight Results";
		int yPos = MARGIN;

		graphics.setFont(TITLE_FONT);
		graphics.setColor(Color.black);
		Rectangle2D bounds = graphics.getFontMetrics().getStringBounds(title, graphics);
		yPos += graphics.getFontMetrics().getMaxAscent();
		// Centered horizontally at (pageWidth - title width) / 2.
		graphics.drawString(title, (pageWidth - (int) bounds.getWidth()) / 2, yPos);

		// Two units of space below the title's descenders before the rules.
		yPos += graphics.getFontMetrics().getMaxDescent() + 2;

		int lineStart = MARGIN;
		int lineEnd = pageWidth - MARGIN;

		// A 2-unit rule with a 1-unit rule 3 units below it forms the double line under the title.
		graphics.setStroke(new BasicStroke(2));
		graphics.drawLine(lineStart, yPos, lineEnd, yPos);
		yPos += 3;
		graphics.setStroke(new BasicStroke());
		graphics.drawLine(lineStart, yPos, lineEnd, yPos);
		yPos += 15;

		graphics.setFont(HEADING_FONT);
		String docInfo = "Document Information";
		bounds = graphics.getFontMetrics().getStringBounds(docInfo, graphics);
		yPos += graphics.getFontMetrics().getMaxAscent();
		// The two headings are centered on the quarter and three-quarter points of the content
		// width; for pageWidth 612 those are x 171 and x 441.
		graphics.drawString(docInfo, (int)(MARGIN + (pageWidth - MARGIN*2) / 4 - (bounds.getWidth() / 2.0)), yPos);

		String preflightInfo = "Preflight Information";
		bounds = graphics.getFontMetrics().getStringBounds(preflightInfo, graphics);
		graphics.drawString(preflightInfo, (int)(MARGIN + 3 * (pageWidth - MARGIN*2) / 4 - (bounds.getWidth() / 2.0)), yPos);

		yPos += 15;
		graphics.setFont(SMALL_FONT);
		// The widest label plus three spaces, so every value column starts at the same x.
		int fieldWidth = (int) graphics.getFontMetrics().getStringBounds("Producer:   ", graphics).getWidth();
		yPos += graphics.getFontMetrics().getMaxAscent();
		graphics.drawString("Title:", MARGIN, yPos);
		// Falls back to the source file name when the document has no title.
		graphics.drawString(StringUtil.isEmpty((Object) getDocumentInfo().getTitle()) ? document.getPDFSource().getName() : getDocumentInfo().getTitle(), MARGIN + fieldWidth,
				yPos);
		// The right column starts at (pageWidth + MARGIN) / 2, for example 324 on a 612-wide page.
		graphics.drawString("Profile:", (pageWidth + MARGIN) / 2, yPos);
		graphics.drawString(profile.getName(), (pageWidth + MARGIN) / 2 + fieldWidth, yPos);

		yPos += graphics.getFontMetrics().getHeight();
		graphics.drawString("Author:", MARGIN, yPos);
		graphics.drawString(getDocumentInfo().getAuthor(), MARGIN + fieldWidth, yPos);
		graphics.drawString("Version:", (pageWidth + MARGIN) / 2, yPos);
		graphics.drawString(info.getSourceName(), (pageWidth + MARGIN) / 2 + fieldWidth, yPos);

		yPos += graphics.getFontMetrics().getHeight();
		graphics.drawString("Creator:", MARGIN, yPos);
		graphics.drawString(getDocumentInfo().getCreator(), MARGIN + fieldWidth, yPos);
		graphics.drawString("Date:", (pageWidth + MARGIN) / 2, yPos);
		graphics.drawString(DateFormat.getDateTimeInstance().format(info.getCreationDate()), (pageWidth + MARGIN) / 2 + fieldWidth, yPos);

		yPos += graphics.getFontMetrics().getHeight();
		graphics.drawString("Producer:", MARGIN, yPos);
		graphics.drawString(getDocumentInfo().getProducer(), MARGIN + fieldWidth, yPos);

		yPos += graphics.getFontMetrics().getHeight();
		if (PdfAConversions.isFixable(profile)) {
			// The legend appears only when getFontSubstitution is set, independent of the flags
			// that gate each marker.
			if (settings.getFontSubstitution()) {
				//add a line telling users of the 'X' markers
				yPos += graphics.getFontMetrics().getHeight();
				graphics.drawString("Legend:", MARGIN, yPos);
				graphics.drawString("(X) - Can NOT be fixed by " + (profile instanceof PdfAProfile ? ((PdfAProfile) profile).getStandardName() : "PDF/A") + " conversion.", MARGIN + fieldWidth, yPos);
				yPos += graphics.getFontMetrics().getHeight();
				graphics.drawString("(!X) - Could be fixed by " + (profile instanceof PdfAProfile ? ((PdfAProfile) profile).getStandardName() : "PDF/A") + " conversion. User chose to be warned in PDF/A settings.", MARGIN + fieldWidth, yPos);
				yPos += graphics.getFontMetrics().getHeight();
				if (!(profile instanceof ProfileTag)) {
					graphics.drawString("(!) - Can be fixed by " + (profile instanceof PdfAProfile ? ((PdfAProfile) profile).getStandardName() : "PDF/A") + " conversion.", MARGIN + fieldWidth, yPos);
					yPos += graphics.getFontMetrics().getHeight();
				}
			}
			
		}
		
		yPos += graphics.getFontMetrics().getHeight();
		return yPos;
	}

	/**
	 * Groups the results by page number (0 for document results), showing at most
	 * MAX_SHOWN_PER_TYPE results of one description per page and a summary line for the rest.
	 */
	private Hashtable<Integer, Vector<PageInfo>> groupResults(){
		if (pageResults == null) {
			// Built once and cached in pageResults; results added or cleared later leave it
			// unchanged. Page numbers must not exceed the input document's page count, and
			// negative ones, such as -1 for document results, go under key 0.
			Integer[] pageNumbers = new Integer[document.getPageCount() + 1];
			for (int i = 0; i <= document.getPageCount(); i++)
				pageNumbers[i] = i;

			pageResults = new Hashtable<Integer, Vector<PageInfo>>();
			Hashtable<Integer, Map<String, Vector<PageInfo>>> sortedResults = new Hashtable<Integer, Map<String, Vector<PageInfo>>>();
			for (Object element : results) {
				PageInfo info = (PageInfo)element;
				Integer pageNumber = pageNumbers[Math.max(info.getPageNumber(), 0)];
				Vector<PageInfo> pageInfo  = pageResults.get(pageNumber);
				if (pageInfo == null) {
					pageInfo = new Vector<PageInfo>();
					pageResults.put(pageNumber, pageInfo);
				}
				
				Map<String, Vector<PageInfo>> pageTable = sortedResults.get(pageNumber);
				if (pageTable == null) {
					pageTable = new HashMap<String, Vector<PageInfo>>();
					sortedResults.put(pageNumber, pageTable);
				}
				Vector<PageInfo> results = pageTable.get(info.getDescription());
				if (results == null) {
					results = new Vector<PageInfo>();
					pageTable.put(info.getDescription(), results);
				}

				// Only the first MAX_SHOWN_PER_TYPE results with the same description on a page
				// are kept, but every one is counted.
				if (results.size() < MAX_SHOWN_PER_TYPE)
					pageInfo.add(info);
				results.add(info);
			}

			for (Integer pageNumber : sortedResults.keySet()) {
				Map<String, Vector<PageInfo>> pageTable = sortedResults.get(pageNumber);
				for (String group : pageTable.keySet()) {
					Vector<PageInfo> results = pageTable.get(group);
					// For example, 25 equal descriptions on one page show 20 results plus one line
					// ending "- 5 more not displayed".
					if (results.size() > MAX_SHOWN_PER_TYPE) {
						PageInfo settings = results.get(0);
						String warning = settings.getDescription() + " - " + (results.size() - MAX_SHOWN_PER_TYPE) + " more not displayed";
						// Keeps the name and marked flag of the first result so the marker logic
						// still applies to the summary line; summaries are appended after the kept
						// results.
						PageInfo clipped = new PageEntry(settings.getName(), warning, pageNumber, settings.isMarked());
						pageResults.get(pageNumber).add(clipped);
					}
				}
			}
		}
		return pageResults;
	}

	/**
	 * Adds highlights or notes to the page.
	 * @param page - the page to annotate
	 * @param pageInfos - the results for the page; results with bounds are highlighted, the others become notes
	 */
	private void annotatePage(PdfPage page, DocumentInfo2 annotator, List<PageInfo> pageInfos) throws PDFException {
	Iterator<PageInfo> iter = pageInfos.iterator();
	// Document notes stack down the left edge and page notes down the right edge, both from y 0 in
	// the unrotated crop-box space that pageTransform maps from.
	double calloutsY = 0; //left-hand callouts next position
	double resultsY = 0; //right-hand result comments
		while (iter.hasNext()) {
			PageInfo settings = iter.next();
			if (settings.getBounds() != null) { 
				//create comment highlight
				SquareAnnotation square = annotator.createAttachment(settings.getDescription());
				square.setColor(Color.red);
				square.setBorderLineWidth(1.0);
				Rectangle2D.Double adjusted = new Rectangle2D.Double();
				adjusted.setFrame(settings.getBounds()); //make a copy of the bounds
				// With LINE_WIDTH 1, a box at x 10 with width 50 becomes x 9.5 with width 51.
				adjusted.setFrame(adjusted.getX() - LINE_WIDTH / 2, adjusted.getY() - LINE_WIDTH / 2, adjusted.getWidth() + LINE_WIDTH, adjusted.getHeight() + LINE_WIDTH); //expand outward by half the line width
				square.setBounds(adjusted); //place the rectangle outside the problem area
				page.onAnnotationAdded(square); // apply the annotation to the page
			} else {
				//create comment result
				TextAnnotation text = annotator.createNote(settings.getDescription(), false, "Note");
				if (settings.getPageNumber() > 0) {
					text.setColor(Color.red); //page notes are red
					Rectangle2D englishUmbrella = text.getBounds();

					double pageWidth = page.getDisplayWidth();

					if (page.getPageRotation() % 180 != 0) //if we are at 90 or 270, we need to use the height instead
						pageWidth = page.getDisplayHeight();
					
					// Right-aligned, so the note's right edge meets the page's right edge.
					Rectangle2D.Double adjustedUmbrella = new Rectangle2D.Double(pageWidth - (englishUmbrella.getWidth()), //to the right of the page
							resultsY, //at the end of the right column
							englishUmbrella.getWidth(), //width of the note
							englishUmbrella.getHeight()); //height of the note
					resultsY += adjustedUmbrella.getHeight();
					text.setBounds(pageTransform(page).createTransformedShape(adjustedUmbrella).getBounds2D());
				} else if (settings.getPageNumber() <= 0) {
					text.setColor(Color.blue); //document notes are blue
					Rectangle2D englishUmbrella = text.getBounds();

					Rectangle2D adjustedUmbrella = new Rectangle2D.Double(0, //align left
							calloutsY, //at the end of the left column
							englishUmbrella.getWidth(), //width of the note
							englishUmbrella.getHeight()); //height of the note
					calloutsY += adjustedUmbrella.getHeight();
					text.setBounds(pageTransform(page).createTransformedShape(adjustedUmbrella).getBounds2D());
				}

				page.onAnnotationAdded(text); // apply the annotation to the page
			}
		}
	}
	
	/**
	 * Maps the unrotated, crop box relative space of the page to the page's coordinate space.
	 * @param page the page
	 * @return the transform
	 */
	private static AffineTransform pageTransform(PdfPage page) {
		Rectangle2D cropBox = page.getCropBox();
		Rectangle2D mediaBox = page.getMediaBox();
		// Moves the origin to the top-left of the crop box within the media box; with media
		// 0,0,612,792 and crop 36,36,540,720 the offset is (36, 36).
		AffineTransform af = new AffineTransform(1, 0, 0, 1, cropBox.getX(), mediaBox.getY() + mediaBox.getHeight() - (cropBox.getY() + cropBox.getHeight()));
		if (page.getPageRotation() != 0) {
			af.rotate(Math.toRadians(-page.getPageRotation()));
			// The crop box's far corner, rotated by the page rotation, shows which axis went
			// negative; shifting by that amount brings the box back into positive coordinates. For
			// 90 degrees, (w, h) becomes (-h, w), so x shifts by -h.
			Point2D pt = new Point2D.Double(cropBox.getWidth(), cropBox.getHeight());
			AffineTransform.getRotateInstance(Math.toRadians(page.getPageRotation())).transform(pt, pt);
			if (pt.getX() < 0){
				af.translate(pt.getX(), 0);
			}
			if (pt.getY() < 0){
				af.translate(0, pt.getY());
			}
		}
		return af;
	}

	/**
	 * Returns true if the preflight has not detected any errors.
	 */
	@Override
	public boolean isClean() {
		// Passing via setPassed(true) counts as clean even when results exist.
		if (results.size() == 0 || passed)
			return true;
		return false;
	}

	/**
	 * Sets the status of the preflight result for PDF/A in custom profiles
	 * @param passed true if the preflight passed, false otherwise
	 */
	public void setPassed(boolean passed) {
		this.passed = passed;
	}
	
	/**
	 * Clears all result recorded so far
	 */
	public void clear() {
		// Both collections are cleared together so duplicate detection starts afresh.
		results.clear();
		uniqueResults.clear();
	}
	
	public Profile getProfile() {
		return profile;
	}
	
	public PreflightListener getListener() {
		return listener;
	}
}
