/*
 * Lays out a PDF built from a DocumentTrailer as one byte sequence: header, linearization
 * dictionary, cross-reference with trailer, an XRefStreamObject, first-page objects, shared and
 * page hint data, catalog and info groups, then the rest of the document. The constructor creates
 * every part and fixes the byte offsets that depend on part lengths; above PDF 1.4 it repeats the
 * layout until sizes stop growing. writeTo emits the parts in that same order into memory. When
 * the source has an encryption object holding a signature, writeTo writes the signature at that
 * object's offset before copying the bytes to the caller.
 */
package com.solvalio.writer;

import com.solvalio.jb.signing.SignatureDictionary;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io2.ByteArrayDataSource;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.sb.indirect.EncryptionDictionary;
import com.solvalio.sb.linear.LinearizationDict;
import com.solvalio.sb.linear.LinearizedDocument;
import com.solvalio.sb.linear.hint.HintStreamBuilder;
import com.solvalio.sb.linear.hint.ObjectSizeList;
import com.solvalio.sb.linear.hint.PageEntries;
import com.solvalio.sb.linear.hint.SharedEntry;
import com.solvalio.sb.writer.xref.HeaderWriter;
import com.solvalio.sb.writer.xref.XRefWithTrailer;
import com.solvalio.sb.xrefstream.XRefStreamObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;

/**
 * PdfSigner lays out and writes a linearized PDF file.
 * 
 * 
 */
public class PdfSigner {

	/**
	 * Each field is one part of the output layout; their lengths, summed in writeTo's order, give
	 * the offsets the other parts record.
	 */
	private ObjectLayoutPlanner sourcePDF;
	private HintStreamBuilder documentStorage;
	private HeaderWriter sourceVersion;
	private LinearizationDict lineDict;
	private XRefWithTrailer trailer;
	private ObjectSizeList docList;
	private XRefStreamObject xrefStreamDict;
	private SharedEntry sharedEntry;
	private PageEntries pageEntry;
	private ObjectSizeList catalogObj;
	private ObjectSizeList infoObj;
	private LinearizedDocument newDocument;

	private int outputVersionMajor;
	private int outputVersionMinor;

	/**
	 * Create a PdfSigner based on a DocumentTrailer
	 * 
	 * @param sourceTrailer the source document
	 * @param outputVersionMajor major PDF version of the output
	 * @param outputVersionMinor minor PDF version of the output
	 * @throws PDFException 
	 * @throws IOException 
	 */
	public PdfSigner(DocumentTrailer sourceTrailer, int outputVersionMajor, int outputVersionMinor) throws PDFException, IOException {
		this.outputVersionMajor = outputVersionMajor;
		this.outputVersionMinor = outputVersionMinor;
		// needsXrefStream reads the version fields, so they must be set before the planner is
		// created.
		sourcePDF = new ObjectLayoutPlanner(sourceTrailer, needsXrefStream());
		// Every writer is built from the planner here, and createSignatureHolder and the offset
		// steps below read their lengths, so this call must come first.
		initWriters();

		createSignatureHolder();

		// For 1.4 and below only one layout pass is made, so the offsets rest on the first size
		// estimates.
		if (needsXrefStream()) {
			calculateOffsets();
		}

		finishXrefStream();
	}

	/**
	 * Do we need to write an xref stream for this object.
	 * 
	 * @return True if we need to write out an xref stream
	 */
	private boolean needsXrefStream() {
		// True above 1.4: versions 1.5 and 2.0 give true, 1.4 and 1.0 give false.
		return outputVersionMajor > 1 || (outputVersionMajor == 1 && outputVersionMinor > 4);
	}

