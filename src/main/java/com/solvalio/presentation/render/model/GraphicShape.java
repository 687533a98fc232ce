package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.ShapeTransform;
import com.solvalio.office.OfficeException;

import java.util.List;

/**
 * An embedded object in a slide, such as a table.
 *
 */
public interface GraphicShape extends Shape2 {
	/**
	 * Returns true if the frame may not be changed.
	 */
	public boolean isLocked();

	/**
	 * Returns an ID number for this frame.
	 * @return
	 */
	public Integer getId();
	
	/**
	 * Returns the transform that places the frame.
	 */
	public ShapeTransform getDocument();
	
	public Positioning getPosition();
	
	/**
	 * Returns the table rows in the frame, each with its own cells and height.
	 */
	public List<? extends TableData> getTables();
	
	/**
	 * Returns the widths of columns.
	 * @return
	 * @throws OfficeException
	 */
	List<Float> getColumnWidths() throws OfficeException;
}
