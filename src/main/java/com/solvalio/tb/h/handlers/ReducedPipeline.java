/*
 * Fills the ConfigurablePipeline hook with embedded-file rules. A filespec collector visits and
 * listens, the stream subtype check handles and listens, and handlers for MIME type, AF entries
 * and AF relationships follow.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.embed.mime.AfEntryFixer;
import com.solvalio.tb.embed.mime.AfRelationshipCheck;
import com.solvalio.tb.embed.mime.AfRelationshipDefaulter;
import com.solvalio.tb.embed.mime.AfTrackerRegistrar;
import com.solvalio.tb.embed.mime.EmbeddedFileMimeTypeSetter;
import com.solvalio.tb.embed.mime.FileStreamSubtypeCheck;
import com.solvalio.tb.embed.mime.FilespecCollector;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;

public class ReducedPipeline extends ConfigurablePipeline {
	public ReducedPipeline(Context2 options, ColorSpaceCounter colorSpaceFinder) {
		super(options, colorSpaceFinder);
	}

	@Override
	protected void registerFilters() {
		// As placed by the ConfigurablePipeline constructor, these filters sit between the
		// separation color-space check and the image check.
		FilespecCollector fsFinder = new FilespecCollector();
		filters.add(fsFinder);
		listeners.add(fsFinder);

		FileStreamSubtypeCheck subtype = new FileStreamSubtypeCheck();
		handlers.add(subtype);
		listeners.add(subtype);

		EmbeddedFileMimeTypeSetter setter = new EmbeddedFileMimeTypeSetter();
		handlers.add(setter);

		// Only the registrar is registered; the AfEntryFixer reaches the run through it, and the
		// relationship defaulter likewise reaches it through the relationship check.
		AfEntryFixer listener = new AfEntryFixer();
		AfTrackerRegistrar comProcess = new AfTrackerRegistrar(listener);
		handlers.add(comProcess);

		AfRelationshipDefaulter relationshipFixer = new AfRelationshipDefaulter();
		AfRelationshipCheck afRelationship = new AfRelationshipCheck(relationshipFixer);
		handlers.add(afRelationship);
	}
}