	/**
	 * Each pass sums the current part lengths in output order and stores the offsets in the
	 * trailer. The trailer then recomputes its size, and the XRefStreamObject is rebuilt because
	 * its bounds include the trailer length.
	 */
	private void calculateOffsets() throws IOException, PDFException {
		boolean hintSizeStable = false;
		// repeat until neither the trailer nor the xref stream grows any more
		while (!hintSizeStable) {
			long xrefSize = trailer.getLength();
			long docHintSize = xrefStreamDict.measureSize();

			long docSize1 = sourceVersion.getLength();

			long trailerOffset = docSize1 + lineDict.getLength();

			long xrefOffset = trailerOffset + xrefSize;

			long docHintOffset = xrefOffset + docHintSize;

			long docHintEnd = docHintOffset + docList.getLength();

			// This value spans the page, catalog and info groups too; it matches secondXrefStart
			// in finishXrefStream, which the final pass also stores as PrevOffset.
			long firstPageOffset = docHintEnd + sharedEntry.getLength() + pageEntry.getLength() + catalogObj.getLength() + infoObj.getLength();

			trailer.setFreeStart(docSize1);

			trailer.setObjectStart(docHintOffset);

			trailer.setStreamStart(docHintEnd);

			trailer.setZeroEntry(xrefOffset);

			trailer.setPrevOffset(firstPageOffset);

			trailer.setTrailerOffset(trailerOffset);
			long newXrefSize = trailer.refresh();
			createSignatureHolder();
			long newDocHintSize = xrefStreamDict.measureSize();

			// The loop ends once neither the refreshed trailer nor the rebuilt stream is longer
			// than at the start of the pass; a shrink also ends it.
			if (newXrefSize <= xrefSize && newDocHintSize <= docHintSize) {
				hintSizeStable = true;
			}
		}
	}

	/**
	 * Computes the final offsets from the settled lengths. With header 15, linearization 100,
	 * trailer 200, stream 300, first-page objects 50, shared 20, page 30, catalog 40 and info 10
	 * bytes: trailerOffset 115, xrefOffset 315, docHintOffset 615, docHintEnd 665, firstPageOffset
	 * 685, secondXrefStart 765.
	 */
	private void finishXrefStream() throws IOException, PDFException {
		// part 2
		long docSize1 = sourceVersion.getLength();

		long trailerOffset = docSize1 + lineDict.getLength();

		newDocument.setTrailerOffset(trailerOffset);

		long xrefOffset = trailerOffset + trailer.getLength();

		long docHintOffset = xrefOffset + xrefStreamDict.measureSize();

		long docHintEnd = docHintOffset + docList.getLength();

		long firstPageOffset = docHintEnd + sharedEntry.getLength();

		newDocument.setFirstPageStart(firstPageOffset);

		long secondXrefStart = firstPageOffset + pageEntry.getLength() + catalogObj.getLength() + infoObj.getLength();

		newDocument.flushFirstPage();

		// The document length is read after flushFirstPage, so mainDocEnd reflects the state left
		// by that call.
		long mainDocEnd = secondXrefStart + newDocument.getLength();

		// part 3
		// update the LineDict and trailer

		lineDict.setFirstPageEnd(firstPageOffset);
		// The linearization dictionary receives xrefOffset together with the XRefStreamObject's
		// measured size.
		lineDict.setHintRange(xrefOffset, xrefStreamDict.measureSize());
		lineDict.setFileLength(mainDocEnd);

		// Stores the document's own hint offset, shifted by secondXrefStart plus one.
		lineDict.setFirstXrefOffset(secondXrefStart + newDocument.getHintOffset() + 1);

		trailer.setFreeStart(docSize1);

		trailer.setObjectStart(docHintOffset);

		trailer.setStreamStart(docHintEnd);

		trailer.setZeroEntry(xrefOffset);
		trailer.setPrevOffset(secondXrefStart);
	}

