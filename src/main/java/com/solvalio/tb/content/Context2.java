/*
 * Gives elements access to the document, profile, error handler, a dirty flag, a marker cache, the
 * top-level elements and color-space counts; DefaultContext holds this state and wrappers forward
 * to it.
 */
package com.solvalio.tb.content;

import com.solvalio.db.compliance.Profile;
import com.solvalio.db.font.CacheMarker;
import com.solvalio.db.font.EntryMarker;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounts;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

public interface Context2 {
	
	PdfaDocument getDocument();

	Profile getDatabase();

	ErrorHandler getOptions();

	boolean isDirty();

	void setDirty(boolean dirty);

	CacheMarker lookup(EntryMarker entry);

	void store(EntryMarker entry, CacheMarker marker);

	Iterable<Element2> getElements();

	ColorSpaceCounts getResources();

}
