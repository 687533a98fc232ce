package com.solvalio.bb.runstyles;

import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.bb.b.e.paragraph.BasedOnStyle;

/**
 * Same cascade as its parent except for the underline lookup, which is routed through
 * resolveUnderlined().
 */
public class DerivedRunProperties extends CascadingRunProperties {

	/**
	 * All arguments go straight to the parent constructor; which may be null is decided there.
	 */
	public DerivedRunProperties(XmlRunProperties direct, BasedOnStyle basedOn, RunProperties defaultStyle,
			RunProperties docDefaultRP, TableFormat tableStyle, RunProperties emptyRP) {
		super(direct, basedOn, defaultStyle, docDefaultRP, tableStyle, emptyRP);
	}

	// Resolved through resolveUnderlined() instead of the inherited lookup.
	@Override
	public Boolean isUnderlined() {
		return resolveUnderlined();
	}
}
