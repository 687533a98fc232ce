/*
 * Shows a dialog describing one image element: its stored size, pixel dimensions, colour space,
 * compression, resolution, bits per component and optional mask, with an Edit button that opens an
 * edit dialog. show stores the element and page view, creates the dialog once per controller,
 * points its buttons at this listener, fills the fields, centres the dialog on the editor's window
 * and makes it visible. populateFields and scaleToPoints both read the stored image, so show must
 * run before either is called. actionPerformed then handles the dialog's Close and Edit buttons.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.editor.ContentEditor;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.ImageUtils;
import com.solvalio.pdf.ui.PageView;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class ImagePropertiesController implements ActionListener {
	protected ContentEditor parent;
	protected ImageInfoDialog dialog;
	protected ImageElement image;
	protected PageView annotation;

	private static final String EDIT_COMMAND = "edit";
	private static final String CLOSE_COMMAND = "close";

	/**
	 * Shared by every instance; formatSize uses it to write kilobyte and megabyte values with
	 * exactly two decimals.
	 */
	private static DecimalFormat sizeFormat;

	static {
		sizeFormat = new DecimalFormat("0.00");
	}

	public ImagePropertiesController(ContentEditor parent) {
		this.parent = parent;
	}

	/**
	 * Each call registers this controller as a listener on the cached dialog's buttons,
	 * replacing any earlier registration so one click runs the action once.
	 */
	public void show(ImageElement image, PageView annotation) {
		this.image = image;
		this.annotation = annotation;
		// Must run before the button wiring below, which reads the dialog field directly and would
		// meet null on the first call.
		ImageInfoDialog imageInfoDialog = getDialog();

		dialog.getEditButton().setActionCommand(EDIT_COMMAND);
		dialog.getEditButton().removeActionListener(this);
		dialog.getEditButton().addActionListener(this);

		dialog.getCloseButton().setActionCommand(CLOSE_COMMAND);
		dialog.getCloseButton().removeActionListener(this);
		dialog.getCloseButton().addActionListener(this);

		dialog.getEditButton().setFocusable(false);

		populateFields();

		centerDialog(imageInfoDialog);
		getDialog().setVisible(true);
	}

	public void populateFields() {
		try {
			ImageBase pdfImage = getPdfImage();
			dialog.getSizeValue().setText(formatSize(pdfImage.getDictionary().getLength()));
			dialog.getDimensionsValue().setText(pdfImage.getWidth() + " x " + pdfImage.getHeight()); //$NON-NLS-1$
			dialog.getColorSpaceValue().setText(TextTargetAdapter.describeImage(pdfImage));
			dialog.getCompressionValue().setText(ImageUtils.getCompressionLabel(pdfImage));
			Dimension d = scaleToPoints(pdfImage.getWidth(), pdfImage.getHeight());
			// Shows the smaller of the two directional resolutions; Dimension.getWidth returns a
			// double, so 150 appears as "150.0".
			dialog.getDpiValue().setText(d.getWidth() < d.getHeight() ? d.getWidth()+"" : d.getHeight()+""); //$NON-NLS-1$
			dialog.getBpcValue().setText(pdfImage.getBitsPerComponent()+""); //$NON-NLS-1$

			String maskValue = pdfImage.getMaskType();

			if (maskValue != null) {
				dialog.getMaskTypeLabel().setVisible(true);
				dialog.getMaskValue().setVisible(true);
				dialog.getMaskValue().setText(maskValue);
				// The soft mask's resolution is measured against the same element transform as the
				// image itself, using the mask's own pixel counts.
				Dimension s = scaleToPoints(pdfImage.getSoftMask().getWidth(), pdfImage.getSoftMask().getHeight());
				
				String tooltip = "<html>" + NoteLabels.translator.getString("DPIresolution") + ": " +(s.getWidth() < s.getHeight() ? s.getWidth()+"" : s.getHeight()+"") + "<br/>"  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						+ NoteLabels.translator.getString("Dimensions") + ": " + pdfImage.getSoftMask().getWidth() + " x " + pdfImage.getSoftMask().getHeight() + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				dialog.getMaskValue().setToolTipText(tooltip);
				
			} else {
				dialog.getMaskTypeLabel().setVisible(false);
				dialog.getMaskValue().setVisible(false);
			}

			dialog.pack();
		} catch (PDFException e) {
		}
	}

	public ImageElement getImage() {
		return image;
	}

	public ImageBase getPdfImage() {
		return image.getImageObject().getXObject();
	}

	private ImageInfoDialog getDialog() {
		if (dialog == null) {
			// Created only while the field is null and owned by the window holding the editor;
			// later calls reuse this instance even after Close has disposed it.
			Window aowner = SwingUtilities.windowForComponent(parent.getRootPane());
			dialog = new ImageInfoDialog(aowner);
		}

		return dialog;
	}

	private void centerDialog(JDialog dialog) {
		Window window = SwingUtilities.windowForComponent(parent.getRootPane());
		// These offsets centre the dialog in the window: a window 800 wide and a dialog 400 wide
		// give dialogLeft = 200.
		int dialogLeft = (window.getWidth() - dialog.getWidth()) / 2;
		int dialogTop = (window.getHeight() - dialog.getHeight()) / 2;

		// When the window's class name contains "iexplorer", the position comes from its on-screen
		// location; otherwise it comes from getX and getY, with each coordinate kept at 0 or more.
		if (window.getClass().getName() != null && window.getClass().getName().toLowerCase().indexOf("iexplorer") != -1) { //$NON-NLS-1$
			dialog.setLocation(window.getLocationOnScreen().x + dialogLeft, window.getLocationOnScreen().y + dialogTop);
		} else {
			dialog.setLocation(Math.max(window.getX() + dialogLeft, 0), Math.max(window.getY() + dialogTop, 0));
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals(CLOSE_COMMAND)) {
			dialog.dispose();
		} else if (ae.getActionCommand().equals(EDIT_COMMAND)) {
			// Each click builds a new edit dialog for the current image, passes it this
			// controller, and shows it relative to the info dialog.
			ImageEditDialog editDialog = new ImageEditDialog(image, this);
			editDialog.show(dialog);
		}
	}

	private String formatSize(long size) {
		// Example: 1023 gives "1023b", 1536 gives 1536 / 1024.0 = 1.5 and "1.50kb", and 2097152
		// gives "2.00mb".
		if (size < 1024) {
			return size + "b"; //$NON-NLS-1$
		} else if (size < (1048576L)) {
			return sizeFormat.format(size / 1024.0) + "kb"; //$NON-NLS-1$
		} else {
			return sizeFormat.format(size / 1048576.0) + "mb"; //$NON-NLS-1$
		}

	}

	/**
	 * Because of the way the AffineTransform is setup on the image we must correct the height
	 * 
	 * @param width image width in pixels
	 * @param height image height in pixels
	 * @return the resolution in pixels per inch for each direction
	 */
	public Dimension scaleToPoints(int width, int height) {
		// The copy lets the scale and translate below work without changing the element's own
		// transform.
		AffineTransform at = new AffineTransform(image.getState().transform);
		at.scale(1.0 / width, -1.0 / height);
		at.translate(0, -height);
		// deltaTransform ignores translation, and the scale by 1/width cancels the pixel count, so
		// this is the length the element's transform gives one unit of width; the next line does
		// the same for height.
		float wscalefactor = (float) at.deltaTransform(new Point2D.Float(width, 0), null).distance(0, 0);
		float hscalefactor = (float) at.deltaTransform(new Point2D.Float(0, height), null).distance(0, 0);
		
		// Pixels per 72 output units in each direction, rounded: if the transform stretches a unit
		// width to 144, a 300-pixel width gives 300 / 144 * 72 = 150.
		return new Dimension(Math.round(width / wscalefactor * 72.0f), Math.round(height / hscalefactor * 72.0f));
	}
	
}
