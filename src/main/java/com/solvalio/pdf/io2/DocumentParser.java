/*
 * Reads a PDF file's cross-reference data into an index that maps each object reference to an
 * ObjectEntry, which later resolves the object on demand. The constructor runs checkLinearized,
 * then loadXref, then fixIdStrings, and finally builds a StandardSecurityHandler when the trailer
 * has an Encrypt dictionary. loadXref finds the last startxref and follows classic tables,
 * cross-reference streams and their Prev and XRefStm links; on any failure it falls back to
 * XrefIndexer's scan of the whole file. The entries table, objectCount and trailer are shared by
 * the reading code and by the methods that add, replace or import objects, including renumbering
 * object graphs that come from other parsers.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.io.ObjectCacheEntry;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.RandomAccessSource;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DocumentParser {
	protected DocumentSource documentSource;
	protected RandomAccessSource byteSource;

	/**
	 * Index of every known object, keyed by reference: OffsetObjectRef for file offsets,
	 * ObjectStreamResolver for objects compressed in an object stream, NullObjectResolver for free
	 * entries and DirectObjectResolver for objects put in memory.
	 */
	protected Hashtable<PdfReference, ObjectEntry> entries = new Hashtable<PdfReference, ObjectEntry>();
	/**
	 * One ObjectStreamRef per object stream number, shared by every compressed entry in that
	 * stream; created lazily by the first type 2 row.
	 */
	protected Hashtable<Integer, ObjectStreamRef> objStreams;
	/**
	 * Highest object number seen; addObject increments it to pick the next free number, so it must
	 * be at least every number already in entries.
	 */
	protected int objectCount = 0;
	protected boolean objStreamsRetained;
	protected PdfDictionary trailer;
	protected long startXref;
	/**
	 * References of the cross-reference stream objects read; created only when startxref points to
	 * a stream, and appended to as its Prev chain is followed.
	 */
	protected Vector<PdfReference> xrefObjRefs;
	protected StandardSecurityHandler securityHandler;
	private Hashtable<String, ObjectCacheEntry> namedCache;
	private boolean manualIndex;
	/**
	 * File offsets of cross-reference sections already read; Set.add returns false for a repeat,
	 * which stops Prev or XRefStm chains that loop back on themselves.
	 */
	private Set<Long> xrefOffsetsRead = new HashSet<Long>();

	/**
	 * Version 1.7 stays in place when findHeader finds no header.
	 */
	private int majorVersion = 1;
	private int minorVersion = 7;

	private boolean linearized = false;
	private String linearizedText = null;

	public static final int XREF_NONE = 0;
	public static final int XREF_STREAM = 1;
	public static final int XREF_HYBRID = 2;
	/**
	 * XREF_NONE stays set for a classic table; XREF_STREAM and XREF_HYBRID are set by the reading
	 * methods.
	 */
	protected int xrefType = XREF_NONE;

	public static final byte[] PDF_HEADER = {'%', 'P', 'D', 'F', '-'};
	public static final byte[] STARTXREF_TOKEN = {'s', 't', 'a', 'r', 't', 'x', 'r', 'e', 'f'};

	/**
	 * Changes to this flag go through setDirty, which notifies the listeners only when the value
	 * actually flips.
	 */
	private boolean dirty = false;

	private Vector<ChangeListener2> listeners;

	/**
	 * Creates a parser without reading any document.
	 */
	protected DocumentParser() {}

	public DocumentParser (DocumentSource documentSource, IPassword password) throws PDFException, IOException {
		this.documentSource = documentSource;
		byteSource = documentSource.getRandomAccessSource();

		long docsize = byteSource.length();

		// Rejected here because findStartXrefOffset and findHeader assume at least one byte to
		// read.
		if (docsize == 0) {
			throw new PDFException("Zero length document.");
		}

		// Runs on the source as opened, at offset 0, before loadXref may replace byteSource with a
		// header-relative view; the trailer used below is non-null because loadXref throws
		// otherwise.
		checkLinearized();
		loadXref();
		fixIdStrings();

		PdfObject encrypt = trailer.getResolvedExact("Encrypt");

		// The instanceof test also excludes null, so only a dictionary (not a missing or malformed
		// Encrypt entry) creates a handler.
		if (encrypt != null && encrypt instanceof PdfDictionary) {
			byte[] id = null;
			// The first ID string is passed as the file identifier; id stays null when the trailer
			// has no ID array.
			PdfString fileId = getFileId();

			if (fileId != null) {
				id = fileId.getBytes();
			}

			PdfDictionary encryptionDict = (PdfDictionary) encrypt;
			// The PDF standard keeps the strings of the encryption dictionary itself unencrypted,
			// so they are marked as such before the handler reads them.
			encryptionDict.setEncrypted(false);
			securityHandler = new StandardSecurityHandler(encryptionDict, password, id);
		}
	}

	/**
	 * Finds the %PDF- header in the first 1024 bytes and reads the version from it.
	 * @return The header offset relative to the start of the file, or -1 if none was found
	 * @throws IOException
	 */
	private int findHeader () throws IOException {
		// Only the first 1024 bytes are searched; a file shorter than 8 bytes never enters the
		// loop and gets -1.
		byte [] search = new byte[1024];

		int bytesLoaded = byteSource.read (0, search, 0, search.length);

		// The bound bytesLoaded - 7 keeps index + 7, the minor version digit, inside the bytes
		// read.
		for (int index = 0; index < bytesLoaded - 7; index++) {
			if (search[index] == PDF_HEADER[0] && 
					search[index + 1] == PDF_HEADER[1] && 
					search[index + 2] == PDF_HEADER[2] && 
					search[index + 3] == PDF_HEADER[3] && 
					search[index + 4] == PDF_HEADER[4]) {
				// Digits are taken by subtracting '0': "%PDF-1.4" gives major 1 from index + 5 and
				// minor 4 from index + 7, skipping the dot at index + 6.
				majorVersion = (search[index + 5] & 0xFF) - '0';
				minorVersion = (search[index + 7] & 0xFF) - '0';
				return index;
			}
		}

		return -1;
	}

	protected void checkLinearized() throws IOException, PDFException {
		// Check if we're a linearized PDF: the first object must be a dictionary with a
		// "Linearized" entry and an L value that matches the document length.
		linearized = false;
		// The file counts as linearized only if its first three tokens are number, number and
		// "obj", that object is a dictionary with a Linearized entry, and its L equals the current
		// byte length.
		OffsetTokenReader startReader = new OffsetTokenReader(byteSource, 0);
		PdfObject token = null;

		try {
			PdfObject token1 = ObjectReader.readToken(startReader);
			if (token1 instanceof PdfNumber2) {
				PdfObject token2 = ObjectReader.readToken(startReader);
				if (token2 instanceof PdfNumber2) {
					PdfObject token3 = ObjectReader.readToken(startReader);
					if (token3.isStringEqual("obj")) {
						PdfObject lin = ObjectReader.readIndirectObject(startReader, this);
						if (lin instanceof PdfDictionary) {
							PdfDictionary linDict = (PdfDictionary) lin;
							PdfObject length = linDict.getResolved("L");
							if (length instanceof PdfNumber2) {
								long docLen = ((PdfNumber2) length).getLongValue();
								// An incremental update appended after linearization makes the
								// file longer than L (say L 10240 on a 10300-byte file), so such a
								// file is treated as not linearized.
								if (docLen == byteSource.length()) {
									PdfObject linObj = linDict.getResolved("Linearized");
									if (linObj != null) {
										linearizedText = linObj.getText();
										linearized = true;
									}
								}
							}
						}
					}
				}
			}
		} catch (PDFException e) {
			com.solvalio.util.LicenseValidator.logThrowable(e);
		}
	}

	private long locateXref (long startOffset, int headerPos) throws PDFException {
		long xref = -1L;
		// startOffset is just past the startxref keyword, so the first token is the offset it
		// announces.
		PdfObject token = ObjectReader.readToken(new OffsetTokenReader(byteSource, startOffset));

		if (!(token instanceof PdfNumber2)) {
			throw new PDFException("Invalid startxref value");
		}

		xref = token.getIntValue();

		// A header found after byte 0 (for example after 100 bytes of junk) may mean offsets count
		// from the header, so the announced offset is first tried relative to it: startxref 5000
		// is checked at absolute byte 5100.
		if (headerPos > 0) {
			// The header does not start at 0, so try reading the offsets relative to the header.
			OffsetDataSource offsetByteSource = new OffsetDataSource(byteSource, headerPos);
			token = ObjectReader.readToken(new OffsetTokenReader(offsetByteSource, xref));
			// Either the "xref" keyword of a classic table or the object number that starts a
			// cross-reference stream object is accepted.
			if (token.isStringEqual("xref") || token instanceof PdfNumber2) {
				// We found the xref relative to the header offset
				com.solvalio.util.LicenseValidator.debugPrint("Found xref at offset position: " + headerPos);
				// Replacing byteSource makes every later offset read by this parser relative to
				// the header.
				byteSource = offsetByteSource;
				return xref;
			}
		}

		// Make sure this points to an xref table
		token = ObjectReader.readToken(new OffsetTokenReader(byteSource, xref));
		if (!token.isStringEqual("xref") && !(token instanceof PdfNumber2)) {
			if (headerPos == 0) {
				throw new PDFException ("xref not found at position " + xref);
			} else {
				throw new PDFException ("xref not found at position " + xref);
			}

		}

		return xref;
	}

	protected void loadXref() throws IOException, PDFException {
		// Called first because it both sets the version and gives locateXref the header position.
		int headerPos = findHeader();

		try {
			long startXrefOffset = findStartXrefOffset();

			// No startxref keyword in the file's tail, so the index can only come from scanning
			// the whole file.
			if (startXrefOffset == -1) {
				rebuildIndex();
				return;
			}

			long offset = startXrefOffset + STARTXREF_TOKEN.length;
			startXref = locateXref(offset, headerPos);
			// Recorded so that a Prev entry pointing back to this first section is not read again.
			xrefOffsetsRead.add(Long.valueOf(startXref));

			OffsetTokenReader reader = new OffsetTokenReader(byteSource, startXref);
			PdfObject token = ObjectReader.readToken(reader);

			if (token.isStringEqual("xref")) {
				readXrefTable(reader, new HashSet<Integer>());
				// Only the classic table path checks the trailer's Root, Prev and Encrypt
				// references against the index.
				verifyTrailer();
			} else if (token instanceof PdfNumber2) { // Cross reference stream
				int objectNumber = token.getIntValue();
				token = ObjectReader.readToken(reader);

				if (token instanceof PdfNumber2) {
					int gen = token.getIntValue();
					token = ObjectReader.readToken(reader);

					if (token.isStringEqual("obj")) {
						PdfObject xrefObj = ObjectReader.readIndirectObject(reader, this); 
						if (xrefObj != null && xrefObj instanceof PdfStream) {
							// For a cross-reference stream, its own dictionary serves as the
							// trailer and its object number seeds objectCount.
							PdfObject xrefType = ((PdfDictionary) xrefObj).getResolved("Type");

							if (xrefType != null && xrefType.isNameEqual("xref")) {
								objectCount = objectNumber;
								trailer = (PdfStream) xrefObj;
								xrefObjRefs = new Vector<PdfReference>();
								xrefObjRefs.add(new PdfReference(this, objectNumber, gen));
								readXrefStream((PdfStream) xrefObj, new HashSet<Integer>());
								this.xrefType = XREF_STREAM;
								return;
							}
						}
					}
				}

			}
		} catch (PDFException e) {
			// Parsing errors
			com.solvalio.util.LicenseValidator.logThrowable(e);
			// Clearing the trailer sends control to rebuildIndex below, whatever was half read
			// before.
			trailer = null;
		} catch (VirtualMachineError e) {
			throw new PDFException(e.getMessage(), e);
		} catch (Throwable t) {
			// Malformed documents can cause runtime errors like ArrayIndexOutOfBounds, NullPointer, etc.
			com.solvalio.util.LicenseValidator.logThrowable(t);
			trailer = null;
		}

		// Reached after a caught error and also when a stream at startxref lacks Type xref, since
		// the trailer is still null then.
		if (trailer == null) {
			rebuildIndex();
		}

		// The constructor dereferences the trailer right after loadXref, so a missing one must
		// fail here.
		if (trailer == null) {
			throw new PDFException("Unable to find PDF trailer.");
		}
	}

	private void rebuildIndex () throws PDFException {
		try {
			// A RecoveryDocumentParser indexes this way by design, so only other parsers report
			// manual indexing.
			if (!(this instanceof RecoveryDocumentParser)) {
				manualIndex = true;
				com.solvalio.util.LicenseValidator.debugPrint("Unable to read PDF index, attempting to index manually.");
			}

			// The scan starts at offset 0 of the current byteSource and its entries, objectCount
			// and startXref replace everything gathered by the failed attempt.
			XrefIndexResult result = new XrefIndexer().parseXref(this, new OffsetTokenReader(byteSource));
			entries = result.entries;
			objectCount = result.objectCount;
			startXref = result.startXref;
			applyIndexResult (result);
		} catch (IOException e) {
			throw new PDFException("Error indexing document: " + e.getMessage());
		}
	}

	private void applyIndexResult (XrefIndexResult result) throws PDFException {
		// With no trailer dictionary found, the scan's cross-reference stream must exist and have
		// Type xref, or the file is rejected.
		if (result.trailer == null) {
			if (result.xrefStreamOffset != -1) {
				PdfObject obj = ObjectReader.readObject(new OffsetTokenReader(byteSource, result.xrefStreamOffset), this);
				if (obj == null || !(obj instanceof PdfStream)) {
					throw new PDFException("Invalid PDF document");
				}

				PdfObject type = ((PdfDictionary) obj).getResolved("Type");

				if (type != null && type.isNameEqual("xref")) {
					trailer = (PdfStream) obj;
					// Only compressed rows are added from the stream, and only for object streams
					// already in the scanned index.
					readXrefStreamEntries((PdfStream) obj);
					xrefType = XREF_STREAM;
					startXref = result.xrefStreamOffset;
					return;
				}	
			}

			throw new PDFException("Invalid PDF document");
		} else {
			trailer = result.trailer;

			PdfObject type = trailer.getResolved("Type");

			// A trailer that is itself an xref stream marks the file as hybrid so its compressed
			// entries are added too.
			if (type != null && type.isNameEqual("xref") && trailer instanceof PdfStream) {
				xrefType = XREF_HYBRID;
				readXrefStreamEntries((PdfStream) trailer);
			} else {
				PdfObject xrefstm = trailer.getResolved("XRefStm");
				if (xrefstm != null && xrefstm instanceof PdfNumber2) {
					try {
						PdfObject obj = ObjectReader.readObject(new OffsetTokenReader(byteSource, xrefstm.getIntValue()), this);
						if (obj != null && obj instanceof PdfStream) {
							PdfObject objType = ((PdfDictionary) obj).getResolved("Type");
							// An XRefStm offset that does not lead to an xref stream is dropped
							// from the trailer so later code does not act on it.
							if (objType == null || !objType.isNameEqual("xref")) {
								trailer.removeIgnoreCase("XRefStm");
							} else {
								xrefType = XREF_HYBRID;
								readXrefStreamEntries((PdfStream) obj);
							}
						} else {
							trailer.removeIgnoreCase("XRefStm");
						}
					} catch (PDFException e) {
						// Errors here are only logged
						com.solvalio.util.LicenseValidator.logThrowable(e);
					}
				}
			}
		}
	}

	protected void readXrefTable (ByteSource byteSource, Set<Integer> existingEntries) throws PDFException {
		PdfObject token = null;

		// Each subsection starts with "first count" and holds count rows of "offset generation
		// type"; the first token that is not a number ends the table and must be "trailer".
		while ((token = ObjectReader.readToken(byteSource)) instanceof PdfNumber2) {
			// token is startObjId
			int startObjId = token.getIntValue();
			// count
			token = ObjectReader.readToken(byteSource);
			if (!(token instanceof PdfNumber2)) {
				// A subsection header without a numeric count is skipped and the next token is
				// read as a new start number.
				continue;
			}

			int count = token.getIntValue();
			int id = startObjId;

			for (int curObj = 0; curObj < count; curObj++, id++) {
				// offset or reference
				PdfObject offsetRefToken = ObjectReader.readToken(byteSource);
				// generation
				PdfObject genOrReservedToken = ObjectReader.readToken(byteSource);

				PdfObject fType = ObjectReader.readToken(byteSource);

				if (offsetRefToken instanceof PdfNumber2 && genOrReservedToken instanceof PdfNumber2) {
					// Object 0 and in-use rows with a zero offset are not indexed.
					if (fType.isStringEqual("n") && id != 0 && offsetRefToken.getIntValue() > 0) { // normal
						PdfReference ref = new PdfReference(this, id, genOrReservedToken.getIntValue());

						// The newest section is read first and Prev sections after it, so the
						// first entry seen for a number wins: object 5 at 900 in the newest table
						// beats object 5 at 300 in an older one.
						if (!existingEntries.contains(id)) {
							entries.put(ref, new OffsetObjectRef(offsetRefToken.getIntValue()));
							existingEntries.add(id);
						}
					} else if (fType.isStringEqual("f") && startObjId == 1 && id == 1 && genOrReservedToken.getIntValue() == 65535) {
						// subsection starts at 1 with the entry for object 0; renumber from 0
						id = 0;
					} else if (id != 0 && fType.isStringEqual("f")) { // free
						PdfReference ref = new PdfReference(this, id, genOrReservedToken.getIntValue());

						if (!existingEntries.contains(id)) {
							entries.put(ref, new NullObjectResolver());
							existingEntries.add(id);
						}
					}
				} else {
					// Any row whose first two fields are not numbers aborts the whole table;
					// loadXref then rebuilds the index.
					throw new PDFException("Invalid token at cross-reference table: " + 
							offsetRefToken + " and " + genOrReservedToken);
				}
			}

			// After the loop id equals first + count, so id - 1 is the subsection's last number:
			// "0 6" covers 0 to 5 and raises objectCount to at least 5.
			this.objectCount = Math.max(this.objectCount, id - 1);
		}

		if (!token.isStringEqual("trailer")) {
			throw new PDFException("Invalid token at cross-reference table: " + token);
		}

		// Shares existingEntries so that sections reached through XRefStm and Prev keep the
		// first-seen-wins rule.
		readTrailerSection(byteSource, existingEntries);
	}

	protected void readTrailerSection (ByteSource byteSource, Set<Integer> existingEntries) throws PDFException {
		PdfObject obj = ObjectReader.readIndirectObject(byteSource, this);
		if (obj instanceof PdfDictionary) {
			PdfDictionary tmpTrailer = (PdfDictionary) obj;
			// The newest trailer is merged first, so its keys win and older trailers only add keys
			// it lacks.
			trailer = mergeTrailers(trailer, tmpTrailer);

			PdfObject obj2 = tmpTrailer.getResolved("XRefStm");

			// In a hybrid file the XRefStm stream belongs to the same update as this table, so it
			// is read before Prev to take precedence over older sections.
			if (obj2 != null && obj2 instanceof PdfNumber2 && xrefOffsetsRead.add(Long.valueOf(obj2.getIntValue()))) {
				try {
					// this.byteSource is used because the parameter of the same name is the table
					// reader, not the file.
					obj2 = ObjectReader.readObject(new OffsetTokenReader(this.byteSource, obj2.getIntValue()), this);
					if (obj2 != null && obj2 instanceof PdfStream) {
						PdfObject objType = ((PdfDictionary) obj2).getResolved("Type");
						if (objType != null && objType.isNameEqual("xref")) {
							xrefType = XREF_HYBRID;
							readXrefStream((PdfStream) obj2, existingEntries);
						}
					}
				} catch (PDFException e) {
					// Errors here are only logged
					com.solvalio.util.LicenseValidator.logThrowable(e);
				}
			}

			obj2 = tmpTrailer.getRaw("Prev");

			// Prev is read raw, so only a direct number continues the chain; a repeated offset
			// ends it.
			if (obj2 != null && obj2 instanceof PdfNumber2 && xrefOffsetsRead.add(Long.valueOf(obj2.getIntValue()))) {
				OffsetTokenReader newReader = new OffsetTokenReader(this.byteSource, obj2.getIntValue());
				PdfObject token = ObjectReader.readToken(newReader);
				// Prev must lead to another classic table; the recursion then reads that table and
				// its own trailer.
				if (!token.isStringEqual("xref")) {
					throw new PDFException("Invalid prev location");
				} else {
					readXrefTable(newReader, existingEntries);
				}
			}

			return;
		}

		throw new PDFException("Invalid token at cross-reference table: " + obj);
	}

	/**
	 * Keys only in trailer2 are copied into trailer1: a newest trailer with Root and Size plus an
	 * older one with Info yields Root, Size and Info.
	 */
	private PdfDictionary mergeTrailers(PdfDictionary trailer1, PdfDictionary trailer2) {
		if (trailer1 == null) {
			return trailer2;
		}

		Enumeration<String> keys = trailer2.getKeys();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement();

			if (trailer1.getRaw(key) == null) {
				PdfObject obj = trailer2.getRaw(key);
				// Copied containers are reparented so they belong to the merged dictionary.
				if (obj instanceof PdfContainer) {
					((PdfContainer) obj).setParent(trailer1);
				}

				trailer1.putEntry(key, obj);
			}
		}

		return trailer1;
	}

	protected void readXrefStream (PdfStream xrefStream, Set<Integer> existingEntries) throws PDFException {
		// W gives the byte width of each field; W [1 2 1] makes 4-byte rows of a 1-byte type, a
		// 2-byte offset and a 1-byte generation.
		PdfArray wentries = (PdfArray) xrefStream.getResolved("W");
		int fields [] = new int[wentries.size()];

		int rowwidth = 0;

		for (int index = 0; index < fields.length; index++) {
			fields[index] = wentries.getResolved(index).getIntValue();
			if (fields[index] < 0) {
				throw new PDFException("Invalid cross-reference stream field width");
			}
			rowwidth += fields[index];
		}

		// At least three fields and a positive row width are needed to read type, offset and
		// generation.
		if (fields.length < 3 || rowwidth <= 0) {
			throw new PDFException("Invalid cross-reference stream field widths");
		}

		PdfArray index = (PdfArray) xrefStream.getResolved("Index");

		// Without Index the stream covers objects 0 to Size - 1 in one subsection.
		if (index == null) {
			PdfObject size = xrefStream.getResolved("Size");

			if (size == null || !(size instanceof PdfNumber2)) {
				return;
			}

			index = new PdfArray();
			index.add(new PdfNumber2(0));
			index.add(size);
		}

		byte[] data = xrefStream.getDecodedData();

		int pos = 0;

		// Index holds pairs of first number and count; a trailing odd value is ignored.
		for (int indexRef = 0; indexRef + 1 < index.size(); indexRef += 2) {
			int startObj = index.getResolved(indexRef).getIntValue();
			int count = index.getResolved(indexRef + 1).getIntValue();

			objectCount = Math.max(objectCount, startObj + count - 1);

			// skip the entry for object 0
			if (startObj == 0) {
				startObj++;
				pos += rowwidth;
				count--;
			}

			// A zero width for the type field means every row is type 1, as the PDF standard
			// defines.
			int type = 1;

			for (int objId = startObj; objId < startObj + count; objId++) {
				if (fields[0] != 0) {
					type = readBigEndian(data, pos, fields[0]);
				}

				int fieldPos = pos + fields[0];

				// Type 1 rows give a file offset and generation; rows of type 0 or unknown types
				// add nothing, so an older section may still supply that number.
				if (type == 1) { // reference
					long offset = readBigEndian(data, fieldPos, fields[1]);
					int gen = readBigEndian(data, fieldPos + fields[1], fields[2]);

					PdfReference key = new PdfReference(this, objId, gen);

					if (!existingEntries.contains(objId)) {
						entries.put(key, new OffsetObjectRef(offset));
						existingEntries.add(objId);
					}
				} else if (type == 2) { // compressed in stream
					PdfReference key = new PdfReference (this, objId, 0);

					if (!existingEntries.contains(objId)) {
						Integer stm = readBigEndian(data, fieldPos, fields[1]);

						if (objStreams == null) {
							objStreams = new Hashtable<Integer, ObjectStreamRef>();
						}

						ObjectStreamRef ref = objStreams.get(stm);

						if (ref == null) {
							ref = new ObjectStreamRef(stm, this);
							objStreams.put(stm, ref);
						}

						entries.put(key, new ObjectStreamResolver(ref, key));
						existingEntries.add(objId);
					}
				}

				pos += rowwidth;
			}

		}

		// Prev may point to another stream object or, in a hybrid file, to a classic table; the
		// shared set stops loops.
		PdfObject obj = xrefStream.getResolved("Prev");

		if (obj != null && obj instanceof PdfNumber2 && xrefOffsetsRead.add(Long.valueOf(((PdfNumber2) obj).getIntValue()))) {
			int offset = ((PdfNumber2) obj).getIntValue();

			OffsetTokenReader newReader = new OffsetTokenReader(byteSource, offset);

			PdfObject objNum = ObjectReader.readToken(newReader);

			if (objNum instanceof PdfNumber2) {
				int objectNum = objNum.getIntValue();
				PdfObject gen = ObjectReader.readToken(newReader);
				if (gen instanceof PdfNumber2) {
					int genNum = gen.getIntValue();
					PdfObject token = ObjectReader.readToken(newReader);
					if (token.isStringEqual("obj")) {
						PdfObject xrefObj = ObjectReader.readIndirectObject(newReader, this);
						if (xrefObj != null && xrefObj instanceof PdfStream) {
							PdfObject objType = ((PdfDictionary) xrefObj).getResolved("Type");
							if (objType != null && objType.isNameEqual("xref")) {
								// The older stream is recorded and read with the same
								// existingEntries, so entries from newer sections keep priority.
								xrefObjRefs.add(new PdfReference(this, objectNum, genNum));
								readXrefStream((PdfStream) xrefObj, existingEntries);
								return;
							}
						}
					}
				}
			} else {
				// We have a xref table not a xref object. A hybrid document
				if (objNum.isStringEqual("xref")) {
					try {
						// A broken older table discards all work so far: rebuildIndex replaces
						// entries with a full scan.
						readXrefTable(newReader, existingEntries);
					} catch (Throwable e) {
						com.solvalio.util.LicenseValidator.logThrowable(e);
						rebuildIndex();
						return;
					}
				}
			}
		}
	}

	/**
	 * Adds the compressed entries of a cross-reference stream (and its Prev streams)
	 * whose object stream is already in the index. Errors are only logged.
	 */
	private void readXrefStreamEntries (PdfStream xrefStream) {
		readXrefStreamEntries(xrefStream, new HashSet<Long>());
	}

	/**
	 * Walks the stream and its Prev chain, adding only type 2 rows whose object stream number is
	 * already a key in entries; visitedOffsets stops a Prev loop.
	 */
	private void readXrefStreamEntries (PdfStream xrefStream, Set<Long> visitedOffsets) {
		try {
			PdfArray wentries = (PdfArray) xrefStream.getResolved("W");
			int fields [] = new int[wentries.size()];

			int rowwidth = 0;

			for (int index = 0; index < fields.length; index++) {
				fields[index] = wentries.getResolved(index).getIntValue();
				if (fields[index] < 0) {
					throw new PDFException("Invalid cross-reference stream field width");
				}
				rowwidth += fields[index];
			}

			if (fields.length < 3 || rowwidth <= 0) {
				throw new PDFException("Invalid cross-reference stream field widths");
			}

			PdfArray index = (PdfArray) xrefStream.getResolved("Index");

			if (index == null) {
				PdfObject size = xrefStream.getResolved("Size");

				if (size == null || !(size instanceof PdfNumber2)) {
					return;
				}

				index = new PdfArray();
				index.add(new PdfNumber2(0));
				index.add(size);
			}

			byte[] data = xrefStream.getDecodedData();

			int pos = 0;

			for (int indexRef = 0; indexRef + 1 < index.size(); indexRef += 2) {
				int objId = index.getResolved(indexRef).getIntValue();
				int count = index.getResolved(indexRef + 1).getIntValue();

				for (int row = 0; row < count; row++) {
					// Stops the current subsection when a row would run past the data: three
					// 4-byte rows in 10 bytes stop before the third row at position 8.
					if ((long) pos + rowwidth > data.length) {
						break;
					}

					int type = readBigEndian(data, pos, fields[0]);
					int fieldPos = pos + fields[0];

					if (type == 2) { // compressed in stream
						Integer stm = readBigEndian(data, fieldPos, fields[1]);

						if (objStreams == null) {
							objStreams = new Hashtable<Integer, ObjectStreamRef>();
						}

						ObjectStreamRef ref = objStreams.get(stm);

						if (ref == null) {
							ref = new ObjectStreamRef(stm, this);
							objStreams.put(stm, ref);
						}

						PdfReference streamKey = new PdfReference(this, stm, 0);

						// put overwrites, so a compressed entry replaces whatever the scan indexed
						// under objId with generation 0.
						if (entries.containsKey(streamKey)) {
							PdfReference key = new PdfReference(this, objId, 0);
							entries.put(key, new ObjectStreamResolver(ref, key));
						}

						objectCount = objId > objectCount ? objId : objectCount;
					}

					objId++;
					pos += rowwidth;
				}
			}

			PdfObject prev = xrefStream.getResolved("Prev");

			if (prev != null && prev instanceof PdfNumber2) {
				int offset = ((PdfNumber2) prev).getIntValue();
				if (!visitedOffsets.add(Long.valueOf(offset))) {
					return;
				}
				// The Prev offset is read relative to the current byteSource, so a header-relative
				// view also applies here.
				PdfObject obj = ObjectReader.readObject(new OffsetTokenReader(byteSource, offset), this);

				if (obj != null && obj instanceof PdfStream) {
					PdfObject objType = ((PdfDictionary) obj).getResolved("Type");
					if (objType != null && objType.isNameEqual("xref")) {
						readXrefStreamEntries((PdfStream) obj, visitedOffsets);
						return;
					}
					return;
				}
			}
			return;
		} catch (PDFException e) {
			// An error ends the walk but keeps entries already added.
			com.solvalio.util.LicenseValidator.logThrowable(e);
			return;
		}
	}

	/**
	 * Reads a big-endian integer value from the b array.
	 * @param b
	 * @param index	index within b of the first (high-order) byte to read
	 * @param length number of bytes to read
	 * @return the value read
	 */
	protected int readBigEndian (byte [] b, int index, int length) {
		// Each byte shifts the total left by 8: bytes 0x01 0x2C with length 2 give 300, and length
		// 0 gives 0.
		int n = 0;

		for (int i = 0; i < length; i++) {
			n = (n << 8) + (b[i + index] & 0xFF);
		}

		return n;
	}

	public boolean containsObject(PdfReference ref) {
		return entries.containsKey(ref);
	}

	public PdfObject getObject (PdfReference ref) throws PDFException {
		ObjectEntry refObj = entries.get(ref);

		if (refObj != null) { 
			// Resolution is left to the entry, which receives the security handler (null for an
			// unencrypted file); unknown references give null rather than an exception.
			return refObj.resolveObject(this, securityHandler, ref);			
		}

		return null;
	}

	public PdfObject getUncompressedObject(PdfReference ref) throws PDFException {
		ObjectEntry refObj = entries.get(ref);
		if (refObj != null) {
			return refObj.getObjectUncached(this, securityHandler, ref);
		}

		return null;
	}

	public PdfObject getParsedObject (PdfReference ref) throws PDFException {
		ObjectEntry refObj = entries.get(ref);

		if (refObj != null) {
			return refObj.getObject(this, securityHandler, ref);
		}

		return null;
	}

	public PdfDictionary getTrailer() {
		return trailer;
	}

	public PdfReference addObject (PdfObject obj) {
		// Numbers are allocated after the highest known one with generation 0: with objectCount 41
		// the new reference is 42 0 R.
		objectCount++;
		PdfReference newRef = new PdfReference(this, objectCount, 0);
		entries.put(newRef, new DirectObjectResolver(obj));

		if (obj instanceof PdfContainer) {
			((PdfContainer) obj).setReference(newRef);
		}

		return newRef;
	}

	/** Adds an image XObject stream as a new object and returns its reference. */
	public PdfReference addImage(com.solvalio.pdf.objects.PdfStream image) {
		return addObject(image);
	}

	/** Adds a form or image XObject as a new object and returns its reference. */
	public PdfReference addXObject(PdfDictionary xobject) {
		return addObject(xobject);
	}

	/** Adds a graphics state parameter dictionary as a new object and returns its reference. */
	public PdfReference addExtGState(com.solvalio.pdf.io.ExtGStateParams params) {
		return addObject(params.toDictionary());
	}

	public PdfReference addIndirectObject (PdfObject obj) throws PDFException {
		PdfReference newRef = addObject(obj);

		if (obj instanceof PdfContainer) {
			// Seeded with obj itself so that a foreign reference back to obj resolves to newRef
			// instead of a second copy.
			Hashtable<PdfObject, PdfReference> existing = new Hashtable<PdfObject, PdfReference>();
			existing.put(obj, newRef);
			resolveAllReferences(obj, existing);
		}
		return newRef;
	}

	/**
	 * Foreign objects are added as they are, without copying, and the existing map is keyed by the
	 * resolved object so each one gets a single new reference.
	 */
	public void resolveAllReferences(PdfObject obj, Hashtable<PdfObject, PdfReference> existing) throws PDFException {
		// Walk the entire object tree and make all references point to this document.
		if (obj instanceof PdfDictionary) {
			relinkDictionary((PdfDictionary) obj, existing);
		} else if (obj instanceof PdfArray) {
			relinkArray((PdfArray) obj, existing);
		}
	}

	private void relinkArray (PdfArray arr, Hashtable<PdfObject, PdfReference> existing) throws PDFException {
		for (int index = 0; index < arr.size (); index++) {
			PdfObject item = arr.getRaw(index);

			if (item instanceof PdfReference) {
				PdfReference ref = (PdfReference) item;

				// References already owned by this parser are left as they are.
				if (ref.getParser() == this) {
					// already belongs to this document
				} else {
					PdfObject obj = ref.getReferencedObject();

					if (obj != null) {
						// Check for an existing ref
						PdfReference exRef = existing.get(obj);
						if (exRef == null) {
							exRef = addObject(obj);
							existing.put(obj, exRef);
							resolveAllReferences(obj, existing);
						}
						arr.set(index, exRef);
					} else {
						// A foreign reference that resolves to nothing becomes a null object,
						// which keeps the array's positions.
						arr.set(index, new PdfNull());
					}
				}
			} else if (item instanceof PdfContainer) {
				resolveAllReferences(item, existing);
			}
		}
	}

	private void relinkDictionary (PdfDictionary dict, Hashtable<PdfObject, PdfReference> existing) throws PDFException {
		Enumeration<String> keys = dict.getKeys();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			PdfObject obj = dict.getOriginal(key);

			if (obj instanceof PdfReference) {
				PdfReference ref = (PdfReference) obj;

				if (ref.getParser() == this) {
					// already belongs to this document
				} else {
					PdfObject resolved = ref.getReferencedObject();

					if (resolved != null) {
						// Check for an existing ref
						PdfReference exRef = existing.get(resolved);
						if (exRef == null) {
							// The new reference is stored in existing before recursing so that
							// cycles back to this object reuse it.
							exRef = addObject(resolved);
							existing.put(resolved, exRef);
							resolveAllReferences(resolved, existing);
						}
						dict.putEntry(key, exRef);
					} else {
						// A dictionary entry whose foreign target is missing is removed rather
						// than kept as a null.
						dict.removeExact(key);
					}
				}
			} else if (obj instanceof PdfContainer) {
				resolveAllReferences(obj, existing);
			}
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isLinearized() {
		return linearized;
	}

	public void setLinearized(boolean linearized) {
		this.linearized = linearized;
		// The text is set to "1" for either value of the flag.
		this.linearizedText = "1";
	}

	public void setDirty(boolean dirty) {
		// Listeners are called only on a real change, with setEnabled(true) when the document
		// becomes dirty and false when it becomes clean.
		if (dirty != this.dirty) {
			this.dirty = dirty;
		} else {
			return;
		}

		if (listeners != null) {
			for (int index = 0; index < listeners.size(); index++) {
				listeners.get(index).setEnabled(dirty);
			}
		}
	}

	/**
	 * The entry is replaced without touching objectCount or the object's own reference.
	 */
	public void putObject(PdfReference ref, PdfObject obj) {
		setDirty (true);
		entries.put(ref, new DirectObjectResolver(obj));
	}

	public void putDeferredObject(PdfReference ref, PdfContainer obj) throws PDFException {
		putObject(ref, (PdfObject) obj);
		// The container's reference is set and its children relinked so foreign references inside
		// it become objects of this document.
		obj.setReference(ref);

		Hashtable<PdfObject, PdfReference> existing = new Hashtable<PdfObject, PdfReference>();
		existing.put(obj, ref);
		resolveAllReferences(obj, existing);
	}

	public StandardSecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	public RandomAccessSource getByteSource() {
		return byteSource;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMajorVersion(int major) {
		if (majorVersion != major) {
			majorVersion = major;
			setDirty(true);
		}
	}

	public void setMinorVersion(int minor) {
		if (minorVersion != minor) {
			minorVersion = minor;
			setDirty(true);
		}
	}

	public String getLinearizedText() {
		return linearizedText;
	}

	/**
	 * Sets the output format of the two strings in the trailer's ID array.
	 */
	private void fixIdStrings() {
		try {
			PdfObject idArrayObj = trailer.getResolved("ID");
			if (idArrayObj != null && idArrayObj instanceof PdfArray) {
				PdfArray idArray = (PdfArray) idArrayObj;
				if (idArray.size() >= 2) {
					PdfObject id1Obj = idArray.getResolved(0);
					if (id1Obj != null && id1Obj instanceof PdfString) {
						PdfString idString = (PdfString) id1Obj;
						idString.setFormat(1);
					}
					PdfObject id2Obj = idArray.getResolved(1);
					if (id2Obj != null && id2Obj instanceof PdfString) {
						PdfString idString = (PdfString) id2Obj;
						idString.setFormat(1);
					}
				}
				if (idArray.size() > 0 && idArray.getResolved(0) != null && idArray.getResolved(0) instanceof PdfString) {
				}
			}
		} catch (PDFException e) {
			// ignored
		}
	}

	/**
	 * Get the ID pdf string from the current trailer
	 * @return a PdfString, or null if there is none.
	 */
	public PdfString getFileId () {
		PdfString id = null;

		try {
			PdfObject idArrayObj = trailer.getResolved("ID");

			if (idArrayObj != null && idArrayObj instanceof PdfArray) {
				PdfArray idArray = (PdfArray) idArrayObj;

				if (idArray.size() > 0 && idArray.getResolved(0) != null && idArray.getResolved(0) instanceof PdfString) {
					id = (PdfString) idArray.getResolved(0);
				}
			}
		} catch (PDFException e) {

		}

		return id;
	}

	/**
	 * Imports obj from another document: existingRefs is keyed by the source reference, so
	 * importing the same source object twice returns the same new reference.
	 */
	public PdfReference resolveObject(PdfReference parentRef, PdfObject obj, Hashtable<PdfObject, PdfReference> existingRefs) throws PDFException {
		PdfReference ref = null;

		if (parentRef != null) {
			ref = existingRefs.get(parentRef);

			if (ref != null) {
				return ref;
			}
		}

		if (obj instanceof PdfContainer) {
			// The copy is what is added and relinked, so the object passed in is left unchanged.
			obj = ((PdfContainer) obj).copy();
		}

		// create a new ref
		ref = addObject(obj);

		// Recorded before the children are walked so that a child pointing back to parentRef
		// reuses ref.
		if (parentRef != null) {
			existingRefs.put(parentRef, ref);
		}

		if (obj instanceof PdfContainer) {
			resolveChildren(obj, existingRefs);
		}

		return ref;
	}

	private void resolveChildren(PdfObject obj, Hashtable<PdfObject, PdfReference> existingRefs) throws PDFException {
		if (obj instanceof PdfDictionary) {
			resolveDictionaryEntries((PdfDictionary) obj, existingRefs);
		} else if (obj instanceof PdfArray) {
			resolveArrayEntries((PdfArray) obj, existingRefs);
		}
	}

	private void resolveDictionaryEntries(PdfDictionary dict, Hashtable<PdfObject, PdfReference> existingRefs) throws PDFException {
		Enumeration<String> keys = dict.getKeys();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			PdfObject obj = dict.getOriginal(key);

			if (obj instanceof PdfReference) {
				PdfReference ref = (PdfReference) obj;
				// References owned by this parser are left as they are; foreign ones are mapped
				// once through existingRefs.
				if (ref.getParser() != this) {
					PdfReference newRef = existingRefs.get(ref);
					if (newRef != null) {
						dict.putEntry(key, newRef);
					} else {
						PdfObject resolved = ref.getReferencedObject();
						if (resolved != null) {
							obj = resolved;
							if (obj instanceof PdfContainer) {
								obj = ((PdfContainer) obj).copy();
							}
							newRef = addObject(obj);
							// Stored before resolveChildren so that cycles through this object
							// stop at the recorded reference.
							existingRefs.put(ref, newRef);
							dict.putEntry(key, newRef);
						} else {
							// A foreign reference with no target is dropped from the dictionary.
							dict.removeExact(key);
							continue;
						}

						resolveChildren(obj, existingRefs);
					}
				}
			} else {
				if (obj instanceof PdfContainer) {
					if (obj instanceof PdfContainer) {
						// Direct child containers are also replaced by copies so that nested
						// dictionaries and arrays of the source stay unchanged.
						obj = ((PdfContainer) obj).copy ();
						dict.putEntry(key, obj);
					}

					resolveChildren(obj, existingRefs);
				}
			}
		}
	}

	private void resolveArrayEntries(PdfArray arr, Hashtable<PdfObject, PdfReference> existingRefs) throws PDFException {
		for (int index = 0; index < arr.size(); index++) {
			PdfObject item = arr.getRaw(index);

			if (item instanceof PdfReference) {
				PdfReference ref = (PdfReference) item;
				if (ref.getParser() != this) {
					PdfReference newRef = existingRefs.get(ref);
					if (newRef != null) {
						arr.set(index, newRef);
					} else {
						PdfObject resolved = ref.getReferencedObject();
						if (resolved != null) {
							if (resolved instanceof PdfContainer) {
								resolved = ((PdfContainer) resolved).copy();
							}

							newRef = addObject(resolved);
							existingRefs.put(ref, newRef);
							arr.set(index, newRef);
							resolveChildren(resolved, existingRefs);
						} else {
							// An unresolvable foreign reference becomes a null object so the array
							// keeps its length.
							arr.set(index, new PdfNull());
						}
					}
				}
			} else {
				if (item instanceof PdfContainer) {
					if (item instanceof PdfContainer) {
						item = ((PdfContainer) item).copy();
						arr.set(index, item);
					}

					resolveChildren(item, existingRefs);
				}
			}
		}
	}

	private long findStartXrefOffset() throws IOException, PDFException {
		int bufsize = 2048;
		int stPos = STARTXREF_TOKEN.length - 1;
		// Search the last bytes of the document backwards for the startxref token.
		long xrefDocPos = byteSource.length() - bufsize;

		if (xrefDocPos < 0) {
			xrefDocPos = 0;
			bufsize = (int) byteSource.length();
		}

		byte[] d = new byte[bufsize];

		byteSource.read(xrefDocPos, d, 0, d.length);

		int pos = d.length - 1;
		byte b = d[pos];

		// Matches the token backwards from its last letter: for "startxref\n1234" the digits and
		// newline reset the match, then "f" back to "s" complete it and the offset of that "s" is
		// returned, so the last occurrence wins.
		for (;;) {
			if (b == STARTXREF_TOKEN[stPos]) {
				stPos--;
				if (stPos < 0) {
					return xrefDocPos + pos;
				}
			} else {
				// A mismatching last token character may start a new match
				if (b == STARTXREF_TOKEN[STARTXREF_TOKEN.length - 1]) {
					stPos = STARTXREF_TOKEN.length - 2;
				} else {
					stPos = STARTXREF_TOKEN.length - 1;
				}
			}

			if (--pos < 0) { // 0 is ok - its the first position char of the stream
				return -1;
			} else {
				b = d[pos];
			}
		}
	}

	/**
	 * Prev is usually a number and so is skipped below; only values stored as references are
	 * checked.
	 */
	private static final String [] trailerKeys = { "Prev", "Root", "Encrypt" };

	private void verifyTrailer() throws PDFException {
		if (trailer == null) {
			throw new PDFException("Missing PDF Trailer");
		}

		// Make sure all required references in the trailer are non-null
		for (int i = 0; i < trailerKeys.length; i++) {
			PdfObject tobj = trailer.getRaw(trailerKeys[i]);

			if (tobj instanceof PdfReference) {
				// A referenced object missing from the index throws, which loadXref turns into a
				// full rescan.
				ObjectEntry obj = entries.get(tobj);

				if (obj == null) {
					throw new PDFException("Missing object in trailer: " + trailerKeys[i] + " - " + tobj);
				}

				obj.ensureLoaded(this, (PdfReference) tobj);
			}
		}

		// XRefStm is removed after verification, so it stays in the trailer only where
		// applyIndexResult kept it.
		trailer.removeIgnoreCase("XRefStm");
	}

	public Set<Map.Entry<PdfReference, ObjectEntry>> getEntrySet() {
		// Returns the live entry set of the index, so changes through it change this parser.
		return entries.entrySet();
	}

	public Hashtable<PdfReference, ObjectEntry> getEntries() {
		return entries;
	}

	public void addListener(ChangeListener2 listener) {
		if (listeners == null) {
			listeners = new Vector<ChangeListener2>();
		}
		listeners.add(listener);
	}

	public void removeListener(ChangeListener2 listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public Hashtable<String, ObjectCacheEntry> getNamedCache() {
		if (namedCache == null) {
			namedCache = new Hashtable<String, ObjectCacheEntry>();
		}
		return namedCache;
	}

	public boolean hasObjStreams() {
		// True when object streams were indexed or when retention is switched on; false only when
		// neither holds.
		return !(objStreams == null && !objStreamsRetained);
	}

	public void setObjStreamsRetained(boolean retain) {
		this.objStreamsRetained = retain;

		if (!retain) {
			// Turning retention off drops the map; a later readXrefStream call would create it
			// again.
			objStreams = null;
		}
	}

	public void removeObject(PdfReference objRef) {
		// objectCount is not lowered, so addObject never reuses a removed number.
		entries.remove(objRef);
	}

	public boolean isManuallyIndexed () {
		return manualIndex;
	}

	/** How the cross-reference data was stored: XREF_NONE (a classic table), XREF_STREAM or XREF_HYBRID. */
	public int getXrefType() {
		return xrefType;
	}

	/** The value of the Linearized entry of a linearized file (e.g. "1"), else null. */
	public String getLinearizationVersion() {
		return linearizedText;
	}

	private boolean parseLinearized = true;
	private boolean loading;

	/** Whether the owner wants linearized files read through their linearization data. */
	public void setParseLinearized(boolean parseLinearized) {
		this.parseLinearized = parseLinearized;
	}

	public boolean isParseLinearized() {
		return parseLinearized;
	}

	/** Set by the owning document while it loads the file, and cleared when loading is over. */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	/** Adds a font dictionary, and the objects it holds directly, as new objects. */
	public PdfReference storeFont(PdfDictionary fontDict) throws PDFException {
		return addIndirectObject(fontDict);
	}

	/** Drops a font object (such as a font file stream) that is no longer needed. */
	public void releaseFont(PdfReference fontRef) {
		if (fontRef != null)
			removeObject(fontRef);
	}

	/** Other name of addObject: gives obj a new reference in this document. */
	public PdfReference createReference(PdfObject obj) {
		return addObject(obj);
	}

	/**
	 * Puts obj in place of the object at ref, so every holder of ref sees obj; objects held
	 * directly by obj are added to the document as for putDeferredObject.
	 */
	public void merge(PdfReference ref, PdfObject obj) throws PDFException {
		// Containers also get their reference set and their children relinked; other objects
		// simply replace the entry.
		if (obj instanceof PdfContainer)
			putDeferredObject(ref, (PdfContainer) obj);
		else
			putObject(ref, obj);
	}

	/** Other name of merge. */
	public void replaceReference(PdfReference ref, PdfObject obj) throws PDFException {
		merge(ref, obj);
	}

	/** Other names of resolveObject: imports obj from another document, keyed by its source reference. */
	public PdfReference importObject(PdfReference srcRef, PdfObject obj, Hashtable<PdfObject, PdfReference> imported) throws PDFException {
		return resolveObject(srcRef, obj, imported);
	}

	public PdfReference addField(PdfReference srcRef, PdfObject field, Hashtable<PdfObject, PdfReference> imported) throws PDFException {
		return resolveObject(srcRef, field, imported);
	}

	/** The reference that holds obj in this document (reverse lookup), or null. */
	public PdfReference lookupReference(PdfObject obj) throws PDFException {
		if (obj instanceof PdfContainer) {
			PdfReference ref = ((PdfContainer) obj).getReference();
			// Fast path: the container's own reference is trusted only if it belongs to this
			// parser and still resolves to this same instance.
			if (ref != null && ref.getDocument() == this && getObject(ref) == obj)
				return ref;
		}
		// Otherwise every indexed object is resolved in turn until one is the same instance; the
		// keys are copied first so changes to the index during resolution do not disturb the loop.
		for (PdfReference ref : new Vector<PdfReference>(entries.keySet())) {
			if (getObject(ref) == obj)
				return ref;
		}
		return null;
	}
}
