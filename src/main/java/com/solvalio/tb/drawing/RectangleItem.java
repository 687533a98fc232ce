package com.solvalio.tb.drawing;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;

import java.awt.geom.Rectangle2D;

public class RectangleItem extends PageEntry implements PageInfo, DocumentProvider {

	/**
	 * Returned unchanged by getModel; the value is whatever either constructor received, including
	 * null.
	 */
	private ComplianceCheck payload;

	/**
	 * Constructor with Model.
	 * 
	 * @param name
	 *            the name
	 * @param description
	 *            the description
	 * @param pageNum
	 *            the page number
	 * @param pageRect
	 *            the rectangle on the page
	 * @param selected
	 *            the selected flag
	 * @param visible
	 *            the visible flag
	 * @param model
	 *            this will be returned via calls to getModel()
	 */
	public RectangleItem(String name, String description, int pageNum, Rectangle2D pageRect, boolean selected, boolean visible,
			ComplianceCheck model) {
		super(name, description, pageNum, pageRect, selected, visible);
		this.payload = model;
	}

	/**
	 * Delegates to the main constructor, which stores the model as the payload and passes the
	 * remaining values on to PageEntry.
	 */
	public RectangleItem(String name, String description, int pageNum, Rectangle2D pageRect, boolean visible,
			ComplianceCheck model) {
		this(name, description, pageNum, pageRect, visible, true, model);
	}

	/**
	 * Implements the accessor shared by PageInfo and DocumentProvider and returns the same
	 * instance on every call.
	 */
	@Override
	public ComplianceCheck getModel() {
		return this.payload;
	}
}
