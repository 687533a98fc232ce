package com.solvalio.optimizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Helper class for managing the top level results of an audit.
 *
 */

public class AuditResults {

	private List<AuditResult> results;
	private long documentBytes;
	private long countedBytes;
	private long totalCount;
	
	/**
	 * The list is kept by reference, not copied.
	 */
	public AuditResults (List<AuditResult> results, long documentBytes) {
		this.results = results;
		this.documentBytes = documentBytes;
		computeTotals();
	}

	/**
	 * Totals are taken once, at construction; later changes to the list or its entries are not
	 * reflected.
	 */
	private void computeTotals () {
		totalCount = 0;
		countedBytes = 0;
		for (AuditResult r : results) {
			// totalCount adds each top-level entry's size; children are not walked here.
			totalCount += r.getSize();
			countedBytes += r.getBytes();
		}
		
	}

	/**
	 * The list of audit results for each different aspect measured (images,
	 * fonts, etc).
	 * 
	 * @return the results for each aspect measured.
	 */
	public List<AuditResult> getResults() {
		return results;
	}
	
	
	/** The total number of bytes counted for all of the results.
	 * The number of bytes not counted can be found by subtracting getCountedBytes() from
	 * getDocumentBytes().
	 */
	public long getCountedBytes() {
		return countedBytes;
	}
	
	/** The total document size in bytes.  */
	public long getDocumentBytes() {
		return documentBytes;
	}
	
	/** The sum of all object counts in all of the audit results */
	public Object getTotalCount () {
		return totalCount;
	}

	public void writeTo(OutputStream os) throws IOException {
		com.solvalio.xml.Attributes2 tree = buildResultTree();
		tree.write(os);
	}

	public com.solvalio.xml.Attributes2 buildResultTree () {
		com.solvalio.xml.Attributes2 root = new com.solvalio.xml.Attributes2 ("auditResults");
		root.setAttribute("documentBytes", documentBytes);
		root.setAttribute("countedBytes", countedBytes);
		root.setAttribute("totalCount", totalCount);
		for (AuditResult ar : getResults())
			root.addChild(ar.buildResultNode());
		return root;
	}
}
