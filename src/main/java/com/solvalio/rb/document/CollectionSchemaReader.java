/*
 * Reads the Schema entry of a collection dictionary into CollectionField objects keyed by their
 * schema key. getSchemas resolves Schema, walks its keys, skips entries that are not dictionaries
 * or lack a Subtype or N value, and builds one field per remaining entry. Each field reads its own
 * V, E and O entries when constructed. Fields compare by their O value, so sorting them follows
 * the schema's declared order.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Enumeration;
import java.util.Hashtable;

public class CollectionSchemaReader {

	private final PdfDictionary dictionary;

	public CollectionSchemaReader(PdfDictionary dictionary) throws PDFException {
		this.dictionary = dictionary;
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	/**
	 * Builds a fresh table on each call; a missing or non-dictionary Schema yields an empty table
	 * rather than null.
	 */
	public Hashtable<String, CollectionField> getSchemas() throws PDFException {

		Hashtable<String, CollectionField> schemas = new Hashtable<String, CollectionField>();

		if (!(dictionary.getResolved("Schema") instanceof PdfDictionary)) {
			return schemas;
		}

		PdfDictionary schemaDictionary = (PdfDictionary) dictionary.getResolved("Schema");

		Enumeration<String> en = schemaDictionary.getKeys();

		while (en.hasMoreElements()) {
			String id = en.nextElement();
			if (!(schemaDictionary.getResolved(id) instanceof PdfDictionary)) {
				continue;
			}

			PdfDictionary currentDictionary = (PdfDictionary) schemaDictionary.getResolved(id);
			// Both Subtype and N must resolve, since their text becomes the field's subtype and
			// name; entries lacking either are dropped without error.
			if (currentDictionary.getResolved("Subtype") == null
					|| currentDictionary.getResolved(CollectionField.NAME) == null) {
				continue;
			}

			PdfObject type = currentDictionary.getResolved("Subtype");
			PdfObject name = currentDictionary.getResolved(CollectionField.NAME);

			schemas.put(id, new CollectionField(id, currentDictionary, type.getText(), name.getText()));
		}

		return schemas;
	}

	/**
	 * Holds one schema entry; the constructor is private, so instances come only from getSchemas.
	 */
	public static class CollectionField implements Comparable<CollectionField> {

		public static final String SUBTYPE = "S";

		public static final String DIRECTORY = "D";

		public static final String NAME = "N";

		public static final String FILE = "F";

		public static final String DESCRIPTION = "Desc";

		public static final String MOD_DATE = "ModDate";

		public static final String CREATION_DATE = "CreationDate";

		public static final String SIZE = "Size";

		public static final String COMPRESSED_SIZE = "CompressedSize";

		private static final String VALID = "V";

		private static final String EDITABLE = "E";

		private static final String ORDER = "O";

		public static final String DATA = "D";

		private final String key;

		private final PdfDictionary dictionary;

		private final String subtype;

		private final String name;

		private final boolean valid;

		private final boolean editable;

		private final Integer order;

		private CollectionField(String key, PdfDictionary dictionary, String subtype, String name) throws PDFException {
			this.key = key;
			this.dictionary = dictionary;
			this.subtype = subtype;
			this.name = name;

			// True, false and 0 are passed as the fallbacks for V, E and O respectively, so a
			// field whose O falls back to 0 sorts ahead of any field with a positive O.
			this.valid = StringUtil.getBoolean(this.dictionary.getResolved(CollectionField.VALID),
					true);

			this.editable = StringUtil.getBoolean(this.dictionary.getResolved(CollectionField.EDITABLE),
					false);

			this.order = StringUtil.getInteger(this.dictionary.getResolved(CollectionField.ORDER), 0);
		}

		public String getKey() {
			return key;
		}

		public String getSubtype() {
			return subtype;
		}

		public String getName() {
			return name;
		}

		public boolean isValid() {
			return this.valid;
		}

		public boolean isEditable() {
			return this.editable;
		}

		public static Object findField(CollectionField f, PdfDictionary d) {
			return null;
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("Key").append("=").append(this.key).append(",");
			b.append(NAME).append("=").append(this.getName()).append(",");
			b.append("Subtype").append("=").append(this.getSubtype()).append(",");
			b.append(ORDER).append("=").append(this.order.toString()).append(",");
			b.append(VALID).append("=").append(Boolean.toString(valid));
			return b.toString();
		}

		/**
		 * Compares by O only, so two fields with equal O compare as 0 even when their keys differ;
		 * for example O=1 sorts before O=3.
		 */
		@Override
		public int compareTo(CollectionField arg0) {
			return this.order.compareTo(arg0.order);
		}
	}

}
