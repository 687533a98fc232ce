/*
 * A table style with an empty name, built from the default table format and the default paragraph
 * properties.
 */
package com.solvalio.bb.table.model;

import com.solvalio.bb.b.e.paragraph.ParagraphPropertiesImpl;
import com.solvalio.bb.runstyles.XmlRunProperties;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;

public class DefaultTableRunProperties extends TableParagraphRunProperties {

	public DefaultTableRunProperties(TableFormat defaultTableRunProps, CTTblPrBase tblPrBase, CTTrPr rowPr, CTTcPr cellPr,
			ParagraphPropertiesImpl defaultParagraphProperties, XmlRunProperties documentProperties) {
		// Forwards to the base constructor, which throws IllegalArgumentException if
		// defaultTableRunProps or tblPrBase is null.
		super("", defaultTableRunProps, tblPrBase, rowPr, cellPr, defaultParagraphProperties, documentProperties);

	}

}
