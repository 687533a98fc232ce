/*
 * Lets the user drag out a rectangle on a PDF page for a 3D annotation, then confirm it in a
 * dialog or drop it, and can save the embedded model to disk. The viewer calls handleDrag in
 * stages: stage 0 turns on the drawing flag, stages 0 and 1 resize the component to the dragged
 * rectangle, and stage 3 ends drawing and runs restoreSelection. The drawing flag is shared with
 * paint, which keeps the highlight visible while the region is being drawn. A right-click popup
 * offers Export, which writes the raw data of the annotation's 3DD stream to a chosen file.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.ThreeDAnnotation;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.FileUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * This is the Model3D Tool which is for adding 3D model by interactively
 * defining its region over a PDF page.
 * 
 */
public class Model3DTool extends AnnotationComponent
		implements AnnotationCapable {

	/**
	 * Popup menu for exporting the 3d models
	 */
	private JPopupMenu popupMenu;

	/**
	 * The currently active NotesViewer
	 */
	private NotesViewer view;

	/**
	 * Indicate if we're in the process of adding a model
	 */
	private boolean drawing = false;

	public Model3DTool(ThreeDAnnotation annotToAdd, Point2D pageResolution, PdfViewerPanel viewer) {
		super(annotToAdd, pageResolution, viewer);

		// The viewer passed in must be a NotesViewer, since later calls need its document, zoom
		// and object tools.
		view = ((NotesViewer) viewer);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (event.isPopupTrigger()) {
			// The popup is created on first use and then reused for later right-clicks.
			getPopupMenu().show(this, event.getX(), event.getY());
		}
	}

	private JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			JMenuItem export = new JMenuItem("Export");
			export.addActionListener (ev -> {
				try {
					exportModel();
				} catch(PDFException | IOException e){
					// Export failures are only logged, so the menu action never throws back into
					// Swing.
					LicenseValidator.logThrowable (e);
				}
			});

			popupMenu.add (export);
		}

		return popupMenu;
	}

	private void exportModel() throws PDFException, IOException {

		// Export needs a 3DD entry that is a stream whose Subtype is U3D or PRC in any letter
		// case; otherwise nothing happens.
		PdfObject obj_3dd = annotation.getDictionary().get ("3DD");

		if (obj_3dd instanceof PdfStream) {
			PdfStream str_3ddd = (PdfStream) obj_3dd;
			PdfName subtype = (PdfName) str_3ddd.get ("Subtype");

			if ("U3D".equalsIgnoreCase (subtype.getText ()) || "PRC".equalsIgnoreCase (subtype.getText ())) {
				// The file extension comes from the subtype, so U3D gives "u3d" and PRC gives
				// "prc".
				String ext = subtype.getText ().toLowerCase ();
				String suggestedName = StringUtil.getBaseName (view.getDocument ().getPDFSource ().getSourceName ()) + "." + ext;
				File fOut = FileDialogs.showFileDialogByExtensions (view, suggestedName, true, FileDialogs.MODE_SAVE, new String[] { ext }, ext);

				// A null file means the save dialog was cancelled, and nothing is written.
				if (fOut != null) {
					byte[] data = str_3ddd.getData ();

					// The stream bytes are copied unchanged, and try-with-resources closes both
					// streams even if the copy fails.
					try (InputStream is = new ByteArrayInputStream (data); OutputStream os = new BufferedOutputStream (new FileOutputStream (fOut))) {
						FileUtils.copyStream (is, os);
					}
				}
			}
		}
	}

	/**
	 * Restore the selection tool
	 * @throws PDFException 
	 */
	private void restoreSelection() throws PDFException {
		Window sw = SwingUtilities.windowForComponent (view);
		// If the dialog returns BaseDialog.DEFAULT_MODE, the annotation just drawn is taken off
		// its page.
		if (Add3DDialog.showDialog (sw, (ThreeDAnnotation) annotation) == BaseDialog.DEFAULT_MODE) {
			// model canceled, remove it from page
			PdfPage page = (PdfPage) annotation.getPage();
			page.removeAnnotation (annotation);
		}

		// switch back to the selection tool so the new annotation can be selected
		view.getObjectTools ().getEditInteractiveObjectsButton ().setSelected (true);
	}

	@Override
	public int showDialog(Window wnd, boolean fromAnnotationDefaults) {
		// Returns OK at once without showing a dialog, so callers go on as if the user had
		// confirmed.
		return JOptionPane.OK_OPTION;
	}

	public int showDefaultPropertiesDialog () {
		return JOptionPane.OK_OPTION;
	}

	@Override
	public Dimension getDefaultSize () {
		return new Dimension (50, 50);
	}

	/**
	 * Starts drawing the model region, as stage 0 of handleDrag does.
	 */
	public void begin (int pageIndex, int srIndex) {
		drawing = true;
	}

	/**
	 * A 3D model has no saved tool defaults, so the tool mode is always 0, as for signature
	 * fields.
	 */
	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void movePoints(int deltaX, int deltaY) {
		moveBy(deltaX, deltaY);
	}

	@Override
	public boolean handleDrag (int sip, Point2D newPageLocInPoints, Point2D cPageLoc, Point2D pageLoc) {
		// Stage 2 falls through every branch and only returns true.
		if (sip == 0) {
			drawing = true;
		}

		if (sip == 0 || sip == 1) {
			// The zoom percentage is turned into a factor, so 150 becomes 1.5.
			double zoom = view.getZoom () / 100.0;
			// The drag can go in any direction, so the top-left corner is the smaller coordinate
			// on each axis. For example, points (10,40) and (30,20) give x=10, y=20, w=20, h=20,
			// and the casts drop any fractions.
			int x = (int) Math.min (newPageLocInPoints.getX (), pageLoc.getX ());
			int y = (int) Math.min (newPageLocInPoints.getY (), pageLoc.getY ());
			int w = (int) Math.abs (pageLoc.getX () - newPageLocInPoints.getX ());
			int h = (int) Math.abs (pageLoc.getY () - newPageLocInPoints.getY ());
			setBoundsWithScale (x, y, w, h, zoom);
		}

		if (sip == 3) {
			drawing = false;
			try {
				restoreSelection ();
			} catch (PDFException e) {
				LicenseValidator.logThrowable (e);
			}
		}

		return true;
	}

	@Override
	public AnnotationCapable copyFor (NotesViewer notesViewer, PageView pp) {
		return null;
	}

	@Override
	public void paint (Graphics g) {
		super.paint (g);
		
		// During a drag the highlight is painted even when the component is not highlighted, so
		// the user can see the rectangle taking shape.
		if (isHighlighted() || drawing) {
			Graphics2D g2d = (Graphics2D) g;
			paintHighlight (g2d);
		}
	}
}
