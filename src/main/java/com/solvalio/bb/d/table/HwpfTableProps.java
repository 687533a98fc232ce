package com.solvalio.bb.d.table;

import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableProperties;
import org.apache.poi.hwpf.usermodel.TableRow;

import java.lang.reflect.Field;

/**
 * Table properties (TAP) of a Word binary table. POI reads the TAP of each row from the row-end
 * paragraph but keeps it private to TableRow; the table-level values (borders, justification,
 * positioning) are those of the first row.
 */
final class HwpfTableProps {

	/**
	 * Null when POI's private field cannot be opened; every row then reads as default properties.
	 */
	private static final Field TPROPS;

	static {
		Field f = null;
		try {
			f = TableRow.class.getDeclaredField("_tprops");
			f.setAccessible(true);
		} catch (ReflectiveOperationException | RuntimeException e) {
			f = null;
		}
		TPROPS = f;
	}

	private HwpfTableProps() {
	}

	/** The properties of the given row; empty properties when they cannot be read. */
	static TableProperties of(TableRow row) {
		// A null row or an unreadable field gives default properties, never null.
		if (TPROPS != null && row != null) {
			try {
				Object p = TPROPS.get(row);
				if (p instanceof TableProperties)
					return (TableProperties) p;
			} catch (IllegalAccessException e) {
				// fall through to empty properties
			}
		}
		return new TableProperties();
	}

	/** The properties of the table, taken from its first row. */
	static TableProperties of(Table table) {
		// Row 0 stands for the whole table; a table without rows gets default properties.
		return of(table.numRows() > 0 ? table.getRow(0) : null);
	}
}
