package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.MergeCell;
import com.solvalio.ooxml.jaxb_schemas.spreadsheetml2006.main.CTMergeCell;

/**
 * Exposes the reference string of one merged cell range.
 */
public class MergeCellAdapter implements MergeCell {
	private CTMergeCell mergeCell;
	
	public MergeCellAdapter (CTMergeCell mergeCell) {
		this.mergeCell = mergeCell;
	}

	@Override public String getRef() {
		return mergeCell.getRef();
	}
}
