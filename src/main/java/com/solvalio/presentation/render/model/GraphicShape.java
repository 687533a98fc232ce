package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.office.OfficeException;

import java.util.List;

/**
 * An embedded object in a slide, such as a table.
 *
 */
public interface GraphicShape extends Shape2 {
	/**
	 * Returns true if the frame is a placeholder.
	 */
	public boolean isVisible();

	/**
	 * Returns the placeholder index, or null.
	 * @return
	 */
	public Integer getLevel();
	
	/**
	 * Returns the placeholder type, or null when none is given.
	 */
	public PlaceholderType getBorder();
	
	public Positioning getPosition();
	
	/**
	 * Returns the table rows in the frame, each with its own cells and height.
	 */
	public List<? extends TableData> getRows();
	
	/**
	 * Returns the widths of columns.
	 * @return
	 * @throws OfficeException
	 */
	List<Float> getColumnWidths() throws OfficeException;
}
