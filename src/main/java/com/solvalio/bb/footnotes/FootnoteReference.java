package com.solvalio.bb.footnotes;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.elements.ElementContainer;
import com.solvalio.bb.elements.ElementContainerFactory;
import com.solvalio.bb.elements.ElementVisitable;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.text.layout.TextLayoutSource;
import com.solvalio.xml.Attributes2;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.Footnote;
import com.solvalio.layout2.FootnoteArea;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.Page;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.util.Enumeration;
import java.util.List;

/**
 * Stands for a footnote reference in body text: it parses the reference element's id and, during
 * layout, places the matching footnote in the footnote area of the current page.
 * FootnoteBlockLayout walks from the line's page area up to the Page and asks the document
 * context's footnote factory for the container with that id. Once the footnote is in the area, it
 * emits a zero-size FootnoteBody and finishes.
 */
public class FootnoteReference implements ElementVisitable {

	private String footnoteId;
	private DocumentContext footnotes;

	public FootnoteReference(String footnoteReference, DocumentContext footnotes) {
		Attributes2 m = new Attributes2();
		m.parse(footnoteReference);

		// use the first attribute ending in ":id", whatever its namespace prefix
		Enumeration<String> names = m.getAttributeNames();
		// This is the fallback when no attribute ends in ":id". footnoteId stays null if the
		// chosen attribute is absent or not a String.
		String keyName = "w:id";
		while (names.hasMoreElements()) {
			String key = names.nextElement();
			if (key.endsWith(":id")) {
				keyName = key;
				break;
			}
		}
		
		Object o = m.getAttribute(keyName);
		if (o instanceof String) {
			footnoteId = (String) o;
		}
		
		this.footnotes = footnotes;
	}

	@Override
	public TextLayoutSource createLayoutSource() {
		return new FootnoteBlockLayout();
	}
	
	public String getFootnoteId() {
		return footnoteId;
	}
	
	/**
	 * An empty placeholder item: it has zero size and no content, and painting or visiting it
	 * draws nothing.
	 */
	private class FootnoteBody extends LayoutItem {

		protected FootnoteBody(float baseline, float x, float tx, float sx, float ascent, float descent, LayoutSettings line) {
			super(baseline, x, tx, sx, ascent, descent, line);
		}

		@Override
		public void accept(ContentVisitor pdfOutputContext) throws OfficeException, PDFException {
		}

		@Override
		public void paint(Graphics2D g2) throws LayoutException, OfficeException {
		}

		@Override
		public float getBoxWidth() {
			return 0;
		}

		@Override
		public boolean hasContent() {
			return false;
		}

		@Override
		public float getAscent() {
			return 0;
		}

		@Override
		public float getDescent() {
			return 0;
		}

		@Override
		public float getAdvance() {
			return 0;
		}
	}
	
	private class FootnoteBlockLayout implements TextLayoutSource {
		private boolean done = false;
		
		@Override
		public boolean isExhausted() {
			return done;
		}
		
		@Override
		public List<? extends LayoutItem> readAll(LayoutSettings line) throws LayoutException {
			done = true;
			return null;
		}

		@Override
		public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings line) throws OfficeException {
			ElementContainerFactory containerFactory = footnotes.getFootnotes();
			LayoutContainer node = line.getPageArea();
			while (!(node instanceof Page) && node != null) {
				node = node.getPageArea();
			}

			if (node instanceof Page) {
				ElementContainer container = containerFactory.getContainer(footnoteId);
				if (container == null) {
					LicenseValidator.rethrowIfDev(new RuntimeException("Likely document error, but might want to have development confirm this"));
					done = true;
					return new Either.Left<LayoutItem, LayoutElement>(null);
				}
				
				Page page = (Page) node;
				FootnoteArea area = page.getFootnoteArea();
				// The line's parent bottom is the limit tryAddFootnote gets for fitting the new
				// footnote.
				float maxY = line.getParentBottom();

				// A footnote already placed under this id is not added twice, so a second
				// reference to the same id on that page only emits the body item.
				if (area.hasFootnoteWithId(footnoteId) ||
						area.tryAddFootnote(new Footnote(container, area, footnoteId), maxY)) {
					done = true;
					return new Either.Left<LayoutItem, LayoutElement>(new FootnoteBody(0, 0, 0, 0, 0, 0, line));
				}
			} else {
				LicenseValidator.rethrowIfDev(new RuntimeException("unexpected error: parent Page Layout not found"));
				done = true;
			}

			// This is reached in two cases. If the footnote did not fit, done is still false, so
			// isExhausted keeps reporting work left. If no Page was found, done is already set.
			return new Either.Left<LayoutItem, LayoutElement>(null);
		}

		@Override
		public TextLayoutSource clone() {
			FootnoteBlockLayout copy = new FootnoteBlockLayout();
			// done is the only state here; the copy reaches footnoteId and footnotes through the
			// same outer instance.
			copy.done = done;
			return copy;
		}
		
	}
}
