/*
 * Collects link markers as horizontal runs, each with an offset and a width, and turns them into
 * PDF link annotations. draw walks the entries from left to right and advances x by each entry's
 * width, so the entries sit side by side. A visible marker becomes a go-to link looked up in the
 * entry map by its text; any other marker becomes a URI link to that text.
 */
package com.solvalio.ib.layout;

import com.solvalio.bb.marker.TextMarker;
import com.solvalio.graphics.PdfPage;
import com.solvalio.layout2.PageBuffer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.font3.PageResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarkerSet {
	private class Entry {
		float offset;
		float width;
		TextMarker marker;

		Entry(float offset, float width, TextMarker marker) {
			this.width = width;
			this.marker = marker;
			this.offset = offset;
		}
	}

	private List<Entry> entries = new ArrayList<>();

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public float totalWidth() {
		float cumulativeWidth = 0f;
		for (Entry entry : entries) {
			cumulativeWidth += entry.width;
		}
		return cumulativeWidth;
	}

	public void add(float offset, float width, TextMarker marker) {
		entries.add(new Entry(offset, width, marker));
	}

	public void add(float width, TextMarker marker) {
		add(0f, width, marker);
	}

	public void draw(PdfPage page, float x, float y, float height, Map<String, PageBuffer.TextEntry> entryMap)
			throws PDFException {
		for (Entry entry : entries) {
			// Example: starting at x 10 with entries of width 30 and 20 and offsets of 0, the
			// rectangles start at 10 and 40. An entry's offset moves only its own rectangle and
			// not the ones after it.
			drawEntry(entry, page, x + entry.offset, y, height, entryMap);

			x += entry.width;
		}
	}

	private void drawEntry(Entry entry, PdfPage page, float x, float y, float height,
			Map<String, PageBuffer.TextEntry> entryMap) throws PDFException {
		LinkAnnotation link = new LinkAnnotation(0.0, page.getPageContext().getResources());
		link.setBounds(x, y, entry.width, height);
		link.setBorderWidth(0.0);
		String markerText = entry.marker.getText();
		if (entry.marker.isVisible()) {
			addLink(link, entryMap, markerText);
		} else {
			addUriLink(link, markerText);
		}
		page.addAnnotation(link);
	}

	private void addLink(LinkAnnotation link, Map<String, PageBuffer.TextEntry> entryMap, String markerText) {
		PageBuffer.TextEntry output = entryMap.get(markerText);

		// When the marker text has no entry in the map, the link gets no actions but is still
		// added to the page.
		if (output != null) {
			List actions = new ArrayList<>(1);
			actions.add(new GotoAction(output.getFont(), (int) output.getX(), (int) output.getY(), -1.0));
			link.setActions(actions);
		}
	}

	private void addUriLink(LinkAnnotation link, String markerText) {
		List actions = new ArrayList<>(1);
		actions.add(new UriAction(markerText));
		link.setActions(actions);
	}

	public void append(MarkerSet children) {
		// The same entry objects are added by reference, not copied.
		this.entries.addAll(children.entries);
	}
}
