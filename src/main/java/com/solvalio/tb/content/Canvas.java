/*
 * Extends Context2 with calls that report check results as text, query or set document flags, and
 * register a color model.
 */
package com.solvalio.tb.content;

import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.tb.pdfua.Check;

public interface Canvas extends Context2 {

	void addText(Check kind, String name, boolean bln);

	void addTextWithFlags(Check kind, String text, boolean isRequired, boolean isField);

	boolean isEditing();

	void commit();

	void addItem(ColorModelBase kind);
}
