package com.solvalio.pdf.source;

import com.solvalio.pdf.io.Messages;

/**
 * A PDF document source that is actually empty, but still has a name.
 *
 */
public class NamedSource implements DocumentSource {
	private String name;

	public NamedSource() {
		this.name = Messages.Localizer.getString("Untitled");
	}

	public NamedSource(String name) {
		this.name = name;
	}
	
	@Override
	public boolean isSameAs(DocumentSource source) {
		// Identity only: two NamedSources with the same name are never the same document.
		return source == this;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLocation() {
		return "";
	}

	@Override
	public RandomAccessSource openData() {
		// No data. Callers must handle null, as DocumentSource allows.
		return null;
	}

}
