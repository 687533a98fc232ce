package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.drawing.model.Positioning;
import com.solvalio.office.OfficeException;
import com.solvalio.presentation.render.model.GraphicShape;
import com.solvalio.presentation.render.model.ShapeVisitor;
import com.solvalio.presentation.render.model.TableData;
import com.solvalio.util.LicenseValidator;
import org.docx4j.dml.CTTable;
import org.docx4j.dml.CTTableCol;
import org.docx4j.dml.CTTableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;

/**
 * A table in a graphic frame: the frame element gives the position and placeholder settings, the
 * tbl element (unmarshalled once as a DrawingML table) gives rows and column widths.
 */
public class Table2 implements GraphicShape {
	/**
	 * Built on first use and shared by all tables; a new unmarshaller is made per table.
	 */
	private static JAXBContext jaxbContext = null;

	private XmlElement frame;
	private CTTable table;
	private List<TableRow2> rows = null;

	/**
	 * A table that cannot be read has no rows and no columns.
	 */
	public Table2(XmlElement tbl, XmlElement frame) {
		this.frame = frame;
		// A document that cannot be parsed leaves table null, so the table has no rows and no
		// widths.
		Document document = tbl.parseDocument(DrawingNamespace.Drawing.getUri());
		if (document != null) {
			try {
				table = getContext().createUnmarshaller().unmarshal(document, CTTable.class).getValue();
			} catch (JAXBException e) {
				// If this call returns, table stays null.
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
		}
	}

	private static synchronized JAXBContext getContext() throws JAXBException {
		if (jaxbContext == null) {
			jaxbContext = JAXBContext.newInstance(CTTable.class);
		}
		return jaxbContext;
	}

	private XmlElement child(XmlElement parent, String localName) {
		List<XmlElement> children = parent.getChildren(DrawingNamespace.Presentation.getUri(), localName);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * The ph element of nvGraphicFramePr/nvPr, or null when the frame is no placeholder.
	 */
	private XmlElement placeholder() {
		// The variable holds nvGraphicFramePr first and then its nvPr child.
		XmlElement nvPr = child(frame, "nvGraphicFramePr");
		nvPr = nvPr != null ? child(nvPr, "nvPr") : null;
		return nvPr != null ? child(nvPr, "ph") : null;
	}

	@Override
	public boolean isVisible() {
		// True only for placeholders whose idx is absent or numeric.
		return getLevel() != null;
	}

	/**
	 * A ph element without idx gives index 0; an idx that cannot be read gives null.
	 */
	@Override
	public Integer getLevel() {
		XmlElement ph = placeholder();
		if (ph == null) {
			return null;
		}
		String idx = ph.getAttribute("idx");
		if (idx == null) {
			return 0;
		}
		try {
			return Integer.parseInt(idx);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public PlaceholderType getBorder() {
		XmlElement ph = placeholder();
		if (ph == null) {
			return null;
		}
		String type = ph.getAttribute("type");
		// valueOf throws IllegalArgumentException for a type that names no PlaceholderType
		// constant.
		return type != null ? PlaceholderType.valueOf(type) : null;
	}

	/**
	 * The xfrm of the graphic frame, or null.
	 */
	@Override
	public Positioning getPosition() {
		XmlElement xfrm = child(frame, "xfrm");
		// The frame's own xfrm, looked up in the presentation (p:) namespace.
		return xfrm != null ? new ShapeXfrm(xfrm) : null;
	}

	/**
	 * Built once; later calls return the same list.
	 */
	@Override
	public List<? extends TableData> getRows() {
		// The list is built once without locking, and every call returns that same list.
		if (rows == null) {
			rows = new ArrayList<TableRow2>();
			if (table != null) {
				for (CTTableRow row : table.getTr()) {
					rows.add(new TableRow2(row));
				}
			}
		}
		return rows;
	}

	/**
	 * Widths of the grid columns in points (12700 EMU per point).
	 */
	@Override
	public List<Float> getColumnWidths() throws OfficeException {
		if (table == null || table.getTblGrid() == null) {
			// Returns an empty list that cannot be changed.
			return Collections.emptyList();
		}
		List<Float> widths = new ArrayList<Float>();
		for (CTTableCol col : table.getTblGrid().getGridCol()) {
			// For example, a column of 914400 EMU (one inch) is 914400 / 12700 = 72 points.
			widths.add(col.getW() / 12700f);
		}
		return widths;
	}

	@Override
	public void accept(ShapeVisitor visitor) {
		visitor.visit(this);
	}
}
