/*
 * Starts drags from the notes viewer's tree, list and table components by wrapping the current
 * selection in a Transferable, always as a move. Trees hand over their selected paths, tables
 * their selected row indices, and lists either their selected indices or, when the list holds page
 * thumbnails, the page objects themselves. For page lists the selected pages are also added to a
 * document by a background thread and written to a temporary PDF, which is offered as a file list.
 * That document is written through a replaceable exporter.
 */
package com.solvalio.notes.tools;

import com.solvalio.rb.g.attachments.PageThumbnail;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.annotation.DocumentActions;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.DragDropTree;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.util.LicenseValidator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class PageTransferHandler2 extends TransferHandler {

	/**
	 * Local object-reference flavors pass the array itself within the same JVM; the transferables
	 * below match them by MIME type only.
	 */
	public static final DataFlavor treePathFlavor = new DataFlavor ("application/x-java-jvm-local-objectref", "TreePath");
	public static final DataFlavor intArrayFlavor = new DataFlavor ("application/x-java-jvm-local-objectref", "int[]");
	public static final DataFlavor tableRowsFlavor = new DataFlavor ("application/x-java-jvm-local-objectref", "int[]");
	/**
	 * Both page flavors use PdfPage as representation class, so their human-presentable names are
	 * what set them apart in getTransferData.
	 */
	public static final DataFlavor pdfPageFlavor = new DataFlavor (PdfPage.class, "PdfPage");
	public static final DataFlavor selectedPagesFlavor = new DataFlavor (PdfPage.class, "SelectedPdfPages");
	public static final DataFlavor actionFlavor = new DataFlavor (int.class, "action int");
	private NotesViewer owner;

	public PageTransferHandler2 (NotesViewer owner) {
		this.owner = owner;
	}

	@Override
	protected Transferable createTransferable (JComponent c) {
		if (c instanceof DragDropTree) {
			return new TreePathTransferable (((DragDropTree) c).getSelectionPaths ());
		} else if (c instanceof JList) {
			JList list = (JList) c;
			// Only the first element is inspected; an empty list, or one holding other elements,
			// drags plain indices instead.
			if (list.getModel () != null && list.getModel ().getSize () > 0
					&& (list.getModel ().getElementAt (0) instanceof PageThumbnail)) {
				return new PdfPagesTransferable (list);
			} else {
				return new ListIndexTransferable (list.getSelectedIndices ());
			}
		} else if (c instanceof JTable) {
			return new TableRowsTransferable (((JTable) c).getSelectedRows ());
		}
		// Other components produce no transferable, so no drag starts from them.
		return null;
	}

	@Override
	public int getSourceActions (JComponent c) {
		return MOVE;
	}

	class TreePathTransferable implements Transferable {
		private TreePath paths[];
		private DataFlavor flavors[] = { treePathFlavor };

		public TreePathTransferable (TreePath[] paths) {
			super ();
			this.paths = paths;
		}

		public DataFlavor[] getTransferDataFlavors () {
			return flavors;
		}

		public boolean isDataFlavorSupported (DataFlavor flavor) {
			return java.util.Arrays.asList (flavors).contains (flavor);
		}

		/**
		 * Matches on MIME type alone, so any local object-reference flavor yields the selected
		 * paths.
		 */
		public synchronized Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException {
			if (flavor.isMimeTypeEqual (treePathFlavor.getMimeType ())) {
				return paths;
			} else {
				throw new UnsupportedFlavorException (flavor);
			}
		}
	}

	class ListIndexTransferable implements Transferable {
		private int indices[];
		private DataFlavor flavors[] = { intArrayFlavor };

		public ListIndexTransferable (int[] indices) {
			super ();
			this.indices = indices;
		}

		public DataFlavor[] getTransferDataFlavors () {
			return flavors;
		}

		public boolean isDataFlavorSupported (DataFlavor flavor) {
			return java.util.Arrays.asList (flavors).contains (flavor);
		}

		public synchronized Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException {
			if (flavor.isMimeTypeEqual (intArrayFlavor.getMimeType ())) {
				return indices;
			} else {
				throw new UnsupportedFlavorException (flavor);
			}
		}
	}

	class TableRowsTransferable implements Transferable {
		private int rows[];
		private DataFlavor flavors[] = { tableRowsFlavor };

		public TableRowsTransferable (int[] rows) {
			super ();
			this.rows = rows;
		}

		public DataFlavor[] getTransferDataFlavors () {
			return flavors;
		}

		public boolean isDataFlavorSupported (DataFlavor flavor) {
			return java.util.Arrays.asList (flavors).contains (flavor);
		}

		public synchronized Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException {
			if (flavor.isMimeTypeEqual (tableRowsFlavor.getMimeType ())) {
				return rows;
			} else {
				throw new UnsupportedFlavorException (flavor);
			}
		}
	}

	class PdfPagesTransferable implements Transferable {
		private int[] selectedIndices;
		private IPDFPage[] pages;
		private IPDFPage[] selectedPages;
		/**
		 * Stays 0 until setAction is called; handed out boxed through actionFlavor.
		 */
		private int action;
		/**
		 * Holds the temporary PDF when one was created, and stays empty when nothing was selected.
		 */
		private java.util.List files = new Vector ();
		private DataFlavor flavors[];

		public PdfPagesTransferable (JList list) {
			super ();
			selectedIndices = list.getSelectedIndices ();
			// Every model element is cast to PageThumbnail, so the list must hold only thumbnails;
			// pages keeps the full list order while selectedPages follows the selection order.
			pages = new PdfPage[list.getModel ().getSize ()];
			selectedPages = new PdfPage[selectedIndices.length];
			for (int i = 0; i < list.getModel ().getSize (); i++) {
				PageThumbnail t = (PageThumbnail) list.getModel ().getElementAt (i);
				pages[i] = t.getPage ();
			}
			for (int i = 0; i < selectedIndices.length; i++) {
				PageThumbnail t = (PageThumbnail) list.getModel ().getElementAt (selectedIndices[i]);
				selectedPages[i] = t.getPage ();
			}
			// The temporary file is set up as soon as the drag begins, not when data is requested.
			File f = writeTempPdf (selectedPages);
			if (f != null) {
				files.add (f);
			}

			flavors = new DataFlavor[] { pdfPageFlavor, selectedPagesFlavor, actionFlavor, DataFlavor.javaFileListFlavor };
		}

		private File writeTempPdf (final IPDFPage[] pages) {
			if (pages == null || pages.length < 1) {
				return null;
			}
			// Ascending means each page index is exactly one more than the previous one, e.g.
			// indices 2, 3, 4; any gap or reordering clears the flag.
			boolean isAscending = true;
			if (pages.length > 1) {
				for (int i = 0; i < pages.length - 1; i++) {
					if (pages[i].getPageIndex () + 1 != pages[i + 1].getPageIndex ()) {
						isAscending = false;
						break;
					}
				}
			}

			String docName = ((PdfPage) pages[0]).getDocumentName ();
			String name = docName == null ? "" : FileDialogs.getBaseName (new File (docName), false);

			// With a base name of report, index 4 alone gives "report_page5.pdf", indices 2 to 4
			// give "report_pages3-5.pdf", and other sets give "report_extracted_pages.pdf"; page
			// numbers are one-based.
			if (pages.length == 1) {
				name += "_page" + (pages[0].getPageIndex () + 1) + ".pdf";
			} else {
				if (isAscending) {
					name += "_pages" + (pages[0].getPageIndex () + 1) + "-" + (pages[pages.length - 1].getPageIndex () + 1) + ".pdf";
				} else {
					name += "_extracted_pages.pdf";
				}
			}

			File tmpDir = new File (System.getProperty ("java.io.tmpdir"));
			final File f = new File (tmpDir, name);
			// The temporary file is removed when the JVM exits normally.
			f.deleteOnExit ();

			// Write the selected pages to the temporary file in the background
			Thread thread = new Thread () {
				@Override
				public void run () {
					FileOutputStream fos = null;
					try {
						// Pages go into the document DocumentActions provides for the owner
						// viewer, with a JavaScript enabler built with false installed meanwhile;
						// the previous enabler is put back before saving.
						ProcessDocument pd = DocumentActions.getDocument (owner);
						IJavaScriptEnabler jse = JavaScriptSettings.getJSEnabler ();
						JavaScriptSettings.setJSEnabler (new JavaScriptEnabler (false));

						for (int i = 0; i < pages.length; i++) {
							IPDFPage page = pages[i];
							pd.addPage ((PdfPage) page);
						}
						JavaScriptSettings.setJSEnabler (jse);
						fos = new FileOutputStream (f);
						// The exporter field is read when the thread runs, so a setExporter call
						// made before then takes effect.
						exporter.save (pd, fos);
					} catch (Exception e) {
						// Failures are only logged; the drag itself goes on.
						LicenseValidator.logThrowable (e);
					} finally {
						if (fos != null) {
							try {
								fos.close ();
							} catch (IOException e1) {
							}
						}
					}
				}
			};
			thread.start ();

			// The file is returned at once, while its contents may still be written by the thread
			// started above.
			return f;
		}

		public DataFlavor[] getTransferDataFlavors () {
			return flavors;
		}

		public boolean isDataFlavorSupported (DataFlavor flavor) {
			// Compared by identity against the shared flavor constants.
			if (flavor == selectedPagesFlavor) {
				return true;
			} else if (flavor == actionFlavor) {
				return true;
			} else {
				return false;
			}
		}

		public void setAction (int action) {
			this.action = action;
		}

		public synchronized Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException {
			// DataFlavor equality alone cannot tell the two PdfPage flavors apart, so the
			// human-presentable name is checked as well.
			if (flavor.equals (pdfPageFlavor) && flavor.getHumanPresentableName ().equals ("PdfPage")) {
				return pages;
			} else if (flavor.equals (selectedPagesFlavor) && flavor.getHumanPresentableName ().equals ("SelectedPdfPages")) {
				return selectedPages;
			} else if (flavor.equals (actionFlavor)) {
				return action;
			} else if (flavor.equals (DataFlavor.javaFileListFlavor)) {
				// Yields a List holding the temporary PDF, for drop targets that accept files.
				return files;
			} else {
				throw new UnsupportedFlavorException (flavor);
			}
		}
	}

	/**
	 * Writes the document made of the dragged pages to the stream of the temporary file.
	 */
	public interface DocumentSaver2 {
		public void save (ProcessDocument doc, FileOutputStream fos) throws IOException, PDFException;
	}

	/**
	 * Replaces the default exporter, which writes the document with writeDocument.
	 */
	public void setExporter (DocumentSaver2 exporter) {
		this.exporter = exporter;
	}

	private DocumentSaver2 exporter = new DocumentSaver2 () {
		@Override
		public void save (ProcessDocument doc, FileOutputStream fos) throws IOException, PDFException {
			doc.writeDocument (fos);
		}
	};

}
