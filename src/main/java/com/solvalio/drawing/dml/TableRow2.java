/*
 * Wraps a docx4j CTTableRow as TableData. It lazily builds one TableCell2 per tc element and
 * reports the row height converted from EMUs to points.
 */
package com.solvalio.drawing.dml;

import com.solvalio.presentation.render.model.ShapeProperties;
import com.solvalio.presentation.render.model.TableData;
import com.solvalio.office.OfficeException;
import org.docx4j.dml.CTTableCell;
import org.docx4j.dml.CTTableRow;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.List;

public class TableRow2 implements TableData {

	private CTTableRow row;
	private List<ShapeProperties> cells = null;

	public TableRow2(CTTableRow row) {
		this.row = row;
	}

	@Override
	public List<? extends ShapeProperties> getCells() {
		// Built once and then reused, so the same TableCell2 instances, with their cached borders,
		// are returned on every call in tc order.
		if (cells == null) {
			cells = new ArrayList<>();
			for (CTTableCell cell : row.getTc()) {
				cells.add(new TableCell2(cell));
			}
		}

		return cells;
	}

	@Override
	public float getRowHeight() throws OfficeException {
		String h = String.valueOf(row.getH());
		int height = 0;
		try {
			height = Integer.parseInt(h);
		} catch (NumberFormatException e) {
			LicenseValidator.rethrowIfDev(e);
		}
		// Divides by 12700 EMUs per point, so h=370840 gives 29.2. An unparsable value gives 0 if
		// rethrowIfDev returns.
		return height / 12700.0f;
	}
}
