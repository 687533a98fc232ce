/*
 * Single type that joins the base-style, table, cell and row style interfaces.
 */
package com.solvalio.bb.table.model;

import com.solvalio.bb.b.e.paragraph.BasedOnStyle;

public interface TableFormat extends BasedOnStyle, TableStyleProperties, CellProperties, StyleSettings {

}
