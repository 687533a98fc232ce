/*
 * Holds a page's dictionary and resources together with either a BasePage or a page data record,
 * and reads page boxes from the dictionary. getMediaBox and getCropBox walk up the Parent chain
 * through readBox, because these boxes may be inherited, while getPageHeight prefers the BasePage
 * and otherwise computes and caches the top edge of the media box.
 */
package com.solvalio.tb.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.rb.document.BasePage;

import java.awt.geom.Rectangle2D;

public class PageInfo {
	public PageResources pageResources;
	public PdfDictionary pageDict;
	public BasePage page;
	public com.solvalio.rb.document.PageInfo pageData;
	public Double userUnit;
	
	public PageInfo(PdfDictionary pageDict, PageResources res, BasePage page) {
		pageResources = res;
		this.pageDict = pageDict;
		this.page = page;
	}
	
	public PageInfo(PdfDictionary pageDict, PageResources res, com.solvalio.rb.document.PageInfo pageData) {
		pageResources = res;
		this.pageDict = pageDict;
		this.pageData = pageData;
	}

	
	/**
	 * Returns null when the key is absent or does not resolve to an array, which lets callers fall
	 * back to a parent.
	 */
	public static Rectangle2D readBox(PdfDictionary start, String key) throws PDFException {
		PdfObject o = start.getResolved(key);
		if (o != null && o instanceof PdfArray) {
			PdfArray ia = (PdfArray) o;
			return PdfConversions.toRectangle(ia);
		}
		
		return null;
	}
	

	public Rectangle2D getMediaBox() throws PDFException {
		Rectangle2D mediaBox = null;
		PdfDictionary searchDict = pageDict; 
		// Stops at the first dictionary holding the box, or returns null once Parent is missing or
		// not a dictionary.
		do {
			mediaBox = readBox(searchDict, "MediaBox");
			if (mediaBox != null)
				break;
			PdfObject parent = searchDict.getResolved("Parent");
			searchDict = parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
		} while(searchDict != null);
		
		return mediaBox;
	}
	
	public Rectangle2D getCropBox() throws PDFException {
		Rectangle2D mediaBox = null;
		PdfDictionary searchDict = pageDict; 
		do {
			mediaBox = readBox(searchDict, "CropBox");
			if (mediaBox != null)
				break;
			PdfObject parent = searchDict.getResolved("Parent");
			searchDict = parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
		} while(searchDict != null);
		
		return mediaBox;
	}

	public double getPageHeight() throws PDFException {
		if (page != null)
			return page.getMediaBox().getMaxY();
		
		// userUnit caches the height after the first computation, so later calls skip the lookup.
		if (userUnit == null){
			PdfArray ia = (PdfArray) pageDict.getResolved("MediaBox");
			
			// Rebuilds a [llx lly urx ury] array from the page data's box when the dictionary has
			// none: x 0, y 0, width 612, height 792 gives [0 0 612 792] and a height of 792.
			if ((ia == null) && (pageData != null) && (pageData.getMediaBox() != null)){
				ia = new PdfArray();
				ia.add(new PdfNumber(pageData.getMediaBox().getX()));
				ia.add(new PdfNumber(pageData.getMediaBox().getY()));
				ia.add(new PdfNumber(pageData.getMediaBox().getX() + pageData.getMediaBox().getWidth()));
				ia.add(new PdfNumber(pageData.getMediaBox().getY() + pageData.getMediaBox().getHeight()));
			}
			
			if (ia == null)
				throw new PDFException("Unable to find page media box");
			
			Rectangle2D m = PdfConversions.toRectangle(ia);
			userUnit = m.getMaxY();
		}
		
		return userUnit; 
	}
	
	public int getPageNumber(){
		// Converts the zero-based index to one-based; page must be set, which only the BasePage
		// constructor does.
		return page.getPageIndex()+1;
	}
	
	public BasePage getPage(){
		return page;
	}
}
