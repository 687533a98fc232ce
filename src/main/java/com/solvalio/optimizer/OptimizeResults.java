package com.solvalio.optimizer;

import com.solvalio.xml.XmlWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Contains the results of the attempted optimizations performed on a document.
 * Within this result is additional information on the size differences and counts
 * for the various optimizations.
 * <p/>
 * The getOriginalBytes() gives the number of bytes of the original file size.  The
 * getNewBytes() will give the file size of the output file.
 * <p/>
 * The getResults() will give a tree of different categories and the counts of how
 * many optimizations of each type were applied.
 *
 */

public class OptimizeResults {

	private List<OptimizeResult> results;
	
	private long originalBytes;
	private long newBytes;

	/**
	 * newBytes is supplied by the caller, not measured here, and is not checked against
	 * originalBytes.
	 */
	public OptimizeResults (List<OptimizeResult> results, long originalBytes, long newBytes) {
		// The list is kept by reference; getResults returns that same list.
		this.results = results;
		this.originalBytes = originalBytes;
		this.newBytes = newBytes;
	}

	/** The list of different optimization results.  Each type of optimization produces
	 * a list of entries for the different categories.
	 */
	public List<OptimizeResult> getResults() {
		return results;
	}
	
	public long getOriginalBytes() {
		return originalBytes;
	}

	public long getNewBytes() {
		return newBytes;
	}


	/** Writes out the xml result data to the specified stream.  */
	public void writeTo(OutputStream os) throws IOException {
		XmlWriter xrw = new XmlWriter (os);
		xrw.write(buildResultTree(), true);
	}

	/** Returns an optimizeResults tree that contains the original and new bytes and a sub tree of optimizeResult
	 * entries describing what was optimized in this document.
	 */
	public com.solvalio.xml.Attributes2 buildResultTree () {
		com.solvalio.xml.Attributes2 root = new com.solvalio.xml.Attributes2 ("optimizeResults");
		root.setAttribute("originalBytes", originalBytes);
		root.setAttribute("newBytes", newBytes);
		// One child per result, in list order; a null list makes this loop throw a
		// NullPointerException.
		for (OptimizeResult ar : getResults())
			root.addChild(ar.buildResultNode());
		return root;
	}
}
