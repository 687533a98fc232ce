/*
 * Flattens a list of annotations into the page content and can take that back. On the first
 * execute, each annotation gets a regenerated appearance, which is drawn into the page content as
 * a form XObject by a FormContentCommand. These commands are kept, so later execute calls replay
 * them and undo reverses them. Undo also puts the annotations back on the page. With the flatten
 * flag set, each command is named "flat_" plus the annotation title, and the page's Annots array
 * is copied onto its content stream; PageAnnotationFlattener reads both back to undo the
 * flattening.
 */
package com.solvalio.compare.flatten;

import com.solvalio.r.undo.FormContentCommand;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.graphics.AnnotationAppearance;
import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class AnnotationFlattenTask extends AbstractCommand {

	private List<PdfAnnotation> annotations;
	/**
	 * Filled only by the first execute, in annotation order. Once it is non-empty, later execute
	 * calls replay these commands instead of rebuilding them, and undo walks them from the end.
	 */
	private List<FormContentCommand> flattened = new ArrayList<FormContentCommand>();
	private ProcessDocument document;
	private PageResources resources;
	private PdfPage page;
	/**
	 * Set by PageAnnotationFlattener when it re-flattens on undo; it turns on the command names
	 * and the Annots copy in execute.
	 */
	private boolean flatten = false;
	private com.solvalio.pdf.Layer layer = null;

	public AnnotationFlattenTask(List<PdfAnnotation> annotations, ProcessDocument document, PageResources resources,
			PdfPage page) {
		this.annotations = annotations;
		this.document = document;
		this.resources = resources;
		this.page = page;
	}

	@Override
	public void execute() throws PDFException {
		boolean refreshPage = false;
		if (flattened.isEmpty()) {
			for (PdfAnnotation annotation : annotations) {

				// The layer must be set before annotation.getLayer() is read below, so that the
				// layer from setLayer is the one handed to the command.
				if (layer != null) {
					annotation.setLayer(layer);

					if (annotation.supportsReply() && annotation.getGroupParent() != null) {
						annotation.getGroupParent().setLayer(layer);
					}
				}

				// An annotation without an appearance dictionary is marked as needing one before
				// regenerateAppearance runs.
				if (annotation.getAppearanceDictionary() == null) {
					annotation.setNeedsAppearance(true);
				}

				AnnotationAppearance.regenerateAppearance(DocumentUtils.getAcroForm(document), annotation, document);
				FormXObject formcontent = annotation.getFlattenForm(document, resources);

				Rectangle2D bbox = annotation.getPdfRectangle();
				LayerVisibilityChange[] ancestors = { annotation.getLayer() };
				FormContentCommand flatten = new FormContentCommand(resources, page.getContents(true), bbox, formcontent,
						ancestors);

				// The tag is "flat_" plus the title, which PageAnnotationFlattener.removeFlattened
				// looks for among marked-content operators. For example, a title "Note1" gives
				// "flat_Note1".
				if (this.flatten) {
					flatten.setName("flat_" + annotation.getTitle());
				}
				flatten.execute();
				refreshPage = true;
				flattened.add(flatten);
			}
		} else {
			// Replays the same command objects, so appearances are not regenerated and no new
			// commands are added. Null entries are skipped.
			for (int i = 0; i < flattened.size(); i++) {
				FormContentCommand flatten = flattened.get(i);
				if (flatten != null) {
					flatten.execute();
					refreshPage = true;
				}
			}
		}

		// Content is committed only when at least one command ran. An empty annotation list
		// therefore commits nothing, although the annotation removal below still runs.
		if (refreshPage) {
			ImagePlacer.commitContent(page);
		}

		if (flatten) {
			ImagePlacer.clearAnnotations(page);
			updateAnnotsArray();
		}

		/* remove the flattened annotations from the page */
		ImagePlacer.removeAnnotationList(page, annotations);
	}

	@Override
	public void undo() throws PDFException {
		boolean refreshPage = false;

		// Undoes the commands from last to first, so each one finds the content as the commands
		// after it left it.
		for (ListIterator<FormContentCommand> iterator = flattened.listIterator(flattened.size()); iterator
				.hasPrevious();) {
			FormContentCommand flatten = iterator.previous();
			if (flatten != null) {
				flatten.undo();
				refreshPage = true;
			}
		}

		for (PdfAnnotation annotation : annotations) {
			// "P" is the annotation's page reference in PDF. It and the page link are cleared
			// before onAnnotationAdded puts the annotation back on this page.
			annotation.getDictionary().removeIgnoreCase("P");
			annotation.setPage((BasePage) null);
			page.onAnnotationAdded(annotation);

			/* related annotations that have a state model are restored as well */
			if (annotation.getRelatedMap() != null) {
				for (String key : annotation.getRelatedMap().keySet()) {
					Vector annotOfType = annotation.getAnnotationsOfType(key);
					for (int i = 0; i < annotOfType.size(); i++) {
						PdfAnnotation reply = (PdfAnnotation) annotOfType.get(i);
						// Among the related annotations, only IconAnnotation instances with a
						// state model are restored; the others are left as they are.
						if (reply instanceof IconAnnotation && ((IconAnnotation) reply).getStateModel() != null) {
							reply.getDictionary().removeIgnoreCase("P");
							reply.setPage((BasePage) null);
							page.onAnnotationAdded(reply);
						}
					}
				}
			}
		}

		if (refreshPage) {
			ImagePlacer.commitContent(page);
		}
	}

	/**
	 * Returns the list given to the constructor itself; PageAnnotationFlattener passes its own
	 * list here.
	 */
	public List<PdfAnnotation> getAnnotations() {
		return annotations;
	}

	public void setFlatten(boolean flatten) {
		this.flatten = flatten;
	}

	/**
	 * Copies the page's Annots array onto a content stream under the key "Annots": the stream
	 * itself when Contents is a single stream, or the last stream when it is an array. Nothing is
	 * copied when the page has no Annots. Any throwable is logged and not rethrown.
	 */
	private void updateAnnotsArray() {
		try {

			PdfArray annots = ImagePlacer.pageDict(page).getAs("Annots", PdfArray.class);
			if (annots != null) {
				PdfContainer contents = ImagePlacer.pageDict(page).getAs("Contents", PdfContainer.class);
				if (contents instanceof PdfStream) {
					/* contains single stream */
					((PdfStream) contents).addIndirect("Annots", annots);
				} else if (contents instanceof PdfArray) {
					/* contains array of streams */
					((PdfArray) contents).getValueAs(((PdfArray) contents).size() - 1, PdfStream.class)
							.addIndirect("Annots", annots);
				}
			}
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
		}
	}

	public void setLayer(com.solvalio.pdf.Layer layer) {
		this.layer = layer;
	}
}
