package com.solvalio.annotation.ui;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.MessageFormat;

import com.solvalio.annotation.DocumentActions;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.FileConverter;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.graphics.FormXObject;
import com.solvalio.pdf.action.ImageTool;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.document.DocumentUtils;

/**
 * A tool that sets a push button's icon from an image file or a page of a PDF file
 */
public class ImageStampTool extends ImageTool {

	/**
	 * Creates an instance of ImageStampTool for the given widget
	 * @param model
	 * @param point
	 * @param pane
	 */
	public ImageStampTool(FieldWidget model, Point2D point, NotesViewer pane) {
		super(model, point, pane);
	}

	/**
	 * Loads an image or PDF file, asking the user for one if none is given, and uses it as the button icon.
	 * @param file
	 */
	@Override
	public void loadImageFile(String file, int index) {
		// When no path is given, ask the user for one, with the third converter filter
		// preselected.
		if (StringUtil.isEmpty(file)) {
			file = FileDialogs.selectFilePathWithFilters(this, "", true, FileDialogs.MODE_OPEN, FileConverter.getFileFilters(), FileConverter.getFileFilters()[2], null);
		}

		// A cancelled or empty dialog leaves the path empty, so nothing is loaded and the icon
		// stays as it was.
		if (StringUtil.isEmpty(file)) {
			return;
		}

		File f = new File(file);

		if (f != null) {
			try {
				ProcessDocument doc = null;

				// PDF files are opened with the viewer's current password. Any other extension
				// goes through the file converter.
				if (StringUtil.matches(FileConverter.getFileExtension(f), "pdf")) {
					doc = DocumentActions.openSource((NotesViewer) getViewer(), new FileSource(f), getViewer().getPassword());
				} else {
					doc = FileConverter.convertFile(f, null, (NotesViewer) pane);
				}

				DocumentUtils.applySessionToken(doc, LicenseValidator.sessionToken);

				buildIcon(doc, index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void buildIcon(ProcessDocument doc, int index) throws Exception {
		// If index is unspecified
		if (index == -1) {
			if (doc.getPageCount() > 1) {
				//ask user which page to use
				String retVal = MessageDialog2.showInputDialogWithDefault(this, MessageFormat.format(NoteLabels.translator.getString("SelectPageForIcon"), doc.getPageCount()) + ":", "1"); //$NON-NLS-2$

				// Cancelling the page prompt leaves the icon unchanged.
				if (retVal == null) {
					return;
				}

				// Non-numeric input counts as page 1. The result is made 0-based and clamped, so
				// "7" on a 5-page file gives index 4 and "0" gives 0.
				index = StringUtil.parseIntOr(retVal, 1) - 1;
				index = Math.min(Math.max(index, 0), doc.getPageCount() - 1);
			} else {
				index = 0;
			}
		}

		// Gets the CropBox of the page, to get its size.
		PdfArray bBox = PdfConversions.rectangleToPdfArray(doc.getPage(index).getCropBox());

		// Creates the FormXObject dictionary
		FormXObject newAP = new FormXObject(doc, doc.getPage(index), bBox);

		// Gets the graphics now that the appearance stream is established.
		Graphics2D g = newAP.getGraphics();

		// Paints the selected page
		doc.getPage(index).paintPage(g, true);

		//set matrix so that the selected page is centered in the icon
		PdfArray Matrix = new PdfArray();
		Matrix.add(new PdfNumber(1.0));
		Matrix.add(new PdfNumber(0.0));
		Matrix.add(new PdfNumber(0.0));
		Matrix.add(new PdfNumber(1.0));
		// The translation moves the centre of the crop box to the origin. For example, a box of [0
		// 0 612 792] gives a translation of (-306, -396).
		Matrix.add(new PdfNumber(-(StringUtil.toDouble(bBox.getResolved(0)) + StringUtil.toDouble(bBox.getResolved(2))) / 2));
		Matrix.add(new PdfNumber(-(StringUtil.toDouble(bBox.getResolved(1)) + StringUtil.toDouble(bBox.getResolved(3))) / 2));

		newAP.getFormDictionary().putEntry("Matrix", Matrix);

		// The icon's resources come from the document shown in the viewer, not from the loaded
		// file.
		com.solvalio.rb.document.FormXObject ico = new com.solvalio.rb.document.FormXObject((PdfStream) newAP.getFormDictionary(), null,
				((ProcessDocument) getViewer().getDocument()).getLayerContext());
		((PushButtonWidget) getWidgetModel()).setNormalIcon(ico);
		// The widget appearance must be rebuilt after the icon is set, or the old icon keeps being
		// drawn.
		getWidgetModel().recomputeAppearance();
		refresh();
	}

}
