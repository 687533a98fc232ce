/*
 * Caches one IndirectObject wrapper per object number, building it on first request from a
 * PdfReference. Each typed resolve method checks the cache first, returning the entry if it has
 * the expected class and throwing SigningException if not; otherwise it resolves the reference,
 * checks the resolved object's kind, wraps it in matching content and wrapper classes, and
 * registers it. Repeated resolves of one number therefore share a single instance, so changes made
 * through one caller are seen by all. The stored security handler is read back by IndirectObject
 * when writing.
 */
package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.jb.signing.SignatureDictionary;
import com.solvalio.writer.SigningException;
import com.solvalio.util.LicenseValidator;

import java.util.HashMap;
import java.util.Map;

public class ObjectStore {
	/**
	 * Keyed by object number only; generation is not part of the key.
	 */
	Map<Integer, IndirectObject> objects; 
	private StandardSecurityHandler reader;

	public ObjectStore(StandardSecurityHandler reader) {
		this.objects = new HashMap<Integer, IndirectObject>();
		this.reader = reader;
	}

	/**
	 * put replaces an earlier entry with the same number; the resolve methods call it only after
	 * contains returned false.
	 */
	private void register(IndirectObject object) {
		objects.put(object.getObjectNumber(), object);
	}

	public boolean contains(int objectNumber) {
		return objects.containsKey(objectNumber);
	}

	public IndirectObject getObject(int objectNumber) {
		return objects.get(objectNumber);
	}

	/**
	 * Untyped entry point: a cached wrapper of any class is returned as is. A dictionary whose
	 * type text is pages or page goes to resolvePageTree or resolvePage so the specialised wrapper
	 * is registered; other dictionaries, arrays and everything else get dictionary, array or
	 * atomic wrappers.
	 */
	public IndirectObject resolveObject(PdfReference ref) throws PDFException {
		IndirectObject result = null;
		int number = ref.getNumber();

		if (contains(number))
			return getObject(number);

		PdfObject resolved = ref.resolve();
		if (resolved instanceof PdfDictionary) {
			PdfObject typeObj = ((PdfDictionary)resolved).getResolved("type");
			if (typeObj != null) {
				if (StringUtil.isEqual((Object)typeObj.getText(), (Object)"pages"))
					return resolvePageTree(ref);
				if (StringUtil.isEqual((Object)typeObj.getText(), (Object)"page"))
					return resolvePage(ref);
			}
			DictionaryContent content = new DictionaryContent((PdfDictionary) resolved);
			result = new IndirectDictionary(content, number, this);
		} else if (resolved instanceof PdfArray) {
			ArrayContent content = new ArrayContent((PdfArray) resolved);
			result = new IndirectArray(content, number, this);
		} else {
			AtomicContent content = new AtomicContent(resolved);
			result = new IndirectAtomic(content, number, this);
		}

		register(result);
		return result;
	}

	/**
	 * Throws if the number is cached as another class, or if the reference resolves to null or to
	 * a PdfValue.
	 */
	public IndirectAtomic resolveAtomic(PdfReference ref) throws PDFException {
		IndirectAtomic result = null;
		int number = ref.getNumber();

		if (contains(number)) {
			IndirectObject existing = getObject(number);
			if (existing instanceof IndirectAtomic)
				return (IndirectAtomic) getObject(number);
			else
				throw new SigningException("Indirect Object Store already contains this object number but it does not refer to an atomic PDF object.");
		}

		PdfObject resolved = ref.resolve();
		if (resolved == null || resolved instanceof PdfValue)
			throw new SigningException("PDFReference ref does not reference an atomic PDF object");

		AtomicContent content = new AtomicContent(resolved);
		result = new IndirectAtomic(content, number, this);
		register(result);
		return result;
	}

	/**
	 * Throws if the number is cached as another class or the resolved object is not a PdfArray.
	 */
	public IndirectArray resolveArray(PdfReference ref) throws PDFException {
		IndirectArray result = null;
		int number = ref.getNumber();

		if (contains(number)) {
			IndirectObject existing = getObject(number);
			if (existing instanceof IndirectArray)
				return (IndirectArray) getObject(number);
			else
				throw new SigningException("Indirect Object Store already contains this object number but it does not refer to an array object.");
		}

		PdfObject resolved = ref.resolve();
		if (!(resolved instanceof PdfArray))
			throw new SigningException("PDFReference ref does not reference a PDFArray");

		ArrayContent content = new ArrayContent((PdfArray) resolved);
		result = new IndirectArray(content, number, this);
		register(result);
		return result;
	}

