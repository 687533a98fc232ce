package com.solvalio.pdf.io2;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Hashtable;

/**
 * Holds parsed xref entries and the trailer. offset (of the last xref keyword), startXref and
 * xrefStreamOffset stay -1 until they are set; objectCount is the highest object number seen.
 */
public class XrefIndexResult {
	public Hashtable<PdfReference, ObjectEntry> entries = new Hashtable <PdfReference, ObjectEntry>();
	public PdfDictionary trailer;
	public long offset = -1;
	public long startXref = -1;
	public long xrefStreamOffset = -1;
	public int objectCount = 0;
}
