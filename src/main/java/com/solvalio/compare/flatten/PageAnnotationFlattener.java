/*
 * Brings back annotations that were flattened with the flatten flag set, and removes their drawn
 * content from the page. The first execute collects the annotation dictionaries stored under
 * "Annots" on the content streams, builds annotations from them and adds them to the page. It then
 * deletes each marked-content run tagged "flat_" plus the annotation's NM. Later execute calls
 * re-add the kept annotations and remove runs by title. Undo flattens the same list again through
 * AnnotationFlattenTask. Failures in execute are logged and swallowed.
 */
package com.solvalio.compare.flatten;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.rb.document.BasePage;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.content.operator.EndMarkedContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.util.LicenseValidator;

import java.util.List;
import java.util.Vector;

public class PageAnnotationFlattener extends AbstractCommand {

	private ProcessDocument document;
	private PdfPage page;
	/**
	 * Stays empty until the first execute keeps an annotation; its size decides which branch
	 * execute takes.
	 */
	private List<PdfAnnotation> annotations = new Vector<PdfAnnotation>();

	public PageAnnotationFlattener(ProcessDocument document, PdfPage page) {
		this.document = document;
		this.page = page;
	}

	@Override
	public void execute() throws PDFException {
		try {

			// If the first run kept no annotation, a later call takes this branch again and finds
			// the Annots keys it removed already gone.
			if (annotations.size() == 0) {
				List<PdfDictionary> annotDicts = new Vector<PdfDictionary>();
				PdfContainer contents = ImagePlacer.pageDict(page).getAs("Contents", PdfContainer.class);
				if (contents instanceof PdfStream) {
					PdfArray annots = ((PdfStream) contents).getAs("Annots", PdfArray.class);
					if (annots != null) {

						for (int i = 0; i < annots.size(); i++) {
							// Each entry must resolve to a dictionary; a ClassCastException
							// otherwise ends in the catch below, so nothing is rethrown.
							annotDicts.add((PdfDictionary) annots.getResolved(i));
						}

						((PdfStream) contents).removeIgnoreCase("Annots");
					}

				} else if (contents instanceof PdfArray) {
					for (int i = 0; i < ((PdfArray) contents).size(); i++) {

						PdfStream contentStream = ((PdfArray) contents).getValueAs(i, PdfStream.class);
						PdfArray annots = contentStream.getAs("Annots", PdfArray.class);
						if (annots != null) {

							for (int j = 0; j < annots.size(); j++) {
								annotDicts.add((PdfDictionary) annots.getResolved(j));
							}

							contentStream.removeIgnoreCase("Annots");
						}
					}
				}
				boolean refreshPage = false;

				/* create annotations */
				for (int i = 0; i < annotDicts.size(); i++) {
					PdfDictionary annotDict = annotDicts.get(i);
					annotDict.removeIgnoreCase("P");
					// The last argument is the top edge of the media box. For example, a media box
					// with y 0 and height 792 gives 792.
					PdfAnnotation a = PdfAnnotation.createAnnotation(annotDicts.get(i),
							document.getLayerContext(), null,
							page.getMediaBox().getHeight() + page.getMediaBox().getY());
					// Annotations that are null, not showable or not no-zoom are neither added to
					// the page nor kept in the list.
					if (a != null && a.isShowable() && a.isNoZoom()) {
						page.onAnnotationAdded(a);
						annotations.add(a);
						PdfObject nm = annotDict.getEntry("NM");
						if (nm != null) {
							// With |=, the page is refreshed if any one annotation's content was
							// removed.
							refreshPage |= removeFlattened(nm.getText());
						}
					}
				}

				// This event fires whenever dictionaries were found, even if the filter kept none
				// of them.
				if (annotDicts.size() > 0) {
					document.fireDocumentEvent(new DocumentEvent(document, 5, -1));
				}

				if (refreshPage) {
					ImagePlacer.commitContent(page);
					document.fireDocumentEvent(new DocumentEvent(document, 1, page.getPageIndex()));
				}

			} else {
				boolean refreshPage = false;
				for (PdfAnnotation annotation : annotations) {
					annotation.getDictionary().removeIgnoreCase("P");
					annotation.setPage((BasePage) null);
					page.onAnnotationAdded(annotation);

					refreshPage |= removeFlattened(annotation.getTitle());
				}

				if (annotations.size() > 0) {
					document.fireDocumentEvent(new DocumentEvent(document, 5, -1));
				}

				if (refreshPage) {
					ImagePlacer.commitContent(page);
					document.fireDocumentEvent(new DocumentEvent(document, 1, page.getPageIndex()));
				}
			}
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
		}
	}

	/**
	 * Deletes from the page content list each run that starts at a marked-content operator tagged
	 * "flat_" plus title, up to and including the next EndMarkedContentOperator. Each i-- keeps
	 * the index on the element that shifts into the freed slot. For example, [BMC flat_A, q, Do,
	 * Q, EMC, BT] with title A leaves [BT]. Returns true only if a matching start tag was found.
	 */
	private boolean removeFlattened(String title) throws PDFException {
		List contents = page.getContents(true);
		boolean doRemove = false;

		boolean refreshPage = false;
		for (int i = 0; i < contents.size(); i++) {
			Object content = contents.get(i);
			if (content instanceof MarkedContentOperator) {
				if (("flat_" + title).equals(((MarkedContentOperator) content).getTag())) {
					doRemove = true;
					contents.remove(i);
					i--;
					refreshPage = true;
				} else if (content instanceof EndMarkedContentOperator && doRemove) {
					contents.remove(i);
					i--;
					doRemove = false;
				} else if (doRemove) {
					contents.remove(i);
					i--;
				}
			} else if (content instanceof EndMarkedContentOperator && doRemove) {
				contents.remove(i);
				i--;
				doRemove = false;
			} else if (doRemove) {
				contents.remove(i);
				i--;
			}
		}

		return refreshPage;
	}

	@Override
	public void undo() throws PDFException {
		// Builds a new flattening task over the same list with the flatten flag set, so the names
		// and the Annots copy that execute consumed are made again. An empty list leaves the page
		// untouched.
		if (annotations != null && annotations.size() > 0) {
			AnnotationFlattenTask flatten = new AnnotationFlattenTask(annotations, document,
					ImagePlacer.pageResources(page), page);
			flatten.setFlatten(true);
			flatten.execute();
		}
	}
}
