/*
 * Keeps a list of the files embedded in a PDF and edits the catalog's Names/EmbeddedFiles name
 * tree that stores them. The constructor walks that tree once to fill the list. addEmbeddedFile
 * creates any missing Names and EmbeddedFiles dictionaries, builds a stream and a file
 * specification through createEmbeddedFile, createStream and createFileSpec, inserts the
 * specification under the file name and appends the result to the list. Removal and description
 * updates search the tree again by name, following Kids recursively with an identity set so that a
 * node reached twice is not revisited. Only loading and addEmbeddedFile change the list; removal
 * edits the tree alone.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.FlateDecodedStream;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.NameTreeUtil;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.ZapfDingbatsEncoding;
import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

public class EmbeddedFileManager {

	/**
	 * Holds the files loaded from the tree at construction, followed by every file returned by
	 * addEmbeddedFile, in that order; getEmbeddedFiles hands out this same vector.
	 */
	private Vector<IEmbeddedFile> embeddedFiles = new Vector<IEmbeddedFile>();

	public EmbeddedFileManager(PdfDictionary rootNode) throws PDFException {
		// Load the embedded files from the file
		PdfDictionary namesDict = null;
		// If the failure handler returns instead of throwing, namesDict stays null and the
		// document is read as having no embedded files.
		try {
			namesDict = rootNode.getAs("Names", PdfDictionary.class);
		} catch (InvalidPdfObjectException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Root catalog Names not a dictionary", e)); //$NON-NLS-1$
		}
		if (namesDict != null) {
			PdfDictionary embeddedFilesDict = null;
			// Same fallback as above: a malformed EmbeddedFiles entry leaves the list empty.
			try {
				embeddedFilesDict = namesDict.getAs("EmbeddedFiles", PdfDictionary.class);
			} catch (InvalidPdfObjectException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException("Names EmbeddedFiles not a dictionary", e)); //$NON-NLS-1$
			}
			if (embeddedFilesDict != null) {
				loadFromTree(embeddedFilesDict);
			}
		}
	}
	
	/**
	 * Removes an embedded file from the document. Returns true if the embedded
	 * file was found, false otherwise.
	 */
	
	public boolean removeEmbeddedFile(IEmbeddedFile embeddedFile, PdfDictionary rootNode) throws IOException, PDFException {
		// Finds the tree with getResolvedExact and casts, so a missing Names or EmbeddedFiles
		// entry yields false; the embeddedFiles list is not changed here.
		PdfDictionary namesDict = (PdfDictionary) rootNode.getResolvedExact("Names");
		if (namesDict != null) {
			PdfDictionary embeddedFilesDict = (PdfDictionary) namesDict.getResolvedExact("EmbeddedFiles");
			if (embeddedFilesDict != null) {
				return removeFromNameTree(embeddedFilesDict, embeddedFile);
			}
		}
		return false;
	}
	

	/**
	 * Overwrites Desc on the first file specification whose UF (or F) name equals the file's name;
	 * nothing happens when the tree or a match is missing.
	 */
	public void updateDescription(IEmbeddedFile embeddedFile, PdfDictionary rootNode) throws PDFException {
		PdfDictionary namesDict = (PdfDictionary) rootNode.getResolvedExact("Names");
		if (namesDict != null) {
			PdfDictionary embeddedFilesDict = (PdfDictionary) namesDict.getResolvedExact("EmbeddedFiles");
			if (embeddedFilesDict != null) {
				updateDescriptionInTree(embeddedFilesDict, embeddedFile);
			}
		}
	}

	/**
	 * The bytes are already deflated, so the FlateDecode filter only declares their encoding and
	 * no compression happens here; Params is left out only when paramsDict is null, which
	 * createEmbeddedFile never passes.
	 */
	PdfStream createStream(PdfDictionary paramsDict, byte[] deflatedContents) throws PDFException, IOException {
		PdfStream stream = new PdfStream();
		stream.putEntry("Type", new PdfName("EmbeddedFile"));
		stream.putEntry("Filter", new PdfName("FlateDecode"));
		stream.setData(deflatedContents);

		if (paramsDict != null) {
			stream.putEntry("Params", paramsDict);
		}
		
		return stream;
	}


	/**
	 * Creates Names and EmbeddedFiles in the catalog on first use, so a document without
	 * attachments gains both. The returned object wraps the stored stream rather than being the
	 * caller's object, and it is also appended to the list.
	 */
	public IEmbeddedFile addEmbeddedFile(DocumentParser documentParser, IEmbeddedFile embeddedFile, PdfDictionary rootNode, boolean embedXFAData) throws IOException, PDFException {
		PdfDictionary namesDict = null;
		try {
			namesDict = rootNode.getAs("Names", PdfDictionary.class);
		} catch (InvalidPdfObjectException e1) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Root catalog Names not a dictionary", e1)); //$NON-NLS-1$
		}
		if (namesDict == null) {
			namesDict = new PdfDictionary();
			rootNode.putEntry("Names", namesDict);
		}

		PdfDictionary embeddedFilesDict = null;
		try {
			embeddedFilesDict = namesDict.getAs("EmbeddedFiles", PdfDictionary.class);
		} catch (InvalidPdfObjectException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Names EmbeddedFiles not a dictionary", e)); //$NON-NLS-1$
		}
		if (embeddedFilesDict == null) {
			embeddedFilesDict = new PdfDictionary();
			namesDict.putEntry("EmbeddedFiles",
					embeddedFilesDict);
		}

		IEmbeddedFile storedEmbeddedFile = createEmbeddedFile(documentParser, embeddedFile, embeddedFilesDict,
				rootNode, embedXFAData);
		embeddedFiles.add(storedEmbeddedFile);
		return storedEmbeddedFile;
	}

	/**
	 * Builds Params from whichever of size, checksum and dates are known; a size of zero or less
	 * is left out rather than written.
	 */
	private IEmbeddedFile createEmbeddedFile(DocumentParser documentParser, IEmbeddedFile embeddedFile,
			PdfDictionary embeddedFilesDict, PdfDictionary rootNode, boolean embedXFAData) throws IOException,
			PDFException {
		PdfDictionary paramsDict = new PdfDictionary();

		if (embeddedFile.getSize() > 0) {
			paramsDict.putEntry("Size", new PdfNumber2(embeddedFile.getSize()));
		}
		byte[] checkSum = embeddedFile.getCheckSum();
		if (checkSum != null) {
			paramsDict.putEntry("CheckSum", new PdfString(checkSum, 1));
		}
		if (embeddedFile.getModDate() != null) {
			paramsDict.putEntry("ModDate", PdfConversions.toPdfDate(embeddedFile.getModDate()));
		}
		if (embeddedFile.getCreationDate() != null) {
			paramsDict.putEntry("CreationDate", PdfConversions.toPdfDate(embeddedFile.getCreationDate()));
		}

		PdfStream stream;
		// A file whose contents already live in a stream reuses that stream
		if (embeddedFile instanceof EmbeddedFile && ((EmbeddedFile) embeddedFile).getContent() instanceof FlateDecodedStream) {
			// Reusing the stream means its Params entry is replaced as a whole, so values it held
			// that the new dictionary lacks are dropped.
			stream = ((FlateDecodedStream) ((EmbeddedFile) embeddedFile).getContent()).getStream();
			stream.putEntry("Params", paramsDict);
		} else {
			stream = createStream(paramsDict, embeddedFile.getDeflatedContents());
		}

		// The stream becomes an indirect object inside createFileSpec, and the specification is
		// keyed in the tree by the file name.
		PdfDictionary fileSpecDict = createFileSpec(embeddedFile, stream, documentParser, embedXFAData);
		NameTreeUtil.insertName(embeddedFilesDict, embeddedFile.getFileName(),
				fileSpecDict);

		// Subtype is set after the stream was registered; because the specification refers to this
		// same stream object, the change is seen through that reference.
		if (embedXFAData) {
			// Register the XFA data as an associated file of the catalog
			stream.putEntry("Subtype", new PdfName("text/xml"));
			PdfArray associatedFiles = null;
			try {
				associatedFiles = rootNode.getAs("AF", PdfArray.class);
			} catch (InvalidPdfObjectException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException("AF entry not a PDFArray", e)); //$NON-NLS-1$
			}
			if (associatedFiles == null) {
				associatedFiles = new PdfArray();
				rootNode.putEntry("AF", associatedFiles);
			}

			// getReference was set by NameTreeUtil.insertName above, which stores the file spec as
			// an indirect object.
			associatedFiles.add(fileSpecDict.getReference());
		}

		// Only the name, content and dates are carried over; the input's description and
		// relationship are not copied into the returned object.
		return new EmbeddedFile(embeddedFile.getFileName(), new FlateDecodedStream(stream), embeddedFile.getModDate(),
				embeddedFile.getCreationDate());
	}


	/**
	 * Writes the name into both UF and F, and writes Desc and AFRelationship only when they are
	 * non-empty. EF always points to the stream through F; with embedXFAData the same reference is
	 * also stored under UF.
	 */
	PdfDictionary createFileSpec(IEmbeddedFile embeddedFile, PdfStream stream, DocumentParser documentParser, boolean embedXFAData)
			throws PDFException {
		PdfDictionary fileSpecDict = new PdfDictionary();
		fileSpecDict.putEntry("Type", new PdfName("Filespec"));
		fileSpecDict.putEntry("UF", new PdfString(embeddedFile.getFileName()));
		fileSpecDict.putEntry("F", new PdfString(embeddedFile.getFileName()));
		if (!StringUtil.isEmpty((Object) embeddedFile.getDescription())) {
			fileSpecDict.putEntry("Desc", new PdfString(embeddedFile.getDescription()));
		}

		if (!StringUtil.isEmpty((Object) embeddedFile.getRelationship())) {
			fileSpecDict.putEntry("AFRelationship", new PdfName(embeddedFile.getRelationship()));
		}

		PdfReference fileRef = documentParser.addIndirectObject(stream);

		PdfDictionary efDict = new PdfDictionary();
		efDict.putEntry("F", fileRef);
		
		if (embedXFAData) {
			efDict.putEntry("UF", fileRef);
		}
		

		fileSpecDict.putEntry("EF", efDict);
		
		return fileSpecDict;
	}
	
	
	/**
	 * Returns the live vector, not a copy, so a caller that modifies it changes this manager's
	 * state.
	 */
	public Vector<IEmbeddedFile> getEmbeddedFiles() {
		return embeddedFiles;
	}
	
	
	/**
	 * Maps each character through the ZapfDingbats encoding: a character with a code becomes the
	 * char of that code, and one without a code (-1) becomes '.'. The output always has the
	 * input's length. For example, a three-character name with one unmapped character gives two
	 * mapped characters and one '.'. An empty name gives an empty string.
	 */
	public static String sanitizeName(String name) {
		CharEncoding encoding = ZapfDingbatsEncoding.getInstance();

		String newName = ""; //$NON-NLS-1$
		for (int i = 0; i < name.length(); i++) {
			int code = encoding.getCode(name.charAt(i));
			if (code == -1) {
				newName = newName + "."; //$NON-NLS-1$
			} else {
				newName = newName + (char) code;
			}
		}

		return newName;
	}
	
	/**
	 * Compares by identity, not equals, so cycle detection relies on the same dictionary object
	 * being reached again; two distinct but equal dictionaries are both visited.
	 */
	private static Set<PdfDictionary> newNodeSet() {
		return Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
	}
	
	private boolean removeFromNameTree(PdfDictionary node, IEmbeddedFile embeddedFile) throws IOException,
			PDFException {
		return removeFromNameTree(node, embeddedFile, newNodeSet());
	}

	private boolean removeFromNameTree(PdfDictionary node, IEmbeddedFile embeddedFile, Set<PdfDictionary> visited) throws IOException,
			PDFException {
		// A node already seen in this search is skipped, which ends recursion when Kids loop back.
		if (!visited.add(node)) {
			return false;
		}
		PdfArray names = (PdfArray) node.getResolvedExact("Names");
		if (names != null) {
			// Names is a flat array of key/value pairs, so i steps over the keys and i + 1 holds
			// the file specification.
			for (int i = 0; i < names.size(); i += 2) {
				PdfDictionary fileSpec = (PdfDictionary) names.get(i + 1);

				PdfStream contentStream = null;
				if (fileSpec != null) {
					String name = null;
					// The name comes from UF, falling back to F; the tree key itself is not
					// compared.
					PdfString uf = (PdfString) fileSpec.getResolved("UF");
					if (uf != null) {
						name = uf.getText();
					} else {
						PdfString f = (PdfString) fileSpec.getResolved("F");
						if (f != null) {
							name = f.getText();
						}
					}

					PdfDictionary efDict = (PdfDictionary) fileSpec.getResolved("EF");
					if (efDict != null) {
						contentStream = (PdfStream) efDict.getResolved("F");
					}
					// candidate exists only to compute the stored file's size from its stream. A
					// match also needs that size to equal the requested file's size, so a
					// same-named file with a different size is kept.
					EmbeddedFile candidate = new EmbeddedFile(name, new FlateDecodedStream(contentStream), null, null);

					if (StringUtil.stringsEqual(name, embeddedFile.getFileName())) {
						if (embeddedFile.getSize() == candidate.getSize()) {
							// Removing at i twice drops the key and then the value, which moved
							// into position i after the first removal.
							names.remove(i);
							names.remove(i);
							return true;
						}
					}
				}
			}
		}

		// Leaves are searched before Kids, and the first match anywhere ends the search, so at
		// most one entry is removed per call.
		PdfArray kids = (PdfArray) node.getResolvedExact("Kids");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kidsNode = (PdfDictionary) kids.get(i);
				if (removeFromNameTree(kidsNode, embeddedFile, visited)) {
					return true;
				}
			}
		}
		return false;
	}


	private boolean updateDescriptionInTree(PdfDictionary node, IEmbeddedFile embeddedFile) throws PDFException {
		return updateDescriptionInTree(node, embeddedFile, newNodeSet());
	}

	private boolean updateDescriptionInTree(PdfDictionary node, IEmbeddedFile embeddedFile, Set<PdfDictionary> visited) throws PDFException {
		if (!visited.add(node)) {
			return false;
		}
		PdfArray names = (PdfArray) node.getResolvedExact("Names");
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				PdfDictionary fileSpec = (PdfDictionary) names.get(i + 1);

				if (fileSpec != null) {
					String name = null;
					PdfString uf = (PdfString) fileSpec.getResolved("UF");
					if (uf != null) {
						name = uf.getText();
					} else {
						PdfString f = (PdfString) fileSpec.getResolved("F");
						if (f != null) {
							name = f.getText();
						}
					}

					// Matching is by the UF or F name only, with no size check, and the first
					// match found wins.
					if (StringUtil.stringsEqual(name, embeddedFile.getFileName())) {
						fileSpec.putEntry("Desc", new PdfString(embeddedFile.getDescription()));
						return true;
					}
				}
			}
		}

		PdfArray kids = (PdfArray) node.getResolvedExact("Kids");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kidsNode = (PdfDictionary) kids.get(i);
				if (updateDescriptionInTree(kidsNode, embeddedFile, visited)) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadFromTree(PdfDictionary node) throws PDFException {
		loadFromTree(node, newNodeSet());
	}

	private void loadFromTree(PdfDictionary node, Set<PdfDictionary> visited) throws PDFException {
		if (!visited.add(node)) {
			return;
		}
		PdfArray names = (PdfArray) node.getResolvedExact("Names");
		if (names != null) {
			// Starts at 1 to visit only the value of each key/value pair; values that are not
			// dictionaries are skipped.
			for (int i = 1; i < names.size(); i += 2) {
				PdfObject fileSpecObj = names.get(i);
				if (fileSpecObj != null && fileSpecObj instanceof PdfDictionary) {
					PdfDictionary fileSpec = (PdfDictionary) fileSpecObj;

					EmbeddedFile embeddedFile = EmbeddedFile.fromFileSpec(fileSpec);

					// The placeholder uses the value's index within this node's Names array, e.g.
					// the second pair gets "file3", so files in different tree nodes can receive
					// the same placeholder.
					if (embeddedFile.getFileName() == null) {
						// Set a dummy file name
						embeddedFile.setFileName("file" + i); //$NON-NLS-1$
					}

					embeddedFiles.add(embeddedFile);
				}
			}
		}

		// Kids are loaded after this node's own entries, so the list follows a depth-first order
		// of the tree.
		PdfArray kids = (PdfArray) node.getResolvedExact("Kids");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kidsNode = (PdfDictionary) kids.get(i);
				loadFromTree(kidsNode, visited);
			}
		}
	}
}
