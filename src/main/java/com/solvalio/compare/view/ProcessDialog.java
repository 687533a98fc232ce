/*
 * Ties a compare-overlay dialog to an overlay settings object and a content editor. Radio buttons,
 * colour pickers and spinners write into the settings, and each change re-tiles every page view
 * and repaints it. initialize must run before anything else, because it stores the editor, render
 * lock, compared document and settings that every handler reads. Export works on a background
 * thread: it rasterises each page pair into a multiplied 150-dpi image, then builds a document of
 * blank pages. It layers the image, the first document and a resized copy of the second onto those
 * pages, and writes the result to a chosen file.
 */
package com.solvalio.compare.view;

import com.solvalio.editing.ColorButton;
import com.solvalio.editing.GridListener;
import com.solvalio.annotation.DocumentActions;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.editor.ContentEditor;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ResizePageOptions;
import com.solvalio.pdf.blend.BlendComposite;
import com.solvalio.pdf.blend.MultiplyBlend;
import com.solvalio.pdf.io.ActionDialog;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.AppPaths;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.FileUtils;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlacedImage;
import com.solvalio.pdf.io.ProgressDialog;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.overlay.OverlaySettings;
import com.solvalio.pdf.source.NamedSource;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.rendering.watermark.ImageFilter;
import com.solvalio.rendering.watermark.PageRenderer;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * Dialog processing of the compare settings and command interactions.
 *
 */
public class ProcessDialog implements ActionListener, GridListener, ChangeListener {
	/**
	 * Created by the constructor; the other instance fields stay null until initialize is called.
	 */
	private CompareOverlayDialog dialog;
	private ContentEditor viewer;
	private PageRenderer renderLock;
	private OverlaySettings settings;
	private ProcessDocument comparedDocument;
	
	/**
	 * Accepts any value, so renderHintValue can be set on the export graphics without being
	 * rejected as incompatible.
	 */
	public static final RenderingHints.Key renderHintKey = new RenderingHints.Key(0) {
		@Override
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};
	public static final Object renderHintValue = new Object();

	// For rendering
	static final Color whiteColor = new Color(255, 255, 255);
	static final Color transparentColor = new Color(0, 0, 0, 0);

	/**
	 * Draws the second page's image over the first one's. With a multiply blend at opacity 1,
	 * white in either image leaves the other unchanged, and dark areas from both show through.
	 */
	private static final Composite overlayComposite = new BlendComposite(1.0f, new MultiplyBlend(), null, 0.0f, null, false);

	public ProcessDialog(Window parentWindow) {
		dialog = CompareOverlayDialog.forWindow(parentWindow);
	}

	public void initialize(ContentEditor viewer, PageRenderer renderLock, ProcessDocument comparedDocument, OverlaySettings settings) {
		this.viewer = viewer;
		this.renderLock = renderLock;
		this.settings = settings;
		this.comparedDocument = comparedDocument;
		
		// An optional action dialog found on the editor gets a chance to set up the dialog before
		// it is filled in.
		if (ClientProperties.getConfigL(this.viewer) != null) {
			ClientProperties.<ActionDialog>getConfigL(this.viewer).initDialog(this.viewer, dialog);
		}
		
		JLabel docALabel = dialog.getDocALabel();
		docALabel.setText(FileUtils.abbreviatePathToWidth(viewer.getDocument().getPDFSource().getName(), docALabel.getWidth(), docALabel.getFontMetrics(docALabel.getFont())));
		JLabel docBLabel = dialog.getDocBLabel();
		docBLabel.setText(FileUtils.abbreviatePathToWidth(comparedDocument.getPDFSource().getName(), docBLabel.getWidth(), docBLabel.getFontMetrics(docBLabel.getFont())));
		
		// This click and the ones in syncControls happen before any listener is added below, so
		// they only select a radio button and never call setModes or refresh the views.
		dialog.getOverlayRadio().doClick();

		// Spinner listeners are also attached afterwards, so loading the spinner values here does
		// not write them back into settings.
		syncControls();

		updatePageButtons();

		dialog.getDocARadio().addActionListener(this);
		dialog.getDocBRadio().addActionListener(this);
		dialog.getOverlayRadio().addActionListener(this);

		dialog.getDocAPicker().addColorListener(this);
		dialog.getDocBPicker().addColorListener(this);

		dialog.getXOffsetSpinner().addChangeListener(this);
		dialog.getYOffsetSpinner().addChangeListener(this);
		dialog.getRotationSpinner().addChangeListener(this);
		dialog.getScaleSpinner().addChangeListener(this);

		dialog.getCloseButton().addActionListener(this);
		dialog.getResetButton().addActionListener(this);
		dialog.getExportButton().addActionListener(this);
		dialog.getSideBySideButton().addActionListener(this);

		dialog.setVisible(true);
	}

