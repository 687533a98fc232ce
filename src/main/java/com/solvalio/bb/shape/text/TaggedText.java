/*
 * Pairs rich text built from a list of runs with a tag string: the runs go through RichText once
 * in the constructor, and layout gets a TaggedTextSource made from that text and the tag. Text
 * access and comment insertion delegate to the same RichText.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.text.model.StyledText;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.office.OfficeException;
import com.solvalio.ib.text.layout.TaggedTextSource;

import java.text.AttributedString;
import java.util.List;

public class TaggedText implements StyledText, Marker {

	private RichText richText;
	private String tag;

	public TaggedText(List<? extends TextNode> runs, String tag) throws OfficeException {
		this.richText = new RichText(runs);
		this.tag = tag;
	}

	@Override
	public TaggedTextSource createLayoutSource() {
		// Reads the current attributed text, so comments added earlier are part of the layout
		// source.
		return new TaggedTextSource(richText.getPlainText(), tag);
	}

	@Override
	public AttributedString getPlainText() {
		return richText.getPlainText();
	}

	public void addComments(List<NamedMarker> comments) {
		richText.addComments(comments);
	}

}
