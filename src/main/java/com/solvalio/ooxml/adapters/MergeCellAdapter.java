/*
 * Wraps an xlsx4j merge-cell record and returns its range reference string unchanged, with no
 * parsing or validation.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.MergeCell;
import org.xlsx4j.sml.CTMergeCell;

public class MergeCellAdapter implements MergeCell {
	private CTMergeCell mergeCell;
	
	public MergeCellAdapter (CTMergeCell mergeCell) {
		this.mergeCell = mergeCell;
	}

	@Override public String getRef() {
		return mergeCell.getRef();
	}
}
