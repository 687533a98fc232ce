/*
 * Builds a flat list of text layout blocks for a page and groups their items into markups of a
 * requested kind. buildLayouts turns the page's operators into text nodes, arranges them into
 * lines and flattens nested content into blocks. getMarkups walks each block, letting the current
 * markup absorb matching items and starting a new one otherwise. Markups report edits through a
 * shared listener, which rebuilds the blocks when text geometry changed.
 */
package com.solvalio.jb.markup;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.FormContentItem;
import com.solvalio.jb.f.path.ContentTreeBuilder;
import com.solvalio.jb.markup.TextMarkup.ChangeListener2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.textflow.ContentElement;
import com.solvalio.pdf.textflow.Element2;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.textflow.RotatedGroup;
import com.solvalio.pdf.textflow.TextBlock2;
import com.solvalio.pdf.textflow.TextRun;
import com.solvalio.pdf.textflow.TextRunNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MarkupFactory {
	private PdfPage page;
	private List<TextBlock2> layouts;
	private ChangeListener2 listener; 
	
	public MarkupFactory(PdfPage page) throws PDFException {
		this.page = page;
		// Edits that change text geometry make the blocks stale, so they are rebuilt; a failed
		// rebuild is only printed.
		listener = new ChangeListener2() {
			
			@Override
			public void onChanged(TextMarkup origin, boolean textGeomChanged) {
				if(textGeomChanged) {
					try {
						refresh();
					} catch (PDFException e) {
						e.printStackTrace();
					}
				}
				
			}
		};
		buildLayouts();
	}
	
	private void refresh() throws PDFException {
		buildLayouts();		
	}
	
	private void buildLayouts() throws PDFException {
		List<ContentOperator> ops = page.getOperators(true);
		Vector<TextRunNode> items = new ContentTreeBuilder(page, page.getCropBox(), null).collectElements(ops);
		PageText paragraphs = new PageText(items, ImagePlacer.getContext(page), page.getPageTransform());
		layouts = new ArrayList<TextBlock2>();
		for(RotatedGroup r : paragraphs.getLines()) {
			collect(r);
		}
	}
	
	/**
	 * Blocks are taken as they are, runs contribute their lines, and other composite elements are
	 * descended into; any other element is ignored.
	 */
	private void collect(ContentElement frg) {
		if(frg instanceof TextBlock2) {
			layouts.add( (TextBlock2) frg);
		} else if(frg instanceof TextRun) {
			for(TextBlock2 b : ((TextRun)frg).getLines()) {
				layouts.add(b);
			}
		} else if(frg instanceof Element2) {
			for(ContentElement u : ((Element2)frg).getLines()) {
				collect(u);
			}
		}
	}
	
	public <T extends TextMarkup> List<T> getMarkups(Class<T> markupClass) {
		List<T> out = new ArrayList<T>();
		TextMarkup mu;
		
		for(TextBlock2 b : layouts) {
			mu = null;
			for(TextRunNode node : b.getLines()) {
				FormContentItem n = (FormContentItem) node;
				// An item is matched only against the markup started in the same block;
				// UniformMarkup yields one markup per block, while ColorMatchMarkup starts a new
				// one at each color change.
				if(mu != null && mu.addIfMatches(n)) {
					continue;
				}
				mu = createMarkup(n, markupClass);
				out.add((T)mu);
				
			}
		}
		return out;
	}
	
	private <T extends TextMarkup> T createMarkup(FormContentItem n, Class<T> clazz) {
		if(clazz.equals(ColorMatchMarkup.class)) {
			return (T) new ColorMatchMarkup(n, page, listener);
		} else if(clazz.equals(UniformMarkup.class)) {
			return (T) new UniformMarkup(n, page, listener);
		} else {
			// For any other class null is returned and added to the output list as is.
			return null;
		}
	}
}