	/**
	 * Unlike the other typed resolvers, a reference resolving to null returns null after a debug
	 * message instead of throwing, so callers must check for null.
	 */
	public IndirectDictionary resolveDictionary(PdfReference ref) throws PDFException {
		IndirectDictionary result = null;
		int number = ref.getNumber();

		if (contains(number)) {
			IndirectObject existing = getObject(number);
			if (existing instanceof IndirectDictionary)
				return (IndirectDictionary) getObject(number);
			else
				throw new SigningException("Indirect Object Store already contains this object number but it does not refer to an IndirectGenericDictionary.");
		}


		PdfObject resolved = ref.resolve();
		if (resolved instanceof PdfDictionary) {

			if (number == 82124) {
				System.out.println();
			}

			DictionaryContent content = new DictionaryContent((PdfDictionary) resolved);
			result = new IndirectDictionary(content, number, this);
			register(result);
			return result;
		} else if (resolved == null) {
			LicenseValidator.debugPrint("PDFReference resolved to null on CreateIndirectGenericDictionary");
			return null;
		}

		throw new SigningException("PDFReference ref does not reference a PDFDictionary");
	}

	/**
	 * Accepts only a dictionary whose type entry is the name catalog, and wraps CatalogReferences
	 * built from it.
	 */
	public IndirectCatalog resolveCatalog(PdfReference ref) throws PDFException {
		IndirectCatalog result = null;
		int number = ref.getNumber();

		if (contains(number)) {
			IndirectObject existing = getObject(number);
			if (existing instanceof IndirectCatalog)
				return (IndirectCatalog) getObject(number);
			else
				throw new SigningException("Indirect Object Store already contains this object number but it does not refer to an IndirectCatalogObject.");
		}

		PdfObject resolved = ref.resolve();
		if (resolved instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) resolved;
			if (((PdfName) dict.getResolved("type")).isNameEqual("catalog")) {
				CatalogReferences refs = new CatalogReferences(dict);
				result = new IndirectCatalog(refs, number, this);
				register(result);
				return result;
			}
		}

		throw new SigningException("PDFReference ref does not reference a Catalog Dictionary");
	}

	/**
	 * The resolved object must already be a SignatureDictionary; a plain dictionary is rejected.
	 */
	public IndirectSignatureDictionary resolveSignature(PdfReference ref) throws PDFException {
		IndirectSignatureDictionary result = null;
		int number = ref.getNumber();

		if (contains(number)) {
			IndirectObject existing = getObject(number);
			if (existing instanceof IndirectSignatureDictionary)
				return (IndirectSignatureDictionary) getObject(number);
			else
				throw new SigningException("Indirect Object Store already contains this object number but it does not refer to an IndirectSignatureDictionary.");
		}

		PdfObject resolved = ref.resolve();
		if (resolved instanceof SignatureDictionary) {
			SignatureContent content = new SignatureContent((SignatureDictionary)resolved);
			result = new IndirectSignatureDictionary(content, number, this);
			register(result);
			return result;
		}

		throw new SigningException("PDFReference ref does not reference a Catalog Dictionary");
	}

	/**
	 * Accepts only a dictionary whose type name is page.
	 */
	public IndirectPage resolvePage(PdfReference ref) throws PDFException {
		IndirectPage result = null;
		int number = ref.getNumber();

		if (contains(number)) {
			IndirectObject existing = getObject(number);
			if (existing instanceof IndirectPage)
				return (IndirectPage) getObject(number);
			else
				throw new SigningException("Indirect Object Store already contains this object number but it does not refer to an IndirectPageObject.");
		}

		PdfObject resolved = ref.resolve();
		if (resolved instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) resolved;
			if (((PdfName) dict.getResolved("type")).isNameEqual("page")) {
				PageContent content = new PageContent(dict);
				result = new IndirectPage(content, number, this);
				register(result);
				return result;
			}
		}

		throw new SigningException("PDFReference ref does not reference a Page Dictionary");
	}

	/**
	 * Accepts only a dictionary whose type name is pages; resolveObject also routes such
	 * dictionaries here.
	 */
	public IndirectPageTree resolvePageTree(PdfReference ref) throws PDFException {
		IndirectPageTree result = null;
		int number = ref.getNumber();

		if (contains(number)) {
			IndirectObject existing = getObject(number);
			if (existing instanceof IndirectPageTree)
				return (IndirectPageTree) getObject(number);
			else
				throw new SigningException("Indirect Object Store already contains this object number but it does not refer to an IndirectPageTreeNode.");
		}

		PdfObject resolved = ref.resolve();
		if (resolved instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) resolved;
			if (((PdfName) dict.getResolved("type")).isNameEqual("pages")) {
				PageTreeContent content = new PageTreeContent(dict);
				result = new IndirectPageTree(content, number, this);
				register(result);
				return result;
			}
		}

		throw new SigningException("PDFReference ref does not reference a Page Tree Node Dictionary");
	}

	/**
	 * Read by IndirectObject.writeTo to serialize content.
	 */
	public StandardSecurityHandler getReader() {
		return reader;
	}

}