	/**
	 * Copies settings into the controls; scale is shown as a percentage, so a factor of 1.0 shows
	 * 100. If the page is disabled, the doc B radio is chosen, even when the overlay is disabled
	 * too. Otherwise a disabled overlay chooses doc A, and anything else chooses both.
	 */
	private void syncControls() {
		dialog.getDocAPicker().setColor(settings.getPageFilter());
		dialog.getDocBPicker().setColor(settings.getOverlayFilter());
		dialog.getXOffsetSpinner().setValue(settings.getOffsetX());
		dialog.getYOffsetSpinner().setValue(settings.getOffsetY());
		dialog.getRotationSpinner().setValue(settings.getRotation());
		dialog.getScaleSpinner().setValue(settings.getScaleX() * 100);
		
		if (!settings.isPageEnabled()) {
			dialog.getDocBRadio().doClick();
		} else if (!settings.isOverlayEnabled()) {
			dialog.getDocARadio().doClick();
		} else {
			dialog.getOverlayRadio().doClick();
		}
	}

	/**
	 * Restores visibility and placement only; the two colour filters are left as they are.
	 */
	private void resetSettings() {
		settings.setPageEnabled(true);
		settings.setOverlayEnabled(true);
		
		settings.setOffset(0, 0);
		settings.setRotation(0);
		settings.setScale(1, 1);
	}

	public void bringToFront() {
		dialog.toFront();
	}

	public void addCloseListener(WindowAdapter listener) {
		dialog.addWindowListener(listener);
	}

	public void disposeDialog() {
		dialog.dispose();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches by comparing the event source against each control.
		if (e.getSource() == dialog.getCloseButton()) {
			dialog.dispose();
		} else if (e.getSource() == dialog.getDocARadio()) {
			setModes(true, false);
		} else if (e.getSource() == dialog.getDocBRadio()) {
			setModes(false, true);
		} else if (e.getSource() == dialog.getOverlayRadio()) {
			setModes(true, true);
		} else if (e.getSource() == dialog.getResetButton()) {
			// syncControls now runs with listeners attached, so its radio click calls
			// setModes(true, true) and refreshes. Changed spinner values also come back through
			// stateChanged.
			resetSettings();
			syncControls();
		} else if (e.getSource() == dialog.getExportButton()) {
			exportOverlay();
		} else if (e.getSource() == dialog.getSideBySideButton()) { 
			viewer.switchMode(comparedDocument, 1, settings);
		}
	}

	/**
	 * The first flag controls the first document's page, the second controls the overlaid compared
	 * document.
	 */
	private void setModes(boolean firstMode, boolean secondMode) {
		settings.setPageEnabled(firstMode);
		settings.setOverlayEnabled(secondMode);
		
		refreshViews();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == dialog.getXOffsetSpinner()) {
			settings.setOffset(StringUtil.toDouble(dialog.getXOffsetSpinner().getValue()), settings.getOffsetY());
		} else if (e.getSource() == dialog.getYOffsetSpinner()) {
			settings.setOffset(settings.getOffsetX(), StringUtil.toDouble(dialog.getYOffsetSpinner().getValue()));
		} else if (e.getSource() == dialog.getRotationSpinner()) {
			settings.setRotation(StringUtil.toDouble(dialog.getRotationSpinner().getValue()));
		} else if (e.getSource() == dialog.getScaleSpinner()) {
			// The spinner holds a percentage, and the same factor goes to both axes: 150 becomes a
			// scale of 1.5 by 1.5.
			settings.setScale(StringUtil.toDouble(dialog.getScaleSpinner().getValue()) / 100, StringUtil.toDouble(dialog.getScaleSpinner().getValue()) / 100);
		}

