/*
 * Presents a list of text nodes, held as a RichText, as both styled text and a marker: the
 * attributed plain text and the hyperlink layout source both come from that RichText's plain text,
 * and annotations set later are added to it as comments.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.text.model.StyledText;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.ib.text.layout.HyperlinkTextSource;
import com.solvalio.office.OfficeException;

import java.text.AttributedString;
import java.util.List;

public class TextContent implements StyledText, Marker {
	private RichText content;
	
	public TextContent(List<? extends TextNode> items) throws OfficeException {
		content = new RichText(items);
	}

	@Override
	public HyperlinkTextSource createLayoutSource() {
		return new HyperlinkTextSource(content.getPlainText());
	}

	@Override
	public AttributedString getPlainText() {
		return content.getPlainText();
	}

	public void setAnnotations(List<NamedMarker> comments) {
		content.addComments(comments);
	}
}
