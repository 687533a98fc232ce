/*
 * Places footnote content on the page that lays out its anchor. On readNext, the cursor climbs the
 * container chain from the settings' page area to the enclosing Page. It fetches the content for
 * anchorId from the document's footnote factory and offers it to that page's footnote area. Once
 * the footnote is present there, the cursor emits one zero-size EmptyShape and marks itself done.
 * The done flag is the only state a cursor keeps, and clone copies it.
 */
package com.solvalio.word.reader.footnote;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.elements.ElementContainer;
import com.solvalio.bb.elements.ElementContainerFactory;
import com.solvalio.bb.elements.ElementVisitable;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.Footnote;
import com.solvalio.layout2.FootnoteArea;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.Page;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.text.layout.TextLayoutSource;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.util.List;

public class FloatingShapeProvider implements ElementVisitable {
	private DocumentContext document;
	private String anchorId; // the footnote id for footnotes
	
	public FloatingShapeProvider(DocumentContext document, String anchorId) {
		this.document = document;
		this.anchorId = anchorId; 
	}
	
	@Override
	public TextLayoutSource createLayoutSource() {
		return new ShapeLayoutCursor();
	}
	
	/**
	 * Registers the anchored content with the footnote area of the enclosing page.
	 */
	private class ShapeLayoutCursor implements TextLayoutSource {
		/**
		 * Set once the footnote is placed or cannot be placed at all; a footnote that did not fit
		 * leaves it false.
		 */
		private boolean done = false;
		
		@Override
		public boolean isExhausted() {
			return done;
		}
	
		@Override
		public List<? extends LayoutItem> readAll(LayoutSettings settings)
				throws LayoutException {
			// No items are produced in bulk; this only ends the cursor.
			done = true;
			return null;
		}
	
		@Override
		public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings settings)
				throws OfficeException {
			ElementContainerFactory containerStore = document.getFootnotes();
			
			LayoutContainer curr = settings.getPageArea();
			// Stops at the first Page, or when the chain ends in null.
			while (!(curr instanceof Page) && curr != null) {
				curr = curr.getPageArea();
			}
			if (curr instanceof Page) {
				// found the page for this layout
				ElementContainer shapeEltContainer = containerStore.getContainer(anchorId);
				if (shapeEltContainer == null) {
					// most likely document error, but might want to have development confirm this
					LicenseValidator.rethrowIfDev(new RuntimeException("Likely document error, but might want to have development confirm this"));
					// If that call returns, the cursor ends, so a missing footnote is looked up
					// only once.
					done = true;
					return new Either.Left<>(null);
				}
	
				Page page = (Page) curr;
				FootnoteArea fArea = page.getFootnoteArea();
				
				
				float yLimit = settings.getParentBottom();
				// The local done shadows the field, which is why the lines below set this.done.
				// hasFootnoteWithId short-circuits the add, so reading an anchor whose footnote is
				// already in the area adds no duplicate; tryAddFootnote uses the parent bottom as
				// its vertical limit.
				boolean done = fArea.hasFootnoteWithId(anchorId) || fArea.tryAddFootnote(new Footnote(shapeEltContainer, fArea, anchorId), yLimit);
				if (done) {
					this.done = true;
					// The placeholder has zero size and no content.
					return new Either.Left<>(new EmptyShape(0, 0, 0, 0, 0, 0, settings));
				}
				
			} else {
				// unexpected error
				LicenseValidator.rethrowIfDev(new RuntimeException("unexpected error: parent Page Layout not found"));
				done = true;
			}
			// Reached when the footnote did not fit or no page was found; in the first case the
			// cursor stays unexhausted, so a later readNext tries again.
			return new Either.Left<>(null);
		}
	
		@Override
		public TextLayoutSource clone() {
			ShapeLayoutCursor shapeLayoutCursor = new ShapeLayoutCursor();
			// Copying the flag keeps a clone of a finished cursor finished.
			shapeLayoutCursor.done = done;
			return shapeLayoutCursor;
		}
	}
	
	/**
	 * Placeholder item without content or size.
	 */
	private class EmptyShape extends LayoutItem {
		/**
		 * readNext passes 0 for every coordinate and size.
		 */
		protected EmptyShape(float left, float top, float right, float bottom, float width, float height,
				LayoutSettings settings) {
			super(left, top, right, bottom, width, height, settings);
		}
		@Override
		public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		}
	
		@Override
		public void paint(Graphics2D g2d) throws LayoutException, OfficeException {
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
}
