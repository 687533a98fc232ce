/*
 * Lets the user attach a U3D or PRC model file to a ThreeDAnnotation through an ImageStampDialog.
 * showDialog builds the dialog, shows it modally and returns result once the dialog is disposed.
 * The OK handler runs applyChanges, which reads the file and image fields through selectedFile and
 * loadPreview and writes a 3D stream, border settings, colour, optional preview image and checkbox
 * state into the annotation. Document listeners keep OK and the icon checkbox enabled only while
 * the matching text field is in the right state.
 */
package com.solvalio.annotation.ui;

import com.solvalio.jpeg2000.CodecException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.ThreeDAnnotation;
import com.solvalio.pdf.image.ImageUtils;
import com.solvalio.pdf.io.FileUtils;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.util.LicenseValidator;

import java.awt.Image;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class Add3DDialog {

	private ImageStampDialog dialog;
	private ThreeDAnnotation a3d;
	/**
	 * Stays DEFAULT_MODE unless applyChanges returns without throwing. Cancel, closing the window
	 * and a failed apply all leave it at DEFAULT_MODE.
	 */
	private int result = BaseDialog.DEFAULT_MODE;

	private Add3DDialog(Window parent, ThreeDAnnotation pdfAnn) {
		dialog = new ImageStampDialog(parent);
		a3d = pdfAnn;

		// The dialog is disposed whether or not applyChanges throws, so a failed apply closes it
		// silently. The error is only logged and the caller sees DEFAULT_MODE. An empty or
		// nonexistent file path makes applyChanges return without doing anything, so OK still
		// reports ALT_MODE.
		dialog.getOkButton().addActionListener(e -> {

			try {
				applyChanges();
				result = BaseDialog.ALT_MODE;
			} catch (PDFException | IOException | CodecException e1) {
				LicenseValidator.logThrowable(e1);
			}
			dialog.dispose();
		});

		dialog.getCancelButton().addActionListener(evt -> {
			result = BaseDialog.DEFAULT_MODE;
			dialog.dispose();
		});
		// OK is enabled only while the file field holds text. changedUpdate is left empty because
		// attribute changes do not alter the field's text.
		dialog.getFileField().getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				dialog.getOkButton().setEnabled(!StringUtil.isEmpty((Object) dialog.getFileField().getText()));

			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				dialog.getOkButton().setEnabled(!StringUtil.isEmpty((Object) dialog.getFileField().getText()));
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// OK stays disabled until the first insert into the file field fires the listener above.
		dialog.getOkButton().setEnabled(false);
		// The icon checkbox can be used only while no preview image path is entered. Typing any
		// image path disables it, but its selection is kept.
		dialog.getImageField().getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				dialog.getIconCheckBox().setEnabled(StringUtil.isEmpty((Object) dialog.getImageField().getText()));

			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				dialog.getIconCheckBox().setEnabled(StringUtil.isEmpty((Object) dialog.getImageField().getText()));
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// Preselected, so setShowLighting receives true unless the user clears the box while the
		// image field is empty.
		dialog.getIconCheckBox().setSelected(true);
	}

	/**
	 * Does nothing when no path is entered or the file does not exist. Any other file must end in
	 * u3d or prc, compared without regard to case, or a PDFException is thrown before the
	 * annotation is touched.
	 */
	private void applyChanges() throws PDFException, IOException, CodecException {
		File selected = selectedFile();
		if (selected != null && selected.exists()) {

			String ext = StringUtil.getExtension(selected.getName());
			if ("u3d".equalsIgnoreCase(ext) || "prc".equalsIgnoreCase(ext)) {

				PdfStream st = new PdfStream();
				a3d.getDictionary().addIndirect("3DD", st);
				st.putEntry("Type", new PdfName("3D"));
				// The subtype is the extension in upper case, so "model.prc" gives /PRC.
				st.putEntry("Subtype", new PdfName(ext.toUpperCase()));

				// The whole model file is read into memory before being handed to the stream as
				// compressed data, so memory use grows with the file size.
				try (InputStream in = new BufferedInputStream(new FileInputStream(selected))) {
					try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						FileUtils.copyStream(in, out);
						st.setCompressedData(out.toByteArray());
					}
				}

				// The spinner value is truncated to an int first. A value of 2.7 becomes a width
				// of 2.0.
				a3d.setBorderLineWidth((double) ((Number) dialog.getBorderWidthSpinner().getValue()).intValue());

				// BS is written only when createBorderStyle returns a dictionary. Otherwise any
				// existing BS entry is left as it is.
				PdfDictionary bs = CommentExport.createBorderStyle(null, dialog.getBorderWidthSpinner().getValue(), null);
				if (bs != null)
					a3d.getDictionary().putEntry("BS", bs);

				a3d.setColor(dialog.getBorderColorChooser().getColor());

				// An empty image field gives null, and the annotation's current image is then left
				// unchanged.
				Image image = loadPreview();
				if (image != null) {
					a3d.setImage(image);
				}

				a3d.setShowLighting(
						dialog.getIconCheckBox().isSelected());

				a3d.syncRotation();

			} else {
				throw new PDFException("Invalid file type. The file must be .prc or .u3d");
			}

		}
	}

	public static int showDialog(Window parent, ThreeDAnnotation pdfAnn) {
		Add3DDialog add3D = new Add3DDialog(parent, pdfAnn);

		add3D.dialog.setTitle(Messages.Localizer.translate("Add3D"));
		// Enter triggers OK, but only while OK is enabled, which requires a non-empty file field.
		add3D.dialog.getRootPane().setDefaultButton(add3D.dialog.getOkButton());
		add3D.dialog.setModal(true);
		add3D.dialog.setResizable(false);
		add3D.dialog.pack();
		add3D.dialog.setLocationRelativeTo(add3D.dialog.getOwner());
		// setVisible blocks here because the dialog is modal, so the result read below already
		// reflects the button that closed it.
		add3D.dialog.setVisible(true);

		return add3D.result;
	}

	/**
	 * Returns null for an empty field. Existence of the file is checked only by applyChanges.
	 */
	private File selectedFile() {
		if (!StringUtil.isEmpty((Object) dialog.getFileField().getText()))
			return new File(dialog.getFileField().getText());
		return null;
	}

	private Image loadPreview() throws IOException, CodecException {
		if (!StringUtil.isEmpty((Object) dialog.getImageField().getText())) {
			return ImageUtils.readImage(new File(dialog.getImageField().getText()));
		}
		return null;
	}

}
