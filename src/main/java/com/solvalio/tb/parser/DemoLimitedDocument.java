/*
 * Extends ErrorHandler so that, before its results are read or written, the records are sorted
 * into page order once and some descriptions are replaced with a demo-mode notice. Every output
 * override calls ensureSorted first, which runs sortRecords only on its first call; sortRecords
 * orders the list and then passes each record through applyDemoLimit, which keeps a running total
 * and a counter per page and record name to decide which records to mask.
 */
package com.solvalio.tb.parser;

import com.solvalio.db.PreflightListener;
import com.solvalio.db.compliance.Profile;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.ViewSettings;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Error handler for demo mode that hides the details of some of the reported
 * results.
 */
public class DemoLimitedDocument extends ErrorHandler {

	/**
	 * Utility class to count the number of errors of each type (per page).  
	 */
	private static class UsageCounter {
		/**
		 * Records seen so far by this counter.
		 */
		int count;
		/**
		 * Records masked so far; each increase pushes the next masking further out.
		 */
		int limit;
		
		/**
		 * True when count exceeds rate times limit; with rate 3 and limit 1, a count of 4 or more
		 * is needed.
		 */
		public boolean withinLimit(int rate) {
			if (rate * limit < count)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Becomes true after the first sort, so the counters never see the same records twice.
	 */
	private boolean dirty = false;
	private UsageCounter totals = new UsageCounter();
	
	/**
	 * Counters keyed by page number and then record name, created on demand by getCounter.
	 */
	private Map<Integer, Map<String, UsageCounter>> countsByPage = new HashMap<Integer, Map<String, UsageCounter>>();
		
	public DemoLimitedDocument(ProcessDocument doc, Profile m, PreflightListener checker) {
		super(doc, m, checker);
	}
	
	@Override
	public List<PageInfo> getPages() {
		ensureSorted();
		return super.getPages();
	}
	
	/**
	 * Sorts the records and applies the demo limit, once, before the results
	 * are used.
	 */
	private void ensureSorted() {
		if(!dirty){
			sortRecords();
			dirty = true;
		}
	}
	
	/**
	 * Sort by page num.  Within page, sort by name, and then details.  Within details, sort by bounds.
	 */
	private void sortRecords() {
		// Sort the records by document order
		Collections.sort(results, new Comparator<PageInfo>() {
			public int compare(PageInfo o1, PageInfo o2) {
				if(o1.getPageNumber() < o2.getPageNumber()){
					return -1;
				}
				if(o1.getPageNumber() > o2.getPageNumber()){
					return 1;
				}
				int nameCheck = o1.getName().compareTo(o2.getName());
				if(nameCheck != 0){
					return nameCheck;
				}
				
				int detailCheck = o1.getDescription().compareTo(o2.getDescription());
				if(detailCheck != 0){
					return detailCheck;
				}

				Rectangle2D r1 = o1.getBounds();
				Rectangle2D r2 = o2.getBounds();
				// Records without bounds sort after those with bounds; two records with bounds
				// compare by their string form.
				if (r1 == null)
					if (r2 == null)
						return 0;
					else
						return 1;
				else if (r2 == null)
					return -1;
				else
					return r1.toString().compareTo(r2.toString());
			}
		});
		
		// Masking runs after sorting, so which records get masked depends on this order; set
		// replaces each record in place and keeps the list length.
		ListIterator<PageInfo> iter = results.listIterator();
		
		while(iter.hasNext()){
			PageInfo rec1 = iter.next();
			iter.set(applyDemoLimit(rec1));				
		}
	}
	
	private PageInfo applyDemoLimit(PageInfo rec1) {
		UsageCounter pageCounts = getCounter(rec1.getPageNumber(), rec1.getName());
		// Replace the description once both the total and the per-page counters pass their thresholds.
		if(totals.withinLimit(10) && totals.count > 10 && pageCounts.withinLimit(3) && pageCounts.count > 0){
			rec1 = new PageEntry(rec1.getName(), "Details not available in DEMO MODE" , rec1.getPageNumber(), rec1.getBounds(), rec1.isMarked(), rec1.isEnabled());
			totals.limit++;
			pageCounts.limit++;
		}

		// Counted after the check, so the current record is not part of its own threshold.
		totals.count++;
		pageCounts.count++;
		
		return rec1;
	}
	private UsageCounter getCounter(int pageNumber, String name) {
		Integer n = Integer.valueOf(pageNumber);
		if(!countsByPage.containsKey(n)){
			countsByPage.put(n, new HashMap<String, UsageCounter>());
		}

		Map<String, UsageCounter> pageCounts = countsByPage.get(n);
		UsageCounter check = pageCounts.get(name);
		if(check == null){
			check = new UsageCounter();
			pageCounts.put(name, check);
		}
		
		return check;
	}
	
	@Override
	public void close() {
		ensureSorted();
		super.close();
	}
				
	
	@Override
	public void printStructure(PrintStream p) {
		ensureSorted();
		super.printStructure(p);
	}
	
	
	@Override
	public void saveChanges() throws PDFException {
		ensureSorted();
		super.saveChanges();
	}
	
	@Override
	public void generateReport(int start, int stop, ViewSettings styler) throws PDFException, IOException {
		ensureSorted();
		super.generateReport(start, stop, styler);
	}

	@Override
	public void writePagesWithSettings(OutputStream s, int start, int stop, ViewSettings	styler)
			throws PDFException, IOException {
		ensureSorted();
		super.writePagesWithSettings(s, start, stop, styler);
	}

	@Override
	public void writePagesToFileWithSettings(String f, int start, int stop, ViewSettings	styler)
						throws PDFException, IOException {
		ensureSorted();
		super.writePagesToFileWithSettings(f, start, stop, styler);
	}

}
