package com.solvalio.pdf.io2;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Hashtable;

/**
 * Holds parsed xref entries and the trailer. offset and generation stay -1 until they are set.
 */
public class XrefIndexResult {
	public Hashtable<PdfReference, ObjectEntry> entries = new Hashtable <PdfReference, ObjectEntry>();
	public PdfDictionary trailer;
	public long offset = -1;
	public long generation = -1;
	public int state = 0;
}
