package com.solvalio.objects;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.writer.XrefTable;

/**
 * A PDF dictionary, written inline as "<< /Key value ... >>" in the order the keys were put; the
 * targets of its indirect references are written as separate objects, as ArrayObject does.
 */
public class PdfDictionary extends PdfObject {
	/**
	 * Insertion order is the output order; putting an existing key again replaces its value but
	 * keeps its place.
	 */
	private Map<String, PdfObject> entries = new LinkedHashMap<String, PdfObject>();

	public void put(String key, PdfObject value) {
		entries.put(key, value);
	}

	@Override
	public void write(ContentWriter out, WriteContext context) throws IOException {
		out.writeString("<<");
		for (Iterator<Map.Entry<String, PdfObject>> it = entries.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, PdfObject> e = it.next();
			new NameObject(e.getKey()).write(out, context);
			out.write(' ');
			e.getValue().write(out, context);
			out.write('\n');
		}
		out.writeString(">>");
	}

	@Override
	public void writeObjects(ContentWriter out, XrefTable xRefTable, WriteContext context) throws IOException {
		for (PdfObject o : entries.values()) {
			// A reference's target goes out as its own indirect object; any other value is asked
			// for the indirect objects nested in it.
			if (o instanceof IndirectReference) {
				context.resolve(o).writeIndirectObject(out, xRefTable, context);
			} else {
				o.writeObjects(out, xRefTable, context);
			}
		}
	}
}
