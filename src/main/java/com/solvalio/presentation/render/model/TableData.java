package com.solvalio.presentation.render.model;

import com.solvalio.office.OfficeException;

import java.util.List;

/**
 * Describes the content and layout of a table row.
 * 
 *
 */
public interface TableData {
	/**
	 * Return the list of cells.
	 * @return
	 */
	List<? extends ShapeProperties> getCells();
	
	/**
	 * Return the height.
	 * @return
	 * @throws OfficeException
	 */
	float getRowHeight() throws OfficeException;
}
