/*
 * Produces a paragraph style for a cell from its style provider and the workbook, and may fail
 * with OfficeException.
 */
package com.solvalio.sheet;

import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.office.OfficeException;

public interface CellRenderer {
	
	  ParagraphStyle render(CellStyleProvider style, Workbook context) throws OfficeException;

}
