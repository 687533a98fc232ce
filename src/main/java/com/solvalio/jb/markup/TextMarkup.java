package com.solvalio.jb.markup;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.FormContentItem;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.textflow.ContentElement;
import com.solvalio.pdf.textflow.Element2.ExtractionException;
import com.solvalio.pdf.textflow.TextBlock2;
import com.solvalio.pdf.textflow.TextRunNode;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.rb.command.Annotation;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A markup represents a group of connected text items on a page. Subclasses decide which items belong together.
 * Once the markup has been discovered the appearance and text can be manipulated.
 */
public abstract class TextMarkup {
	/**
	 * Maintainer for the markup text data. This represents a sequential grouping of text runs.
	 */
	private TextBlock2 layout;
	/**
	 * Depends on {@link PdfPage} to provide the geometry calculations.
	 */
	private PdfPage page;
	
	private ChangeListener2 listener;
	
	TextMarkup (FormContentItem item, PdfPage page, ChangeListener2 listener) {
		// The first item seeds the layout, so a markup always starts with at least one line.
		layout = new TextBlock2(item);
		this.page = page;
		this.listener = listener;
	}
	
	/**
	 * Check whether the candidate item belongs to this markup.
	 * @param item the text element to match against.
	 * @return true if the candidate item belongs to this markup.
	 */
	abstract boolean matches(FormContentItem item);
	
	/**
	 * Adds the candidate item to markup if it matches. Subclassing markup types control the matching criteria.
	 * @param token the incoming candidate token
	 * @return true if the candidate token belongs to this markup
	 */
	boolean addIfMatches(FormContentItem token) {
		if(matches(token)) {
			// Each matching item is wrapped in its own block before being appended, keeping the
			// layout's line order.
			layout.mergeHorizontal(new TextBlock2(token));
			return true;
		}
		return false;
	}
	
	/**
	 * Get the rectangular bounds of the markup.
	 * @return bounds, axis aligned orthogonally to the page
	 */
	public Rectangle2D getBounds() {
		// Layout bounds are in text space; the page transform maps them to page coordinates before
		// taking the box.
		return page.getPageTransform().createTransformedShape(layout.getBounds()).getBounds2D();
	}
	public Rectangle2D getBoundsAt(int startAt, int endAt) throws PDFException {
		try {
			return getPage().getPageTransform().createTransformedShape(getRangeBounds(startAt, endAt)).getBounds2D();				
		} catch (ExtractionException e) {
			// Offset errors are rethrown as PDFException so callers see one exception type.
			throw new PDFException("Invalid text position " + startAt + ", " + endAt);
		}
	}
	
	public String getText() {
		ContentElement.TextCollector c = new ContentElement.TextCollector();
		try {
			// Extraction failures are swallowed, so the text may be partial or empty rather than
			// an error.
			this.layout.process(c, null, null);
		} catch (ExtractionException e) {
			if(LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return c.getText();
	}
	
	public void applyColor(Color c) throws PDFException {
		// Throws before any change when the document forbids editing.
		PermissionChecks.ensureChangeDocument(getPage().getIDocument());
		for( TextRunNode node : getLayout().getLines()) {
			((FormContentItem)node).getOwner().setFillOrStrokeColor(c, false, new Vector<Annotation>());
		}
		ImagePlacer.refreshPage(getPage());
		
		// Only colour changed, so the listener is told the text geometry did not.
		notifyChanged(false);
	}
	
	public void applyColorAt(Color c, int startAt, int endAt) throws PDFException {
		PermissionChecks.ensureChangeDocument(getPage().getIDocument());
		try {
			Rectangle2D r = getRangeBounds(startAt, endAt);
			for( TextRunNode node : getLayout().getLines()) {
				((FormContentItem)node).getOwner().colorRegion(r, c);
			}
			ImagePlacer.refreshPage(getPage());
		} catch (ExtractionException e) {
			throw new PDFException("Invalid text position " + startAt + ", " + endAt);
		}
		
		// Colouring a region may split runs, so the listener is told geometry changed and the
		// factory rebuilds.
		notifyChanged(true);
	}
	
	
	PdfPage getPage() {
		return page;
	}
	TextBlock2 getLayout() {
		return layout;
		
	}
	Rectangle2D getRangeBounds(int startAt, int endAt) throws ExtractionException {
		// Offsets are relative to this markup and shifted by the layout's range start before
		// conversion.
		int ls = layout.toTextOffset(startAt + layout.getRangeStart());
		int le = layout.toTextOffset(endAt + layout.getRangeStart());
		// startAt and endAt must satisfy 0 <= startAt <= endAt <= text length, or substring
		// throws.
		return layout.createHit(getText().substring(startAt, endAt), ls, le).getShape().getBounds2D();
	}

	
	TextElement getStyle() {
		// The first line's owner supplies the style used for matching and colour.
		if(layout.getLines().size()> 0) {
			return ((FormContentItem)layout.getLines().get(0)).getOwner();
		}
		return null;
	}
	
	private void notifyChanged(boolean reseek) {
		this.listener.onChanged(this, reseek);
	}
	
	static interface ChangeListener2 {
		public void onChanged(TextMarkup origin, boolean textGeomChanged);
	 }
}
