/*
 * Holds the plain-text Contents and creation date shared by annotation subclasses, and keeps them
 * in step with the annotation's PDF dictionary when one exists. readProperties reads Contents,
 * then hands the remaining entries to the subclass's parseSpecific, then reads CreationDate.
 * Changing the contents also notifies the owning widget's document model. A reply annotation can
 * route its icon name and its displayed text to the annotation it answers.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;

import java.util.Date;

public abstract class AbstractAnnotation extends PdfAnnotation {

	protected String contents = null;
	protected Date creationDate = null;

	public AbstractAnnotation(double pageHeight, PageResourceManager resourceManager) {
		super(pageHeight, resourceManager);
	}

	@Override
	public String getContents() {
		return contents;
	}

	@Override
	public void setContents(String contents) {
		setPlainContents(contents);
	}

	/**
	 * Does nothing when StringUtil.isEqual finds the text unchanged, so no dictionary edit or
	 * event happens. Otherwise the RC entry is removed so only the plain Contents string remains,
	 * and a null text removes Contents as well.
	 */
	public void setPlainContents(String contents) {
		if (StringUtil.isEqual(this.contents, contents)){
			return;
		}
		this.contents = contents;
		
		if(dictionary != null){
			dictionary.removeIgnoreCase("RC");
			
			if(contents != null){
				dictionary.putEntry("Contents", new PdfString(contents));
			}else{
				dictionary.removeIgnoreCase("Contents");
			}
		}

		// Only a component that is an AbstractWidget placed on a page causes a DocumentEvent,
		// carrying that page's index, to be sent to the widget's document model.
		if (getComponent() != null) {
			if (getComponent() instanceof AbstractWidget) {
				AbstractWidget w = (AbstractWidget) getComponent();
				IPDFPage page = w.getPage();
				if (page != null) {
					DocumentEvent de = new DocumentEvent(null, 12, page.getPageIndex(), this);
					w.getDocumentModel().documentChanged(de);
				}
			}
		}
	}

	@Override
	public String getIconName() {
		// A selectable reply shows the author of the annotation it answers.
		if (replyTo != null && isSelectable()) {
			return replyTo.getAuthor();
		}
		return getAuthor();
	}

	public void setDisplayContents(String contents) {
		// For a selectable reply the text goes to the annotation it answers, and nothing is
		// written when that annotation is not an AbstractAnnotation.
		if (replyTo != null && isSelectable()) {
			if (replyTo instanceof AbstractAnnotation)
				((AbstractAnnotation) replyTo).setPlainContents(contents);
		} else {
			setPlainContents(contents);
		}
	}

	protected abstract void parseSpecific(PdfDictionary dict, PageResources res, NamedDestinations pageBookmarks, double pageHeight) throws PDFException;

	@Override
	protected void readProperties(PdfDictionary dict, PageResources res, NamedDestinations pageBookmarks, double pageHeight) throws PDFException {
		// Contents is read before parseSpecific runs, so subclasses already see it, and a present
		// value is cast to PdfString.
		contents = dict.getResolved("Contents") != null ?  ((PdfString) dict.getResolved("Contents")).getStringValue() : null;
		parseSpecific(dict, res, pageBookmarks, pageHeight);
		PdfObject pdfCreationDate = dict.getResolved("CreationDate");
		// A CreationDate that is missing or not a string leaves creationDate null.
		if (pdfCreationDate instanceof PdfString){
			creationDate = PdfConversions.parsePdfDate(pdfCreationDate.getText());
		}else{
			creationDate = null;
		}
	}

	@Override
	public void setCreationTime(Date time) {
		this.creationDate = time;
		if(dictionary != null){
			if(creationDate != null){
				dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
			}else{
				dictionary.removeExact("CreationDate");
			}
		}
	}
}
