/*
 * Holds the state behind a context tree: document, profile, error handler, dirty flag, a marker
 * cache and color-space counts, which wrappers reach through delegation. As its own element source
 * it yields a RootNode and then a CanvasContext, both built on this context. Both constructors
 * seed the cache first.
 */
package com.solvalio.tb.content;

import com.solvalio.db.compliance.Profile;
import com.solvalio.db.font.CacheMarker;
import com.solvalio.db.font.EntryMarker;
import com.solvalio.db.selection.ContentFilter;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounts;
import com.solvalio.tb.g.nodes.RootNode;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.pdfa.intent.OutputIntentProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultContext implements Context2, Iterable<Element2> {

	private PdfaDocument document;
	private ErrorHandler options;
	private boolean dirty;
	/**
	 * lookup returns null for an absent key; store replaces any entry already held for that key.
	 */
	private Map<EntryMarker, CacheMarker> cache = new HashMap<EntryMarker, CacheMarker>();
	private ColorSpaceCounts resources;
	private Profile database;

	public DefaultContext(PdfaDocument document, Profile database, ErrorHandler options) {
		this.document = document;
		this.database = database;
		this.options = options;
		initHandlers();
		// Without caller-supplied counts, each context gets its own new ColorSpaceCounter.
		this.resources = new ColorSpaceCounter();
	}

	public DefaultContext(PdfaDocument document, Profile database, ErrorHandler options, ColorSpaceCounts resources) {
		this.document = document;
		this.database = database;
		this.options = options;
		this.resources = resources;
		initHandlers();
	}

	@Override
	public PdfaDocument getDocument() {
		return document;
	}

	@Override
	public Profile getDatabase() {
		return database;
	}

	@Override
	public ErrorHandler getOptions() {
		return options;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public CacheMarker lookup(EntryMarker key) {
		return cache.get(key);
	}

	@Override
	public void store(EntryMarker key, CacheMarker value) {
		cache.put(key, value);
	}

	private void initHandlers() {
		// Pre-registers an OutputIntentProfile under ContentFilter.NONE, so lookup of that key
		// succeeds before any store; a later store with that key replaces it.
		cache.put(ContentFilter.NONE, new OutputIntentProfile(this));
	}

	@Override
	public Iterator<Element2> iterator() {
		// New elements are built on every call, so each iteration gets fresh RootNode and
		// CanvasContext objects.
		List<Element2> list = new ArrayList<Element2>();
		list.add(new RootNode(this));
		list.add(new CanvasContext(this));
		return list.iterator();
	}

	@Override
	public Iterable<Element2> getElements() {
		return this;
	}

	@Override
	public ColorSpaceCounts getResources() {
		return resources;
	}

}
