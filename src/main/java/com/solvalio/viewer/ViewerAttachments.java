package com.solvalio.viewer;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.EmbeddedFile;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.g.attachments.AttachmentPanel;
import com.solvalio.rb.g.attachments.EmbeddedFileManager;
import com.solvalio.rb.g.attachments.TargetInfo;
import com.solvalio.util.LicenseValidator;
import com.solvalio.w.PDFImages;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The attachments pane's handler: the viewer shows and saves the files embedded in its document.
 * The pane calls addFile to open a file, addFiles to save files, removeFile to convert an
 * attached image to PDF (the PDF is shown in the viewer), and asks containsFile whether a file
 * can be converted. Where the pane is editable (the annotating and editing viewers), it calls
 * hasFiles to attach a file and removeItem to delete one.
 */
public class ViewerAttachments implements EmbeddedFileManager {

	private final PdfViewerPanel viewer;

	public ViewerAttachments(PdfViewerPanel viewer) {
		this.viewer = viewer;
	}

	/**
	 * Opens an embedded file with the program the system has for its type.
	 */
	@Override
	public void addFile(IEmbeddedFile embeddedFile) {
		try {
			// The desktop opens files by path, so the attachment is first written to a temporary
			// copy, which is deleted when the JVM exits.
			File file = saveTemporary(embeddedFile);
			// Without a desktop that can open files, the user is shown the path of the temporary
			// copy so it can be opened by hand.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
				Desktop.getDesktop().open(file);
			else
				JOptionPane.showMessageDialog(viewer, file.getAbsolutePath());
		} catch (Exception e) {
			// Any failure, I/O or desktop, is logged and shown as a message instead of reaching
			// the pane.
			LicenseValidator.logThrowable(e);
			JOptionPane.showMessageDialog(viewer, e.getMessage());
		}
	}

	/**
	 * Converts an attached image file to PDF, one page per image, and shows the PDF in the viewer.
	 */
	@Override
	public void removeFile(IEmbeddedFile embeddedFile) {
		try {
			PDFImages converter = new PDFImages();
			// The image is read from a temporary copy that keeps the attachment's extension.
			converter.appendImageFileAsPages(saveTemporary(embeddedFile).getAbsolutePath());
			File pdf = File.createTempFile("converted", ".pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			// The PDF must outlive this call because the viewer opens it from disk. It is removed
			// only when the JVM exits.
			pdf.deleteOnExit();
			converter.saveDocument(pdf.getAbsolutePath());
			viewer.openFile(pdf.getAbsolutePath());
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			JOptionPane.showMessageDialog(viewer, e.getMessage());
		}
	}

	/**
	 * @return true when the file is one of the document's attachments and an image that the
	 *         installed image readers can read, so it can be converted to PDF
	 */
	@Override
	public boolean containsFile(IEmbeddedFile embeddedFile) {
		IPDFDocument doc = viewer.getDocument();
		Vector<IEmbeddedFile> files = doc != null ? doc.getEmbeddedFiles() : null;
		// Only files listed in the current document qualify. A missing document, attachment list
		// or file name gives false.
		if (embeddedFile == null || files == null || !files.contains(embeddedFile) || embeddedFile.getFileName() == null)
			return false;
		String name = embeddedFile.getFileName();
		int dot = name.lastIndexOf('.');
		// Example: "photo.JPG" looks up readers for "jpg". A name without a dot gives false.
		return dot >= 0 && ImageIO.getImageReadersBySuffix(name.substring(dot + 1).toLowerCase()).hasNext();
	}

	/**
	 * Removes the embedded file from the document and from the pane; the file of a file
	 * attachment annotation goes with its annotation only.
	 */
	@Override
	public boolean removeItem(TargetInfo selected) {
		// Items that are not removable are refused before the document is touched.
		if (!selected.isRemovable())
			return false;
		try {
			DocumentUtils.addAttachment((PDFDocumentBase) viewer.getDocument(), selected.getEmbeddedFile());
			viewer.getDocument().getEmbeddedFiles().remove(selected.getEmbeddedFile());
			((AttachmentPanel) viewer.getAttachmentsPane()).addFile(selected.getEmbeddedFile());
			return true;
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			JOptionPane.showMessageDialog(viewer, e.getMessage());
			return false;
		}
	}

	/**
	 * Saves the files into a folder the user chooses.
	 * 
	 * @return true when the files were saved
	 */
	@Override
	public boolean addFiles(List<IEmbeddedFile> loadFiles) {
		if (loadFiles == null || loadFiles.isEmpty())
			return false;
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showSaveDialog(viewer) != JFileChooser.APPROVE_OPTION)
			return false;
		File folder = chooser.getSelectedFile();
		try {
			for (IEmbeddedFile file : loadFiles)
				file.saveFile(new File(folder, new File(file.getFileName()).getName()));
			return true;
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			JOptionPane.showMessageDialog(viewer, e.getMessage());
			return false;
		}
	}

	/**
	 * Asks for a file and attaches it (see attachFile).
	 *
	 * @return true when a file was attached
	 */
	@Override
	public boolean hasFiles() {
		// The chooser starts in the folder of the open file, or in the default folder when no file
		// is open.
		JFileChooser chooser = new JFileChooser(viewer.getCurrentFile() != null ? viewer.getCurrentFile().getParentFile() : null);
		// attachFile runs only when a file was chosen.
		return chooser.showOpenDialog(viewer) == JFileChooser.APPROVE_OPTION && attachFile(chooser.getSelectedFile());
	}

	/**
	 * Embeds the file in the document and lists it in the pane.
	 */
	@Override
	public boolean attachFile(File file) {
		try {
			IEmbeddedFile added = ((PDFDocumentBase) viewer.getDocument()).addEmbeddedFile(new EmbeddedFile(file), false);
			((AttachmentPanel) viewer.getAttachmentsPane()).attachFile(added);
			return true;
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			JOptionPane.showMessageDialog(viewer, e.getMessage());
			return false;
		}
	}

	/**
	 * Only the last path element of the stored name is used: "report.v2.pdf" gives the prefix
	 * "report.v2" and the suffix ".pdf". File.createTempFile needs a prefix of at least three
	 * characters, so "a.png" becomes "a___" plus a random part and ".png". For ".hidden" the dot
	 * is at 0, so the whole name is the prefix and the null suffix makes createTempFile use
	 * ".tmp".
	 */
	private static File saveTemporary(IEmbeddedFile embeddedFile) throws IOException, PDFException {
		String name = new File(embeddedFile.getFileName()).getName();
		int dot = name.lastIndexOf('.');
		String prefix = dot > 0 ? name.substring(0, dot) : name;
		File file = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, dot > 0 ? name.substring(dot) : null); //$NON-NLS-1$
		file.deleteOnExit();
		embeddedFile.saveFile(file);
		return file;
	}
}
