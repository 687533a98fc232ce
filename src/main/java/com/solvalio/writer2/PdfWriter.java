package com.solvalio.writer2;

import com.solvalio.jb.signing.SignatureDictionary;
import com.solvalio.jb.graphics.CompressedXrefEntry;
import com.solvalio.jb.graphics.XrefTable;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io2.ByteArrayDataSource;
import com.solvalio.pdf.io2.DirectObjectResolver;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.io2.ObjectEntry;
import com.solvalio.pdf.io2.ObjectReader;
import com.solvalio.pdf.io2.OffsetTokenReader;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.util.LicenseValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * Reader that also writes. Every object added or replaced through putObject or addObject is
 * recorded as an update. A save either writes the whole document or appends only the updates after
 * the source bytes.
 */
public class PdfWriter extends DocumentParser {
	protected StandardSecurityHandler encryptor = null;

	/**
	 * Objects changed since loading or since the last signDocument. Null or empty means there is
	 * nothing to append.
	 */
	private Hashtable<PdfReference, PdfObject> updates;

	private boolean fullRewrite;

	/** The startxref of the last trailer written; signDocument chains the next increment to it. */
	private long writtenXref;

	/**
	 * Comment line written after the header. Its bytes above 127 mark the content as binary data instead of text.
	 */
	private static final byte[] binaryHeaderComment = { '%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, 0x0a };

	private static final byte[] newline = { 0x0a };

	/**
	 * Open an existing PDF from a DocumentSource.
	 * 
	 * @param source
	 * @param pass
	 * @throws PDFException
	 * @throws IOException
	 */
	public PdfWriter(DocumentSource source, IPassword pass) throws PDFException, IOException {
		super(source, pass);
		// Starts as the very handler the parser uses. signDocument compares the two by identity to
		// tell whether encryption was changed after opening.
		encryptor = securityHandler;
	}

	/**
	 * Create a blank document.
	 * 
	 * @param fid
	 */
	public PdfWriter(PdfArray fid) {
		// Entries must exist before addObject runs. The catalog goes through the overriding
		// addObject, so it is also recorded as an update.
		entries = new Hashtable<PdfReference, ObjectEntry>();
		objectCount = 0;

		PdfDictionary catalog = new PdfDictionary();
		catalog.put("Type", new PdfName("Catalog"));
		PdfReference catalogRef = addObject(catalog);

		trailer = new PdfDictionary();
		// Placeholder only: writeTrailer replaces Size with the highest written object number plus
		// one.
		trailer.put("Size", new PdfNumber2(0));
		trailer.put("Root", catalogRef);
		trailer.put("ID", fid);
	}

	/**
	 * If true, this PDFWriter will force a complete rewrite of the file upon the next save.
	 * 
	 * @param fullRewrite
	 */
	public void setFullRewrite(boolean fullRewrite) {
		this.fullRewrite = fullRewrite;
	}

	/**
	 * Sets the cross-reference format of the next full write: 1 writes a cross-reference stream, 0 or 2 a
	 * plain-text cross-reference table.
	 * 
	 * @param writeMode
	 */
	public void setWriteMode(int writeMode) {
		this.xrefType = writeMode;
	}

	public int getWriteMode() {
		return xrefType;
	}

	/**
	 * When true (the default), a full write raises the header version to PDF 1.5 if it writes
	 * object streams or a cross-reference stream, which need that version; when false the
	 * header version stays as it is set.
	 */
	private boolean autoVersion = true;

	/**
	 * How a full write stores the objects: STREAMS_AS_SOURCE packs them into object streams when
	 * the source had object streams, STREAMS_NONE writes every object on its own (the
	 * cross-reference form then follows setWriteMode), STREAMS_PACKED always packs them.
	 */
	public static final int STREAMS_AS_SOURCE = 0;
	public static final int STREAMS_NONE = 1;
	public static final int STREAMS_PACKED = 2;
	private int streamMode = STREAMS_AS_SOURCE;

	/**
	 * 0 writes the next full write unencrypted (the Encrypt entry is dropped); any other value
	 * keeps the encryption the writer has (the default, 7).
	 */
	private int securityMode = 7;

	public void setAutoVersion(boolean autoVersion) {
		this.autoVersion = autoVersion;
	}

	public boolean isAutoVersion() {
		return autoVersion;
	}

	/**
	 * The feature level of the header version: 0 before PDF 1.4, 1 for PDF 1.4 (transparency),
	 * 2 from PDF 1.5 on (object streams and cross-reference streams).
	 */
	public int getVersionLevel() {
		if (getMajorVersion() > 1 || getMinorVersion() >= 5) {
			return 2;
		}
		return getMinorVersion() == 4 ? 1 : 0;
	}

	public void setStreamMode(int streamMode) {
		this.streamMode = streamMode;
	}

	public int getStreamMode() {
		return streamMode;
	}

	public void setSecurityMode(int securityMode) {
		this.securityMode = securityMode;
	}

	public int getSecurityMode() {
		return securityMode;
	}

	/**
	 * Write this PDF document out to a PDF file.
	 * 
	 * @param cw
	 * @throws IOException
	 * @throws PDFException
	 */
	private void writeFullDocument(ContentWriter cw) throws IOException, PDFException {
		boolean packed = streamMode == STREAMS_PACKED || (streamMode == STREAMS_AS_SOURCE && hasObjStreams());
		if (securityMode == 0) {
			removeEncryption();
		}
		if (autoVersion && (packed || xrefType == XREF_STREAM) && getVersionLevel() < 2) {
			setMajorVersion(1);
			setMinorVersion(5);
		}
		writeHeader(cw);

		// Drop the cross-reference stream objects of the source; new cross-reference data is written below.
		if (xrefObjRefs != null)
			for (int x = 0; x < xrefObjRefs.size(); x++)
				entries.remove(xrefObjRefs.get(x));

		XrefTable xref = new XrefTable(false);

		// Compressed entries can only be listed in a cross-reference stream. So this overrides any
		// mode set with setWriteMode.
		if (packed) {
			/*
			 * The source contains object streams: pack the objects again and write a cross-reference stream.
			 */
			xrefType = 1;
			writeObjects(cw, xref);
		} else {
			writeAllObjects(cw, xref);
		}

		writeTrailer(xref, cw, false, 0L);
	}

	/**
	 * Determines if an object can be packed into an object stream or not and writes objects into object streams as
	 * appropriate.
	 * 
	 * @param cw
	 * @param xref
	 * @throws IOException
	 * @throws PDFException
	 */
	protected void writeObjects(ContentWriter cw, XrefTable xref) throws IOException, PDFException {
		// Iterates over a copy of the keys. writeObjectStream adds new objects to entries during
		// the loop, which would break an enumeration over the live table.
		List l = new ArrayList();
		l.addAll(entries.keySet());

		StreamBuffer sb = new StreamBuffer();

		ArrayList objStmList = new ArrayList();

		List streamObjs = new ArrayList();
		for (PdfReference ref : (List<PdfReference>) l) {
			ObjectEntry entry = entries.get(ref);
			PdfObject obj = entry.resolveObject(this, securityHandler, ref);

			if (obj == null)
				continue;

			if (obj instanceof PdfStream) {
				// Object streams and cross-reference streams of the source are not written here.
				PdfObject type = ((PdfStream) obj).getResolved("Type");
				if (type instanceof PdfName && (((PdfName) type).getName().equalsIgnoreCase("objstm") || ((PdfName) type).getName().equalsIgnoreCase("xref"))) {
					streamObjs.add(ref);
					
				} else {
					writeStreamObject((PdfStream) obj, cw, xref, ref);
				}
			} else if (canBePacked(ref, obj)) {
				// The check comes before adding, so each object stream holds at most 100 objects.
				if (sb.getObjectCount() >= 100) {
					writeObjectStream(sb, objStmList, cw, xref);
					sb = new StreamBuffer();
					objStmList.clear();
				}

				sb.addObject(ref, obj);

				objStmList.add(ref);
			} else {
				writeObject(ref, obj, cw, xref);
			}
		}

		if (sb.getObjectCount() > 0)
			writeObjectStream(sb, objStmList, cw, xref);

		for (PdfReference ref : (List<PdfReference>) streamObjs) {
			addObject(ref);
		}
	}

	/**
	 * Writes the buffered objects as one object stream and records each of them as a compressed entry.
	 * 
	 * @param sb
	 * @param objs
	 * @param cw
	 * @param xref
	 * @throws PDFException
	 * @throws IOException
	 */
	private void writeObjectStream(StreamBuffer sb, List<PdfReference> objs, ContentWriter cw, XrefTable xref) throws PDFException, IOException {
		PdfStream s = sb.build();
		
		// The new stream gets a fresh object number and is written as an ordinary object ahead of
		// the compressed entries that point into it.
		PdfReference sref = addObject(s);
		writeObject(sref, s, cw, xref);

		int index = 0;
		for (PdfReference ref : objs) {
			// The entries keep the objects in memory: read back from the new stream they would be
			// copies, and a later save would miss edits to the objects pages and annotations hold.
			// The index follows the order in which StreamBuffer.addObject received them.
			xref.addEntry(new CompressedXrefEntry(ref.getObjectNumber(), sref.getObjectNumber(), index++));
		}
	}

	/**
	 * Writes a stream object.
	 * 
	 * @param s
	 * @param cw
	 * @param xref
	 * @param ref
	 * @throws IOException
	 * @throws PDFException
	 */
	protected void writeStreamObject(PdfStream s, ContentWriter cw, XrefTable xref, PdfReference ref) throws IOException, PDFException {
		writeObject(ref, s, cw, xref);
	}

	/**
	 * Determines if an object is eligible to be written out as part of an object stream
	 * 
	 * @param ref
	 * @param obj
	 * @return
	 */
	protected boolean canBePacked(PdfReference ref, PdfObject obj) {
		// Compressed entries carry only the stream number and index. So an object with a nonzero
		// generation could not be found again.
		if ((ref.getGeneration() != 0) || isEncryptionDictionary(obj) || isCatalogDictionary(obj) || (obj instanceof PdfNumber2)
				|| (obj instanceof SignatureDictionary))
			return false;

		if (isEncryptedOrDocument())
			if (isCatalogDictionary(obj) || isLinearizationDictionary(obj) || isPageDictionary(obj))
				return false;

		return true;
	}

	/**
	 * Returns true if this object is the encryption dictionary
	 * 
	 * @param obj
	 * @return
	 */
	private boolean isEncryptionDictionary(PdfObject obj) {
		try {
			return obj instanceof PdfDictionary && getSecurityHandler() != null && ((PdfDictionary) obj).equalsValue(getSecurityHandler().getEncryptDict());
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			return false;
		}
	}

	/**
	 * True when the output is encrypted or the document is linearized; the catalog, page and
	 * linearization dictionaries then stay out of object streams.
	 */
	private boolean isEncryptedOrDocument() {
		return encryptor != null || isLinearized();
	}

	private boolean isLinearizationDictionary(PdfObject obj) {
		try {
			return (obj instanceof PdfDictionary && ((PdfDictionary) obj).getResolved("Linearized") != null);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			return false;
		}
	}

	private boolean isPageDictionary(PdfObject obj) {
		return hasNameEntry(obj, "Type", "Page");
	}

	private boolean isCatalogDictionary(PdfObject obj) {
		return hasNameEntry(obj, "Type", "Catalog");
	}

	/**
	 * Returns true if the object is a dictionary whose entry for the key has the given text.
	 * 
	 * @param obj
	 * @param key
	 * @param value
	 * @return
	 */
	private boolean hasNameEntry(PdfObject obj, String key, String value) {
		if (obj instanceof PdfDictionary) {
			try {
				PdfObject entry = ((PdfDictionary) obj).getResolved(key);
				if (entry == null)
					return false;
				return value.equals(entry.getText());
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * method to save the file as a stream.
	 * 
	 * @param oStream -
	 *            output stream to save the file to.
	 * @throws PDFException
	 * @throws IOException
	 */
	public void save(OutputStream oStream) throws IOException, PDFException {
		// Without objects there is no catalog to write.
		if (entries == null || entries.size() == 0)
			throw new PDFException("Empty PDF document.");

		// An unchanged document is copied byte for byte unless setFullRewrite asked for a rewrite.
		if (updates == null || updates.size() == 0) {
			if (byteSource != null && !fullRewrite) {
				byteSource.writeTo(oStream);
				return;
			}
		}

		// Object order and offsets change in a full write, so the output is no longer marked
		// linearized.
		setLinearized(false);

		// One-shot flag: the following save copies unchanged source bytes again unless it is set
		// anew.
		fullRewrite = false;

		// Cross-reference entries are keyed by object number, so two objects sharing a number
		// would overwrite each other's entry.
		renumberDuplicates();

		writeFullDocument(new ContentWriter(oStream));
	}

	/**
	 * @param cw
	 * @throws IOException
	 */
	protected void writeHeader(ContentWriter cw) throws IOException {
		cw.write(PDF_HEADER);
		// Major 1 and minor 7 give "1.7\n".
		cw.write((getMajorVersion() + "." + getMinorVersion() + "\n").getBytes("US-ASCII"));
		cw.write(binaryHeaderComment);
	}

	/**
	 * Saves the changes made in the document incrementally.
	 * 
	 * @param oStream
	 *            - output stream to save the file to.
	 * @exception PDFException
	 * @exception IOException
	 */
	public void saveIncremental(OutputStream oStream) throws IOException, PDFException {
		// The source bytes come first, unchanged. Without updates the output equals the source.
		if (byteSource == null && updates == null && entries == null)
			throw new PDFException("Empty PDF document.");

		if (byteSource != null)
			byteSource.writeTo(oStream);

		if (updates != null && updates.size() > 0) {
			// Keeps the appended "N G obj" line from running on after the source's last line. Only
			// a final LF counts; a source ending in CR alone still gets one.
			if (needsNewlineBeforeAppend(byteSource)) {
				oStream.write(newline);
			}

			writeContent(new ContentWriter(oStream));
		}
	}
	
	/**
	 * Returns true if this document has updates applied
	 * @return
	 */
	public boolean hasUpdates(){
		if (updates != null && updates.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Will write out all the updates to the document (if any)
	 * @param oStream
	 * @throws IOException
	 * @throws PDFException
	 */
	public void writeUpdates(OutputStream oStream) throws IOException, PDFException{
		if (updates != null && updates.size() > 0) {
			ContentWriter cw = new ContentWriter(oStream);
			final XrefTable xref = new XrefTable(true);
			writeUpdatedObjects(cw, xref);
			xref.writeXrefSection(cw, cw.getPosition());
		}
	}

	/**
	 * Reads the objects listed in the cross-reference section that startxref points to and records each of them as
	 * an update.
	 * 
	 * @param byteSource
	 * @throws IOException
	 * @throws PDFException
	 */
	public void readXrefChain(DocumentSource byteSource) throws IOException, PDFException {
		if (byteSource.openData().length() == 0) {
			return;
		}

		// findStartXref returns the offset of the keyword's first byte. Adding the token length
		// steps past it to the offset number.
		long off = findStartXref(byteSource.openData());
		OffsetTokenReader br = new OffsetTokenReader(byteSource.openData(), off + STARTXREF_TOKEN.length);
		PdfObject offToken = ObjectReader.readToken(br);

		// The number after startxref is the byte offset of the cross-reference section.
		br = new OffsetTokenReader(byteSource.openData(), offToken.getIntValue());
		PdfObject start = ObjectReader.readToken(br);

		if (start.isStringEqual("xref")) {
			do {
				start = ObjectReader.readToken(br);
				readXrefSection(byteSource, start.getIntValue());
			} while (!start.isStringEqual("startxref"));
		}
	}

	/**
	 * Reads the object at the given offset and records it as an update.
	 * 
	 * @param byteSource
	 * @param off
	 * @throws IOException
	 * @throws PDFException
	 */
	private void readXrefSection(DocumentSource byteSource, int off) throws IOException, PDFException {
		ByteSource baseSource = new OffsetTokenReader(byteSource.openData(), off);
		OffsetTokenReader n = new OffsetTokenReader(byteSource.openData(), baseSource.read());
		int objectNumber = ObjectReader.readToken(n).getIntValue();
		int ent = ObjectReader.readToken(n).getIntValue();

		PdfReference pdfRef = new PdfReference(this, objectNumber, ent);

		PdfObject po = ObjectReader.readObjectDecrypted(baseSource, this, byteSource.openData());

		if (po instanceof PdfContainer)
			((PdfContainer) po).setParent(pdfRef);

		if (po != null) {
			// Stored as a direct entry and as an update, so the object is written again in the
			// next appended section.
			entries.put(pdfRef, new DirectObjectResolver(po));
			addUpdate(pdfRef, po);

			// Keeps objectCount at least as high as every number read, so it never falls below a
			// number already in use.
			objectCount = Math.max(objectCount, pdfRef.getObjectNumber());
		}
	}

	/**
	 * Returns the offset in the PDF file of the startxref keyword, searching the last 2048 bytes, or -1 if it is
	 * not found.
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 * @throws PDFException
	 */
	private static long findStartXref(RandomAccessSource reader) throws IOException, PDFException {
		// The keyword is matched backwards, starting with its last byte.
		int i = STARTXREF_TOKEN.length - 1;

		int chunkSize = 2048;
		// Only the last 2048 bytes are searched. A file of 1000 bytes is searched whole from
		// offset 0.
		long position = reader.length() - chunkSize;
		if (position < 0) {
			position = 0;
			chunkSize = (int) reader.length();
		}

		byte[] buf = new byte[chunkSize];
		reader.read(position, buf, 0, buf.length);

		int index = buf.length - 1;
		byte b = buf[index];
		while (true) {
			if (b == STARTXREF_TOKEN[i]) {
				i--;
				if (i < 0) {
					// This is the last occurrence, since the scan runs from the end. A match at
					// index 30 of a chunk read at 5000 returns 5030.
					return position + index;
				}
			} else {
				// A byte that breaks a partial match may itself end a new match. Restarting one
				// step in avoids skipping it.
				if (b == STARTXREF_TOKEN[STARTXREF_TOKEN.length - 1]) {
					i = STARTXREF_TOKEN.length - 2;
				} else {
					i = STARTXREF_TOKEN.length - 1;
				}
			}

			index--;
			if (index < 0)
				return -1;

			b = buf[index];
		}
	}

	/**
	 * Returns true if the source is not empty and does not end with a newline.
	 * 
	 * @param source
	 * @return
	 * @throws IOException
	 */
	private boolean needsNewlineBeforeAppend(RandomAccessSource source) throws IOException {
		if (source == null)
			return false;
		if (source.length() > 0)
			if (source.readByte(source.length() - 1) != newline[0])
				return true;
		return false;
	}

	/**
	 * This method signs a document with a signature dictionary and a signer associated with it
	 * 
	 * @param sigDict
	 * @throws PDFException
	 * @throws IOException
	 */
	public void signDocument(SignatureDictionary sigDict) throws PDFException, IOException {
		if (byteSource == null && updates == null)
			throw new PDFException("Empty PDF document.");

		// Without updates no signature is written, and sigDict is ignored.
		if (updates == null || updates.size() == 0)
			return;

		long cutPoint = 0;

		// Identity comparison: encryptWithPasswords, encryptWithCertificate and removeEncryption
		// all replace encryptor.
		if (encryptor != securityHandler) {
			/*
			 * Encryption was changed, so the whole document is written again.
			 */
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A full rewrite under the new encryption. cutPoint stays 0, so the signature is
			// written against the whole rewritten file.
			save(out);

			byteSource = new ByteArrayDataSource(out.toByteArray());
			if (sigDict != null) {
				// SubFilter selects the signature format, compared ignoring case. Any other value
				// gets PKCS#7.
				if (((PdfName) (sigDict.getResolved("SubFilter"))).toString().equalsIgnoreCase("ETSI.CAdES.detached")) {
					sigDict.writeSignature(cutPoint, byteSource, SigningInformation.FORMAT_PADES);
				} else if(((PdfName) (sigDict.getResolved("SubFilter"))).toString().equalsIgnoreCase("ETSI.RFC3161")){
					sigDict.writeSignature(cutPoint, byteSource, SigningInformation.FORMAT_DOCUMENT_TIMESTAMP);
				} else {
					sigDict.writeSignature(cutPoint, byteSource, SigningInformation.FORMAT_PKCS7);
				}
			}

			// From here on both handlers match, so later signings take the appending path.
			securityHandler = encryptor;
		} else {
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			writeContent(new ContentWriter(baout));
			byte[] newPDF = baout.toByteArray();

			// If we have no PDF to append to we need to create a new one
			if (byteSource == null) {
				byteSource = new ByteArrayDataSource(newPDF);
			} else { // append the new PDF to what we have already

				if (needsNewlineBeforeAppend(byteSource)) {
					byteSource.append(newline);
				}

				// The offset where the appended section begins, counted after the optional
				// newline.
				cutPoint = byteSource.length();
				byteSource.append(newPDF);
			}

			if (sigDict != null) {
				if (((PdfName) (sigDict.getResolved("SubFilter"))).toString().equalsIgnoreCase("ETSI.CAdES.detached")) {
					sigDict.writeSignature(cutPoint, byteSource, SigningInformation.FORMAT_PADES);
				} else if(((PdfName) (sigDict.getResolved("SubFilter"))).toString().equalsIgnoreCase("ETSI.RFC3161")){
					sigDict.writeSignature(cutPoint, byteSource, SigningInformation.FORMAT_DOCUMENT_TIMESTAMP);
				} else {
					sigDict.writeSignature(cutPoint, byteSource, SigningInformation.FORMAT_PKCS7);
				}
			}
		}

		// the signed bytes are now the source, so the next increment's Prev is this one's xref
		startXref = writtenXref;
		// Clear out updates
		updates = null;
	}

	/**
	 * Writes every object of the document.
	 * 
	 * @param cw
	 * @param xref
	 * @throws IOException
	 * @throws PDFException
	 */
	final protected void writeAllObjects(ContentWriter cw, XrefTable xref) throws IOException, PDFException {
		// Objects are written in Hashtable order, not by object number.
		Enumeration en = entries.keys();
		while (en.hasMoreElements()) {
			PdfReference ref = (PdfReference) en.nextElement();
			ObjectEntry entry = entries.get(ref);
			PdfObject obj = entry.resolveObject(this, securityHandler, ref);
			if (obj != null) {
				if (obj instanceof PdfStream) {
					// Object streams of the source are not written: their objects are written
					// on their own here.
					PdfObject type = ((PdfStream) obj).getResolved("Type");
					if (type instanceof PdfName && ((PdfName) type).getName().equalsIgnoreCase("objstm")) {
						continue;
					}
					writeStreamObject((PdfStream) obj, cw, xref, ref);
				} else {
					writeObject(ref, obj, cw, xref);
				}
			}
		}
	}

	/**
	 * Writes the updated objects.
	 * 
	 * @param cw
	 * @param xref
	 * @throws IOException
	 * @throws PDFException
	 */
	private void writeUpdatedObjects(ContentWriter cw, XrefTable xref) throws IOException, PDFException {
		Enumeration en = updates.keys();
		while (en.hasMoreElements()) {
			PdfReference key = (PdfReference) en.nextElement();
			writeObject(key, updates.get(key), cw, xref);
		}
	}

	/**
	 * Writes one indirect object and records its offset.
	 * 
	 * @param ref
	 * @param obj
	 * @param cw
	 * @param xref
	 * @throws IOException
	 * @throws PDFException
	 */
	protected void writeObject(PdfReference ref, PdfObject obj, ContentWriter cw, XrefTable xref) throws IOException, PDFException {
		// The offset is taken before the "N G obj" line, since the cross-reference entry must
		// point at that line.
		xref.addObject(ref, cw.getPosition());
		cw.writeString(ref.getObjectNumber() + " " + ref.getGeneration() + " obj\n");
		// Written with encryptor, the target encryption, while reading uses securityHandler.
		obj.write(cw, encryptor, ref.getObjectNumber(), ref.getGeneration());
		cw.writeString("\nendobj\n");
	}

	/**
	 * Keeps only the objects reachable from the trailer and drops the updates and the source bytes.
	 * 
	 * @throws PDFException
	 */
	public void loadReachableObjects() throws PDFException {
		Hashtable<PdfReference, ObjectEntry> ents = new Hashtable<PdfReference, ObjectEntry>();
		collectReachable(ents, trailer);

		// References missing from entries are dropped, and so are objects no path reaches.
		entries = ents;
		updates = null;
		// Every later save or signing now writes a full document instead of copying or appending.
		byteSource = null;
	}

	/**
	 * Collects the entries of all objects reachable from the given dictionary.
	 * 
	 * @param ents
	 * @param d
	 * @throws PDFException
	 */
	private void collectReachable(Hashtable<PdfReference, ObjectEntry> ents, PdfDictionary d) throws PDFException {
		// An explicit stack avoids recursion depth limits on deep object trees.
		Stack<PdfObject> stack = new Stack<PdfObject>();
		stack.push(d);
		while (!stack.isEmpty()) {
			PdfObject obj = stack.pop();

			if (obj instanceof PdfDictionary) {
				PdfDictionary dict = (PdfDictionary) obj;
				Enumeration en = dict.getValues();
				while (en.hasMoreElements()) {
					stack.push((PdfObject) en.nextElement());
				}
			} else if (obj instanceof PdfArray) {
				PdfArray array = (PdfArray) obj;
				for (int x = 0; x < array.size(); x++) {
					stack.push(array.getElement(x));
				}
			} else if (obj instanceof PdfReference) {
				// Stops cycles, such as Kids and Parent links, from looping forever.
				if (ents.containsKey(obj))
					continue;

				ObjectEntry entry = entries.get(obj);
				if (entry != null) {
					PdfObject objRef = entry.resolveObject(this, securityHandler, (PdfReference) obj);

					// Keep the resolved object as a direct entry.
					if (!(entry instanceof DirectObjectResolver))
						entry = new DirectObjectResolver(objRef);

					// Entries that were not direct are kept as resolved objects, so they no longer
					// depend on the source bytes that are dropped.
					ents.put((PdfReference) obj, entry);
					stack.push(objRef);
				}
			}
		}
	}

	/**
	 * Writes a new document, or only the updates when there is a source to append to.
	 * 
	 * @param cw
	 * @throws PDFException
	 */
	private void writeContent(ContentWriter cw) throws PDFException {
		try {
			// With no source, a complete document is written; otherwise only the updates and a
			// trailer that chains to the source.
			if (byteSource == null) {
				writeFullDocument(cw);
			} else {
				final XrefTable xref = new XrefTable(true);
				writeUpdatedObjects(cw, xref);
				writeTrailer(xref, cw, true, byteSource.length() + (needsNewlineBeforeAppend(byteSource) ? newline.length : 0));
			}
		} catch (IOException e) {
			LicenseValidator.logThrowable(e);
			throw new PDFException("Error creating new content: " + e.getMessage());
		}
	}

	/**
	 * Copies an entry of the trailer to the destination dictionary, copying containers.
	 * 
	 * @param dest
	 * @param trailer
	 * @param ent
	 */
	private static void copyEntry(PdfDictionary dest, PdfDictionary trailer, String ent) {
		PdfObject obj = trailer.getRaw(ent);
		if (obj != null) {
			// The new trailer gets its own copy of containers instead of sharing them with the
			// stream trailer.
			if (obj instanceof PdfContainer)
				dest.put(ent, ((PdfContainer) obj).copy());
			else
				dest.put(ent, obj);
		}
	}

	/**
	 * Writes the ending trailer section of the PDF document.
	 * 
	 * @param xref -
	 *            the cross reference table.
	 * @param cw -
	 *            the stream to write to.
	 * @param incremental -
	 *            true if the content is appended to the existing document.
	 * @param fileLength -
	 *            long - the current length of the document.
	 * @throws IOException
	 *             if an I/O error occurs.
	 * @throws PDFException
	 */
	protected void writeTrailer(XrefTable xref, ContentWriter cw, boolean incremental, long fileLength) throws IOException, PDFException {

		long startxref = this.startXref;
		// For a mode other than 0, 1 or 2, only startxref with the old offset and the end marker
		// are written.
		if (xrefType == 1) {
			startxref = xref.writeXrefStream(this, cw, fileLength, incremental ? this.startXref : 0, !incremental);
		} else if (xrefType == 0 || xrefType == 2) {
			// A cross-reference stream acts as the trailer. Only these six keys carry over to a
			// plain trailer dictionary.
			if (trailer instanceof PdfStream) {
				PdfDictionary nd = new PdfDictionary();
				copyEntry(nd, trailer, "Size");
				copyEntry(nd, trailer, "Prev");
				copyEntry(nd, trailer, "Root");
				copyEntry(nd, trailer, "Encrypt");
				copyEntry(nd, trailer, "Info");
				copyEntry(nd, trailer, "ID");
				trailer = nd;
			}				

			// Use the larger of the two as the size of this file
			int size = xref.getMaxObjectNumber() + 1;

			// Example: an old Size of 120 with new objects up to 41 keeps 120. Prev chains to the
			// previous section.
			if (incremental) {
				size = Math.max(trailer.getResolved("Size").getIntValue(), size);
				trailer.put("Prev", new PdfInteger(startXref));
			} else {
				trailer.remove("Prev");
			}

			trailer.put("Size", new PdfNumber2(size));

			// An absolute offset. With 50000 source bytes and this writer at 1200, startxref is
			// 51200.
			startxref = cw.getPosition() + fileLength;
			
			xref.writeXref(cw, fileLength, !incremental);

			// Write trailer
			cw.writeString("trailer\n");
			// Written without an encryption handler, so ID and other trailer strings stay
			// unencrypted.
			trailer.writeEncrypted(cw, null, -1, -1);
			cw.writeString("\n");
		}

		writtenXref = startxref;
		cw.writeString("startxref\n" + startxref + "\n");
		cw.writeString("%%EOF\n");
		cw.flush();
	}

	/**
	 * Add an object update that will be added to the updates table.
	 * 
	 * @param ref
	 * @param obj
	 */
	private void addUpdate(PdfReference ref, PdfObject obj) {
		if (updates == null) {
			updates = new Hashtable<PdfReference, PdfObject>();
		}

		updates.put(ref, obj);
	}

	@Override
	public void putObject(PdfReference ref, PdfObject obj) {
		// Recorded as an update so an incremental save includes it.
		super.putObject(ref, obj);
		addUpdate(ref, obj);
	}

	@Override
	public PdfReference addObject(PdfObject obj) {
		PdfReference ref = super.addObject(obj);

		addUpdate(ref, obj);

		return ref;
	}

	/**
	 * Apply password encryption with the given key length.
	 * 
	 * @param userPassword
	 * @param ownerPassword
	 * @param permissions
	 * @param fid
	 * @param keyLength
	 * @throws PDFException
	 */
	public void encryptWithPasswords(String userPassword, String ownerPassword, PasswordPermissions permissions, byte[] fid, int keyLength) throws PDFException {
		// The handler takes the owner password first.
		encryptor = new StandardSecurityHandler(ownerPassword, userPassword, permissions, fid, keyLength);
		registerEncryptDictionary();
	}

	/**
	 * Apply encryption built on the current security handler.
	 * 
	 * @param userPassword
	 * @param certificate
	 * @param permissions
	 * @param fid
	 * @param keyLength
	 * @throws PDFException
	 */
	public void encryptWithCertificate(String userPassword, String certificate, PasswordPermissions permissions, byte[] fid, int keyLength) throws PDFException {
		// Built on getSecurityHandler, which returns encryptor, the current target handler, not
		// the one the file was opened with.
		encryptor = new StandardSecurityHandler(userPassword, null, permissions, fid, keyLength, getSecurityHandler(), certificate);

		registerEncryptDictionary();
	}

	/**
	 * Stores the encryption dictionary under the existing Encrypt reference, or adds it as a new object.
	 */
	private void registerEncryptDictionary() {
		PdfObject encRef = trailer.getRaw("Encrypt");

		// The existing Encrypt reference is reused, so the trailer keeps pointing at the same
		// object number.
		if (encRef != null && encRef instanceof PdfReference) {
			PdfDictionary encryptDict = encryptor.getEncryptDict();
			entries.put((PdfReference) encRef, new DirectObjectResolver(encryptDict));
			if (updates == null)
				updates = new Hashtable<PdfReference, PdfObject>();
			updates.put((PdfReference) encRef, encryptDict);
		} else {
			PdfReference ref = addObject(encryptor.getEncryptDict());
			trailer.put("Encrypt", ref);
		}
	}

	/**
	 * Remove encryption from the document. The document can be saved as a normal PDF.
	 */
	public void removeEncryption() {
		// With encryptor null, writeObject writes objects unencrypted.
		encryptor = null;
		PdfObject encRef = trailer.getRaw("Encrypt");
		if (encRef != null && encRef instanceof PdfReference) {
			entries.remove(encRef);
			if (updates != null)
				updates.remove(encRef);
		}
		trailer.remove("Encrypt");
	}

	@Override
	public StandardSecurityHandler getSecurityHandler() {
		return encryptor;
	}

	/**
	 * Returns the references whose object number is already used by another reference.
	 * 
	 * @return
	 */
	private HashSet<PdfReference> findDuplicateNumbers() {
		HashSet<Integer> np = new HashSet<Integer>();
		HashSet<PdfReference> dups = new HashSet<PdfReference>();

		for (Enumeration en = entries.keys(); en.hasMoreElements();) {
			PdfReference ref = (PdfReference) en.nextElement();
			Integer num = ref.getObjectNumber();

			// The first reference seen keeps its number. Which one that is depends on Hashtable
			// order.
			if (np.contains(num))
				dups.add(ref);
			np.add(num);
		}

		return dups;
	}

	/**
	 * Gives objects with duplicate object numbers new numbers and replaces their references.
	 * 
	 * @throws PDFException
	 */
	private void renumberDuplicates() throws PDFException {
		if (this.findDuplicateNumbers().size() > 0) {
			/*
			 * We need to remove unused objects, if present, so that the renumbering process acts on the valid set of
			 * objects and doesn't renumber objects which will get removed in the loadReachableObjects() call.
			 */
			loadReachableObjects();
			HashSet<PdfReference> dups = this.findDuplicateNumbers();

			if (dups.size() > 0) {
				for (PdfReference old : dups) {
					// super.addObject is used so the renumbered copy is not recorded as an update;
					// updates are cleared below anyway.
					PdfReference fresh = super.addObject(getObject(old));
					entries.remove(old);

					/* swap reference throughout the file */
					replaceReference(old, fresh, trailer);
					for (Enumeration en = entries.keys(); en.hasMoreElements();) {
						PdfReference ref = (PdfReference) en.nextElement();
						PdfObject obj = getObject(ref);
						replaceReference(old, fresh, obj);
					}
				}
			}

			// Updates are meaningless now: the source was dropped, and the next write is a full
			// one.
			updates = null;
		}
	}

	private void replaceReference(PdfReference old, PdfReference fresh, PdfObject obj) {
		if (obj instanceof PdfDictionary) {
			replaceReferenceInDictionary(old, fresh, (PdfDictionary) obj);

		} else if (obj instanceof PdfArray) {
			replaceReferenceInArray(old, fresh, (PdfArray) obj);
		}
	}

	private void replaceReferenceInDictionary(PdfReference old, PdfReference fresh, PdfDictionary dict) {
		for (Enumeration en = dict.getKeys(); en.hasMoreElements();) {
			String ent = (String) en.nextElement();
			PdfObject obj = dict.getRaw(ent);
			// Raw values are compared, so references are replaced without being resolved. Each
			// referenced object is visited by the outer loop instead.
			if (obj instanceof PdfReference && old.equals(obj)) {
				dict.put(ent, fresh);
			} else {
				replaceReference(old, fresh, obj);
			}
		}
	}

	private void replaceReferenceInArray(PdfReference old, PdfReference fresh, PdfArray array) {
		for (int x = 0; x < array.size(); x++) {
			PdfObject obj = array.getElement(x);
			if (obj instanceof PdfReference && old.equals(obj)) {
				array.setElement(x, fresh);
			} else {
				replaceReference(old, fresh, obj);
			}
		}
	}
}
