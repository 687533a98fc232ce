/*
 * Shows a dialog for re-encoding one page image and applies the choice to it. show picks the
 * compression choices and the title from the image's bit depth and colour, builds the settings
 * panel and opens the dialog, whose OK and Cancel buttons both report to actionPerformed. On OK
 * the panel's settings become output options sized for the image, the image stream is replaced and
 * the page view is refreshed.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.comments.menu.RotationToolbar;
import com.solvalio.rb.g.attachments.PageListContainer;
import com.solvalio.jb.graphics.LayoutParams;
import com.solvalio.image.encode.ImageEncoder;
import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.optimizer.ImageOutputOptions;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.util.LicenseValidator;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class ImageEditDialog implements ActionListener {
	private ExportOptionsDialog dlg;
	private ImageSettingsController panel;
	private ImagePropertiesController context;

	public ImageEditDialog(ImageElement ann, ImagePropertiesController context) {
		this.context = context;
	}

	public void show(Component owner) {
		dlg = new ExportOptionsDialog();
		dlg.getOkButton().addActionListener(this);
		dlg.getCancelButton().addActionListener(this);

		// Bilevel images get the flate list with no defaults and this flag turned off; grey images
		// get the quick compressions and colour images the full set.
		boolean bwer = true;
		Vector built = null;
		Vector defs = null;
		String title;
		if (ImageEncoder.isBilevelGray(context.getPdfImage())) {
			built = ImageSettingsController.getFlateOptions(true);
			defs = null;
			title = NoteLabels.translator.translate("EditBWImage");
			bwer = false;
		} else if (ImageEncoder.isMultiBitGray(context.getPdfImage())) {
			built = ImageSettingsController.getCompressionChoices(true);
			defs = ImageSettingsController.quickCompressions;
			title = NoteLabels.translator.translate("EditGreyImage");
		} else {
			built = ImageSettingsController.getCompressionOptions(true);
			defs = ImageSettingsController.allCompressions;
			title = NoteLabels.translator.translate("EditColorImage");
		}

		dlg.setTitle(title);
		panel = new ImageSettingsController(dlg.getOptionsPanel(), built, defs, bwer, true, dlg);

		dlg.setLocationRelativeTo(owner);
		dlg.pack();
		dlg.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent source) {
		if (source.getSource().equals(dlg.getCancelButton())) {
			dlg.dispose();
		} else if (source.getSource().equals(dlg.getOkButton())) {
			applyChanges();
		}
	}

	private void applyChanges() {
		dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// If replacing the image throws, dispose is skipped, so the dialog stays open behind the
		// error message; the wait cursor is reset in either case.
		try {

			context.getImage().replaceWithStream(buildImageSettings(), true);
			context.populateFields();
			dlg.dispose();
			context.annotation.refreshTiles();
			
			((PageListContainer) context.parent.getPagesPane()).refreshPage(
					context.annotation.getPage(),
					context.annotation.getPage().getPageIndex());

		} catch (Exception ex) {
			LicenseValidator.logThrowable(ex);
			MessageDialog2.showErrorWithException(dlg, NoteLabels.translator.translate("ImageProperties"), ex.getMessage(),
					ex);
		} finally {
			dlg.setCursor(Cursor.getDefaultCursor());
		}
	}

	private ImageOutputOptions buildImageSettings() {
		LayoutParams options = panel.buildSettings();

		ImageBase pdfImage = context.getPdfImage();

		// The image's pixel size is converted to points, and fitDimension derives the output width
		// and height from both sizes and the panel's count setting.
		Dimension pts = context.scaleToPoints(pdfImage.getWidth(), pdfImage.getHeight());
		Dimension optimized = ImageEncoder.fitDimension(pdfImage.getWidth(), pdfImage.getHeight(), pts.width, pts.height,
				options.getCount());

		ImageOutputOptions ios = new ImageOutputOptions(options.getLevel(), options.getSize(), optimized.width,
				optimized.height);
		ios.setPreserveAspectRatio(false);
		// Quality is set only for a positive value, so zero or less leaves it unset on the
		// options.
		if (options.getScale() > 0)
			ios.setQuality(options.getScale());
		return ios;
	}
}
