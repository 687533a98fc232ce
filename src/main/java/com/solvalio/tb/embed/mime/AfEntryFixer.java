/*
 * Adds pending embedded file specs to the catalog's AF array, creating an empty array when the
 * catalog has none. Each spec held directly inside an array or dictionary is first made an
 * indirect object. Every other slot in that container that holds the same dictionary is then
 * pointed at the one new reference. After that, whatever getParent returns for the spec is
 * appended to AF.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.parser.ConformanceException;

import java.util.Enumeration;
import java.util.Set;

public class AfEntryFixer implements AfEntryHandler {

	@Override
	public void bindAf(Set<PdfDictionary> files, Context2 model) throws PDFException, ConformanceException {
		// An empty set leaves the catalog untouched, so no empty AF array is created.
		if (files.isEmpty()) {
			return;
		}
		PdfDictionary root = model.getDocument().catalog;
		PdfObject af = root.getResolved("AF");
		if (af == null) {
			af = new PdfArray();
			root.putEntry("AF", af);
		}
		// An AF value of any other type, for example a dictionary, stops with ConformanceException
		// instead of being replaced.
		if (!(af instanceof PdfArray)) {
			throw new ConformanceException("Bad AF entry in document, may be corrupt?");
		}
		PdfArray array = (PdfArray) af;
		for (PdfDictionary file : files) {
			PdfValue value = file.getParent();
			// direct file specs are made indirect so the AF array can refer to them
			if (!(value instanceof PdfReference)) {
				PdfReference ref = null;
				if (value instanceof PdfArray) {
					PdfArray arr = (PdfArray) value;
					for (int i = 0; i < arr.size(); i++) {
						// Matching is by identity, so only slots holding this very dictionary
						// count. The first match makes the indirect object, and later matches in
						// the same container reuse that reference.
						if (arr.get(i) == file) {
							if (ref == null) {
								ref = arr.makeIndirect(i, file);
								file.equalsValue(ref);
							} else {
								arr.set(i, ref);
							}
						}
					}
				} else if (value instanceof PdfDictionary) {
					PdfDictionary dict = (PdfDictionary) value;
					Enumeration keys = dict.getKeys();
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						if (dict.getResolved(key) == file) {
							if (ref == null) {
								ref = dict.addIndirect(key, file);
								file.equalsValue(ref);
							} else {
								dict.putEntry(key, ref);
							}
						}
					}
				}
				
			}
			array.add(file.getParent());
		}
	}
}