		// Runs for every change event, even one from a source none of the branches matched.
		refreshViews();
	}

	@Override
	public void gridChanged(ColorButton grid) {
		if (grid == dialog.getDocAPicker()) {
			settings.setPageFilter(grid.getColor());
		} else if (grid == dialog.getDocBPicker()) {
			settings.setOverlayFilter(grid.getColor());
		}

		refreshViews();
	}

	/**
	 * Holds the renderer cache's monitor while invalidating tiles and running setup, so they
	 * happen as one step against that cache. Page views are numbered from 1 to getPageViewCount
	 * inclusive. The repaint happens after the lock is released.
	 */
	private void refreshViews() {
		synchronized (renderLock.getCache()) {
			for (int pageIndex = 1; pageIndex <= viewer.getPageViewCount(); pageIndex++) {
				viewer.getPageView(pageIndex).refreshTiles();
			}
			
			renderLock.setup();
		}

		viewer.getRootPane().getContentPane().repaint();
	}

	public ProcessDocument getComparedDocument() {
		return comparedDocument;
	}

	private void exportOverlay() {
		// Export is abandoned when an action dialog is present and reports the editor as not
		// enabled.
		if (ClientProperties.getConfigL(viewer) != null && !ClientProperties.<ActionDialog>getConfigL(viewer).isEnabled(viewer)) {
			return;
		}
		
		final ProcessDocument sourceDoc = viewer.getDocument();
		final String filename = StringUtil.baseName(sourceDoc.getPDFSource().getName()) + "_overlay.pdf"; //$NON-NLS-1$

		File f = FileDialogs.showFileDialog(viewer, filename, true, FileDialogs.MODE_SAVE, AppPaths.getFileFilters(), AppPaths.getFileFilters()[0], "pdf"); //$NON-NLS-1$
		
		// A null file means the save dialog was cancelled.
		if (f == null)
			return;
		
		// Final copy so the anonymous Runnable can capture it.
		final File target = f;
		
		Runnable saveDocRunnable = new Runnable() {
			@Override
			public void run() {
				ProgressDialog progressDialog = ProgressDialog.open(SwingUtilities.windowForComponent(viewer), Messages.localizer.getString("Export")); //$NON-NLS-1$ 

				progressDialog.setVisible(true);

				try {
					// The compared document's pages are resized later in this run, so this
					// separately opened document from the same source is the one that gets
					// changed, not comparedDocument.
					ProcessDocument originalDocument = DocumentActions.openSource(viewer, comparedDocument.getPDFSource(), viewer); 

					// overlayDoc receives one blank page per source page and three layers. tempDoc
					// holds the rasterised comparison images that become the first layer.
					ProcessDocument overlayDoc = DocumentActions.getDocument(viewer);

					/*
					 * First, do the compare image pass
					 */
					ProcessDocument tempDoc = DocumentActions.getDocument(viewer);

					// Image creation pass
					for (int pageIndex = 0; pageIndex < sourceDoc.getPageCount() && progressDialog.isRunning(); pageIndex++) {
						// The denominator reserves two extra steps for the layer passes: with 10
						// pages, page 5 shows 100*5/12 = 41 percent.
						progressDialog.setProgressAndStatus(100 * pageIndex / (sourceDoc.getPageCount() + 2), NoteLabels.translator.getString("CompareOverlay"));

						BufferedImage img = null;
						PdfPage thisPage = sourceDoc.getPage(pageIndex);
						PdfPage comparedPage = null;

						PdfPage baseDest = null;

						// When the compared document has fewer pages, comparedPage stays null and
						// the image shows only the first document's page.
						if (pageIndex < originalDocument.getPageCount()) {
							comparedPage = originalDocument.getPage(pageIndex);
						}
						
						AffineTransformHolder ath = StringUtil.computeBounds(Math.toRadians(thisPage.getPageRotation()), thisPage.getDisplayWidth(), thisPage.getDisplayHeight());

						double thisWidth = Math.abs(ath.corner.getX());
						double thisHeight = Math.abs(ath.corner.getY());

						// Converts points to 150-dpi pixels: a 612 by 792 point page gives a 1275
						// by 1650 pixel image.
						double scale = 150. / 72.;
						img = new BufferedImage((int) (scale * thisWidth), (int) (scale * thisHeight), BufferedImage.TYPE_INT_RGB);

						paintComparison(img, thisPage, comparedPage, scale);

						// 72 * scale evaluates to 150, the resolution img was drawn at.
						baseDest = DocumentUtils.insertPage(tempDoc, new PlacedImage(img, (int) (72 * scale), (int) (72 * scale), 4, 0), thisWidth, thisHeight, -1);
						
						// Stamp the page unless the document or the license allows otherwise
						// (isActive is true while the document is in demo mode, i.e. not licensed.)
						if (com.solvalio.rb.document.DocumentUtils.isActive(tempDoc) && (LicenseValidator.getLicenseFlags() & 0x80) == 0) {
							ImagePlacer.stamp(baseDest, DocumentUtils.getDictionary(tempDoc));
						}
						
						// Page count of overlayDoc therefore equals the number of source pages
						// processed, or fewer if the export is cancelled.
						overlayDoc.addBlankPage(thisWidth, thisHeight);
					}

					progressDialog.setProgressAndStatus(100 * overlayDoc.getPageCount() / (overlayDoc.getPageCount() + 2), sourceDoc.getPDFSource().getName());

					// Layers are added in this order: comparison images, then the first document,
					// then the resized compared document.
					writeOverlayPages(tempDoc, overlayDoc, progressDialog, 1);

					progressDialog.setProgressAndStatus(100 * (overlayDoc.getPageCount()) / (overlayDoc.getPageCount() + 2), sourceDoc.getPDFSource().getName());

					writeOverlayPages(sourceDoc, overlayDoc, progressDialog, 0);

					progressDialog.setProgressAndStatus(100 * (overlayDoc.getPageCount() + 1) / (overlayDoc.getPageCount() + 2), originalDocument.getPDFSource().getName());

					// Applies the dialog's rotation, scale and X offset to the compared pages
					// themselves, so the third layer lines up like the on-screen overlay.
					ResizePageOptions rpo = new ResizePageOptions();
					rpo.setAutoScale(false);
					rpo.setCenter(false);
					rpo.setFitToMedia(false);
					rpo.setRotation(- Math.toRadians(settings.getRotation()));
					rpo.setScale(settings.getScaleX());
					rpo.setXOffset(settings.getOffsetX());

					for (int ix = 0; ix < originalDocument.getPageCount(); ix++) {						
						PdfPage thisPage = originalDocument.getPage(ix);

						// Set per page because it depends on page height. For a 792-point page at
						// scale 0.5 with Y offset 10, the value is -10 + 792 * 0.5 = 386.
						rpo.setYOffset(-settings.getOffsetY() + thisPage.getDisplayHeight() * (1 - settings.getScaleX()));
							
						thisPage.resize(rpo);
					}

					writeOverlayPages(originalDocument, overlayDoc, progressDialog, 0);

					// A cancelled export stops every loop early and skips the save.
					if (progressDialog.isRunning()) {
						progressDialog.getCancelLabel().setVisible(false);
						progressDialog.setProgressAndStatus(100, NoteLabels.translator.getString("SavetheDocument")); 
						saveDocument(overlayDoc, target);
					}

				} catch (Throwable t) {
					// Any failure, including errors, is logged and shown to the user; the finally
					// block always closes the progress dialog.
					LicenseValidator.logThrowable(t);
					
					viewer.showError(Messages.localizer.getString("Export"), t); //$NON-NLS-1$ 
				} finally {
					progressDialog.dispose();
				}
			}
		};
		
		// Off to the races
		new Thread(saveDocRunnable).start();
	}

	/**
	 * Paints pageA, tints the whole image with the page filter, then paints pageB into a second
	 * white image. It moves, rotates and scales pageB, applies the overlay filter, and multiplies
	 * the second image onto the first.
	 */
	private void paintComparison(BufferedImage img, IPDFPage pageA, IPDFPage pageB, double zoom) {
		Graphics2D graph = img.createGraphics();

		// The images are TYPE_INT_RGB with no alpha, so a white fill gives the page a paper
		// background.
		fillBackground(graph, img.getWidth(), img.getHeight());
		graph.setRenderingHint(renderHintKey, renderHintValue);
		// Later coordinates are in points; zoom converts them to pixels.
		graph.scale(zoom, zoom);

		if (pageA != null) {
			pageA.paintPage(graph);

			if (settings.getPageFilter() != null) {
				ImageFilter filter = new ImageFilter(settings.getPageFilter());
				filter.filter(img, img);
			}
		}

		if (pageB != null) {
			// A separate image keeps the overlay filter from tinting pageA.
			BufferedImage tempImg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D tempGraph = tempImg.createGraphics();

			fillBackground(tempGraph, tempImg.getWidth(), tempImg.getHeight());
			tempGraph.setRenderingHint(renderHintKey, renderHintValue);
			tempGraph.scale(zoom, zoom);
			// Offsets are in points because translation follows the zoom.
			tempGraph.translate(settings.getOffsetX(), settings.getOffsetY());
			
			double rotateWidth = pageB.getDisplayWidth();
			double rotateHeight = pageB.getDisplayHeight();
			
			// A page turned 90 or 270 degrees swaps width and height, so the pivot follows its
			// displayed shape.
			if (pageB.getPageRotation() % 180 != 0) {
				rotateWidth = pageB.getDisplayHeight();
				rotateHeight = pageB.getDisplayWidth();
			}
			
			// Rotates about the centre of the scaled page: a 612 by 792 page at scale 0.5 pivots
			// at (153, 198).
			tempGraph.transform(AffineTransform.getRotateInstance(Math.toRadians(settings.getRotation()), rotateWidth * settings.getScaleX() / 2, rotateHeight * settings.getScaleY() / 2));
			// Uses scaleX for both axes; stateChanged always sets the two to the same value.
			tempGraph.scale(settings.getScaleX(), settings.getScaleX());
		
			pageB.paintPage(tempGraph);

			if (settings.getOverlayFilter() != null) {
				ImageFilter filter = new ImageFilter(settings.getOverlayFilter());
				filter.filter(tempImg, tempImg);
			}

			Graphics2D g2d = img.createGraphics();
			g2d.setComposite(overlayComposite);
			
			g2d.drawImage(tempImg, 0, 0, null);
		}		
	}
	
	/**
	 * Fills the area with opaque white and puts the previous composite back; the colour is left at
	 * white.
	 */
	private void fillBackground(Graphics2D gr, int w, int h) {
		Composite saveComposite = gr.getComposite();
		gr.setColor(whiteColor);
		gr.fillRect(0, 0, w, h);
		gr.setComposite(saveComposite);
	}

	/**
	 * Shows a wait cursor on the editor's glass pane while writing. The finally block hides it
	 * again even when writeFile throws.
	 */
	public void saveDocument(ProcessDocument baseDoc, File filename) throws IOException, PDFException {

		JRootPane rootPane = SwingUtilities.getRootPane(viewer);
		if (rootPane != null) {
			rootPane.getGlassPane().setVisible(true);
			rootPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			baseDoc.writeFile(filename.getAbsolutePath());
		} finally {
			if (rootPane != null) {
				rootPane.getGlassPane().setVisible(false);
				rootPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Adds one visible layer to compareDoc and draws each source page onto it at the origin at
	 * scale 1, copying its annotations. It stops at the shorter page count or on cancel.
	 */
	private void writeOverlayPages(ProcessDocument postDoc, ProcessDocument compareDoc, ProgressDialog progressPanel, int layerPosition) throws PDFException {
		String name;
		int last = Math.min(postDoc.getPageCount(), compareDoc.getPageCount());

		if (postDoc.getPDFSource() instanceof NamedSource) {
			// The layer name depends on the source. A NamedSource gets the localized Overlay
			// label. A source with more pages than the target gets its base name plus the
			// lower-cased localized Pages string and the range, such as 1-10 for a 12-page source.
			// Otherwise the source name is used as it is.
			name =  NoteLabels.translator.getString("Overlay"); //$NON-NLS-1$
		} else if (postDoc.getPageCount() > compareDoc.getPageCount()) {
			name = StringUtil.baseName(postDoc.getPDFSource().getName()) + "_" + Messages.localizer.getString("Pages").toLowerCase() + "1-" + last + ".pdf";// $NON-NLS-1$ //$NON-NLS-2$ 
		} else {
			name = postDoc.getPDFSource().getName();
		}
		
		Layer layer = compareDoc.addLayerWithVisibility(name, layerPosition, true);

		for (int ix = 0; ix < last && progressPanel.isRunning(); ix++) {
			PdfPage srcPage = postDoc.getPage(ix);

			compareDoc.getPage(ix).drawPage(srcPage, 0, 0, 1, 1, layer);
			compareDoc.getPage(ix).importAnnotations(srcPage, null);
		}
	}

	private void updatePageButtons() {
		// Export makes only as many pages as the first document has, so these labels appear when
		// the compared document has extra pages that would be left out.
		boolean docAPages = viewer.getDocument().getPageCount() < comparedDocument.getPageCount();

		dialog.getPageHelpLabel().setVisible(docAPages);
		dialog.getPagesHiddenLabel().setVisible(docAPages);
	}
}