	/**
	 * The bounds leave out the XRefStreamObject's own length. headerStart sums the header,
	 * linearization, trailer and first-page-object lengths, and headerEnd adds the shared and page
	 * hint lengths. Each call replaces the previous object.
	 */
	private void createSignatureHolder() throws IOException {
		long headerStart = sourceVersion.getLength() + lineDict.getLength() + trailer.getLength() + docList.getLength();
		long headerEnd = headerStart + sharedEntry.getLength() + pageEntry.getLength();
		xrefStreamDict = new XRefStreamObject(documentStorage, headerStart, headerEnd, sourcePDF.getSecurityHandler());
	}

	private void initWriters() throws IOException, PDFException {
		documentStorage = new HintStreamBuilder(sourcePDF);
		sourceVersion = new HeaderWriter(outputVersionMajor, outputVersionMinor);
		lineDict = documentStorage.getLinearization();
		docList = documentStorage.getFirstPageObjects();
		sharedEntry = documentStorage.getSharedHint();
		trailer = new XRefWithTrailer(documentStorage, sourcePDF);
		pageEntry = documentStorage.getPageEntries();
		catalogObj = documentStorage.getCatalogGroup();
		infoObj = documentStorage.getInfoGroup();
		newDocument = new LinearizedDocument(documentStorage, sourcePDF);
	}

	/**
	 * @param os the <code>ContentWriter</code> to write the contents of the document.
	 * @throws IOException 
	 * @throws PDFException 
	 */
	public void writeTo(ContentWriter os) throws IOException, PDFException {
		// All parts go into one in-memory buffer in the order the offsets were computed; any other
		// order would put every recorded offset out of step.
		ByteArrayOutputStream linedBOS = new ByteArrayOutputStream();
		ContentWriter linedFileCW = new ContentWriter(linedBOS);
		sourceVersion.writeTo(linedFileCW);
		lineDict.writeTo(linedFileCW);
		trailer.writeTo(linedFileCW);
		xrefStreamDict.writeObject(linedFileCW);
		docList.writeTo(linedFileCW);
		sharedEntry.writeTo(linedFileCW);
		pageEntry.writeTo(linedFileCW);
		catalogObj.writeTo(linedFileCW);
		infoObj.writeTo(linedFileCW);
		newDocument.writeTo(linedFileCW);
		linedFileCW.flush();

		byte[] data = linedBOS.toByteArray();

		ByteArrayDataSource bos = new ByteArrayDataSource(data);

		// The encryption object's offset is looked up first in the trailer's table, then in the
		// main document. If both return -1, no signature is written.
		EncryptionDictionary encryptDict = sourcePDF.getEncryptionObject();
		if (encryptDict != null) {
			int i = encryptDict.getObjectNumber();
			long encryptDictOffset = trailer.offsetOf(i);
			if (encryptDictOffset == -1) {
				encryptDictOffset = newDocument.getObjectOffset(i);
			}

			if (encryptDictOffset != -1) {
				SignatureDictionary sd = encryptDict.getSignatureHolder().getValue();
				if (sd != null) {
					// SubFilter is compared case-insensitively: ETSI.CAdES.detached selects PAdES,
					// ETSI.RFC3161 selects a document timestamp, and any other name selects PKCS7.
					// A SubFilter that is not a name fails the cast.
					if (((PdfName) sd.getResolved("SubFilter")).toString().equalsIgnoreCase("ETSI.CAdES.detached")) {
						sd.writeSignature(encryptDictOffset, bos, SigningInformation.FORMAT_PADES);
					} else if (((PdfName) sd.getResolved("SubFilter")).toString().equalsIgnoreCase("ETSI.RFC3161")) {
						sd.writeSignature(encryptDictOffset, bos, SigningInformation.FORMAT_DOCUMENT_TIMESTAMP);
					} else {
						sd.writeSignature(encryptDictOffset, bos, SigningInformation.FORMAT_PKCS7);
					}
				}
			}
		}

		bos.close();

		os.write(data);
		os.flush();
	}

	/**
	 * @return the object numbers of the source document
	 */
	public Set<Integer> getObjectNumbers() {
		return sourcePDF.getObjectNumbers();
	}
}
