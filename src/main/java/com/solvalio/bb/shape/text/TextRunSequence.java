/*
 * Wraps a RichText built from a list of text nodes and exposes it as styled text. The layout
 * source and getPlainText both come from the delegate's same attributed string, and comments are
 * passed on to the delegate.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.ib.text.layout.TextSource;
import com.solvalio.office.OfficeException;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.text.model.StyledText;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;

import java.text.AttributedString;
import java.util.List;

public class TextRunSequence implements StyledText, Marker {
	private RichText delegate;
	
	public TextRunSequence(List<? extends TextNode> items) throws OfficeException {
		delegate = new RichText(items);
	}

	@Override
	public TextSource createLayoutSource() {
		return new TextSource(delegate.getPlainText());
	}

	@Override
	public AttributedString getPlainText() {
		return delegate.getPlainText();
	}

	public void setComments(List<NamedMarker> comments) {
		delegate.addComments(comments);
	}

}
