/*
 * Registers embedded-file rules in the lists inherited from BaseTypeRegistry. The filespec
 * collector goes into types and elements, the subtype check into bindings and elements, and the
 * MIME, AF entry and AF relationship checks into bindings.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.embed.mime.AfEntryMissingReporter;
import com.solvalio.tb.embed.mime.AfRelationshipCheck;
import com.solvalio.tb.embed.mime.AfTrackerRegistrar;
import com.solvalio.tb.embed.mime.EmbeddedFileStreamMimeCheck;
import com.solvalio.tb.embed.mime.FileStreamSubtypeCheck;
import com.solvalio.tb.embed.mime.FilespecCollector;
import com.solvalio.tb.embed.mime.MissingAfRelationshipHandler;

public class StandardPipeline extends BaseTypeRegistry {
	public StandardPipeline(Context2 context) {
		super(context);
	}

	@Override
	protected void registerHandlers() {
		FilespecCollector fsFinder = new FilespecCollector();
		types.add(fsFinder);
		elements.add(fsFinder);

		FileStreamSubtypeCheck subtype = new FileStreamSubtypeCheck();
		bindings.add(subtype);
		elements.add(subtype);

		EmbeddedFileStreamMimeCheck efSubtype = new EmbeddedFileStreamMimeCheck();
		bindings.add(efSubtype);

		// The reporter and relationship handler are not added themselves; each reaches the run
		// only through the wrapper built around it.
		AfEntryMissingReporter efListener = new AfEntryMissingReporter();
		AfTrackerRegistrar afListener = new AfTrackerRegistrar(efListener);
		bindings.add(afListener);

		MissingAfRelationshipHandler relationshipListener = new MissingAfRelationshipHandler();
		AfRelationshipCheck afRelationship = new AfRelationshipCheck(relationshipListener);
		bindings.add(afRelationship);
	}
}
