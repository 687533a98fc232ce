/*
 * Static helpers around a PDF optimization run. optimizeFile checks that the target can be
 * written, has the optimizer write into a temp file, then puts that temp file in place of the
 * target and returns the optimizer's results. saveResult writes those results to a file, and
 * buildResultTree turns them into a Swing tree whose labels go through localizedText.
 * statusPriority ranks localized progress messages, and equalObjects compares two PDF objects with
 * null and container handling.
 */
package com.solvalio.optimize;

import com.solvalio.optimizer.OptimizeResults;
import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.optimizer.PDFOptimizer;
import com.solvalio.optimizer.OptimizeResult;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.util.LicenseValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class OptimizeHelper {
	public static OptimizeResults optimizeFile(PDFOptimizer optimizer, File file, OptimizeOptions options) throws PDFException, IOException {
		RandomAccessFile fc = null;
		FileOutputStream fos = null;
		File tempFile = null;

		OptimizeResults ds = null;
		try {
			// Skipped when the target does not exist yet, so a new output path is accepted.
			if (file.exists()) {
				// fails early if the file can't be opened for writing
				fc = new RandomAccessFile(file, "rw");
				// Closed at once so the target is not held open while the temp file is written and
				// later swapped in.
				fc.close();
				fc = null;
			}

			if (PlatformUtils.isMacAppStore()) {
				tempFile = File.createTempFile("pdf", null, new File(System.getProperty("user.dir")));
			} else {
				// Creating the temp file beside the target keeps both in one directory, which
				// gives the renameTo below its best chance; the Mac App Store branch uses the
				// working directory instead.
				tempFile = File.createTempFile("pdf", null, file.getParentFile());
			}

			tempFile.deleteOnExit();

			fos = new FileOutputStream(tempFile);

			long tStart = System.currentTimeMillis();

			// The optimizer writes the whole new document to fos, and its results object is what
			// this method returns.
			ds = optimizer.optimize(options, fos);

			if (LicenseValidator.isDevEnabled())
				System.out.println("Time to optimize " + file.getName() + ": " + (System.currentTimeMillis() - tStart) + "ms");

			// Flushed and closed before the swap so the temp file is complete and no longer open
			// when it is renamed or copied.
			fos.flush();
			fos.close();

			// replace the original file with the optimized temp file
			if (file.exists())
				if (!file.delete())
					throw new PDFException("Error deleting original file.");
			// The original is deleted first; if the rename fails the temp file is copied instead,
			// and if that also fails the file survives only at the temp path given in the message.
			if (!tempFile.renameTo(file)) {
				try {
					Files.copy(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					String tempPath = tempFile.getAbsolutePath();
					// Cleared so the finally block does not delete the temp file, which now holds
					// the only copy of the document.
					tempFile = null;
					throw new PDFException("Error renaming temp file at " + tempPath);
				}
			}

		} finally {
			// Covers the case where optimize or a later step throws before the normal close.
			if (fos != null) {
				fos.flush();
				fos.close();
			}
			// After a successful rename the temp path no longer exists; a copied temp file or a
			// leftover from a failed run is deleted.
			if (tempFile != null && tempFile.exists())
				tempFile.delete();
		}

		return ds;
	}

	/**
	 * Ranks a localized progress message: WritingDocument gives 100, the removal and merge steps
	 * fall from 95 down to 15, ClearingSignatures gives 5, and text matching none of them gives 0.
	 * Each key is looked up in Messages on every call, so the ranks follow the current language.
	 */
	public static int statusPriority(String status) {
		if (StringUtil.areEqual(status, Messages.instance.getText("WritingDocument")))
			return 100;
		if (StringUtil.areEqual(status, Messages.instance.getText("RemovingUnusedResources")))
			return 95;
		if (StringUtil.areEqual(status, Messages.instance.getText("Images")))
			return 80;
		if (StringUtil.areEqual(status, Messages.instance.getText("RemovingXMPMetadata")))
			return 75;
		if (StringUtil.areEqual(status, Messages.instance.getText("RemovingThumbnails")))
			return 70;
		if (StringUtil.areEqual(status, Messages.instance.getText("RemovingJSActions")))
			return 65;
		if (StringUtil.areEqual(status, Messages.instance.getText("FlatteningFormFields")) || StringUtil.areEqual(status, Messages.instance.getText("RemovingFormFields")))
			return 60;
		if (StringUtil.areEqual(status, Messages.instance.getText("RemovingAttachments")))
			return 55;
		if (StringUtil.areEqual(status, Messages.instance.getText("RemovingDocumentInfo")))
			return 50;
		if (StringUtil.areEqual(status, Messages.instance.getText("RemovingBookmarks")))
			return 45;
		if (StringUtil.areEqual(status, Messages.instance.getText("FlatteningAnnotations")) || StringUtil.areEqual(status, Messages.instance.getText("RemovingAnnotations")))
			return 40;
		if (StringUtil.areEqual(status, Messages.instance.getText("RemovingLinks")))
			return 35;
		if (StringUtil.areEqual(status, Messages.instance.getText("RemovingAlternateImages")))
			return 30;
		if (StringUtil.areEqual(status, Messages.instance.getText("MergingDuplicateFonts")))
			return 25;
		if (StringUtil.areEqual(status, Messages.instance.getText("MergingDuplicateImages")))
			return 15;

		if (StringUtil.areEqual(status, Messages.instance.getText("ClearingSignatures")))
			return 5;

		return 0;
	}

	/**
	 * Writes the results to filePath and replaces any existing file there.
	 */
	public static void saveResult(OptimizeResults ds, String filePath) throws IOException {
		File logFile = new File(filePath);

		FileOutputStream fos = new FileOutputStream(logFile);
		ds.writeTo(fos);
		fos.flush();
		fos.close();
	}

	/**
	 * The root node is labeled with file. The result nodes come first, followed by two leaf nodes
	 * with the original and new sizes formatted by StringUtil.formatFileSize.
	 */
	public static DefaultMutableTreeNode buildResultTree(OptimizeResults ds, String file) {
		DefaultMutableTreeNode tree;
		tree = new DefaultMutableTreeNode(file);
		addTreeNodes(ds.getResults(), tree);

		tree.add(new DefaultMutableTreeNode(Messages.instance.getText("OriginalFileSize") + ": " + " " + StringUtil.formatFileSize(ds.getOriginalBytes())));
		tree.add(new DefaultMutableTreeNode(Messages.instance.getText("NewFileSize") + ": " + StringUtil.formatFileSize(ds.getNewBytes())));

		return tree;
	}

	/**
	 * Adds one node per result under node, labeled with its size, a space and localizedText. It
	 * recurses when the children list is non-null, so the tree mirrors the nesting of the results.
	 */
	private static void addTreeNodes(List<OptimizeResult> resultEntries, DefaultMutableTreeNode node) {
		for (OptimizeResult ce : resultEntries) {
			DefaultMutableTreeNode tn = new DefaultMutableTreeNode(ce.getSize() + " " + localizedText(ce));

			if (ce.getChildren() != null)
				addTreeNodes(ce.getChildren(), tn);

			node.add(tn);
		}
	}

	/**
	 * Falls back to the raw result name when the Messages lookup throws any exception.
	 */
	public static String localizedText(OptimizeResult ce) {
		try {
			return Messages.instance.getText(ce.getName());
		} catch (Exception t) {
			return ce.getName();
		}
	}

	/**
	 * Two nulls are equal, and a single null is not; a container never equals a non-container.
	 * Containers compare through equalsVisited with a new empty HashSet per call, and other
	 * objects compare through valueEquals.
	 */
	public static boolean equalObjects(PdfObject o1, PdfObject o2) throws PDFException {
		if (o1 == null && o2 == null)
			return true;

		if (o1 == null || o2 == null)
			return false;

		if(o1 instanceof PdfContainer != o2 instanceof PdfContainer)
			return false;
		
		if(o1 instanceof PdfContainer)
			return ((PdfContainer)o1).equalsVisited(o2, new HashSet());
		else
			return o1.valueEquals(o2);		
	}
}
