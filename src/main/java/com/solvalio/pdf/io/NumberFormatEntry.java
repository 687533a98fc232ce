package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.util.Vector;

/**
 * One number format dictionary of a measure (the X, Y, D and A arrays of a Measure dictionary):
 * the unit label U, the conversion factor C from the previous unit, the format F ("D" decimal,
 * "F" fraction, "R" round, "T" truncate), the precision D (a power of ten for decimals, the
 * denominator for fractions) and the texts PS and SS put before and after the label.
 */
public class NumberFormatEntry {
	/**
	 * The defaults follow the PDF number format dictionary: an empty label, a factor of 1 and
	 * decimal format.
	 */
	private String unit = "";
	private double conversionFactor = 1.0;
	private String format = "D";
	/**
	 * PDF default for D: 100 means hundredths (a precision), not a count of decimal places.
	 */
	private int decimalPlaces = 100;
	private String prefix;
	private String suffix;

	/** Reads the entries of a number format dictionary; absent entries keep their defaults. */
	public NumberFormatEntry(PdfDictionary dict) throws PDFException {
		PdfObject o = dict.getResolved("U");
		if (o != null)
			unit = o.getStringValue();
		o = dict.getResolved("C");
		if (o != null)
			conversionFactor = StringUtil.toDouble(o, 1.0);
		o = dict.getResolved("F");
		if (o != null)
			format = o.getStringValue();
		o = dict.getResolved("D");
		if (o != null)
			decimalPlaces = StringUtil.toInt(o);
		o = dict.getResolved("PS");
		if (o != null)
			prefix = o.getStringValue();
		o = dict.getResolved("SS");
		if (o != null)
			suffix = o.getStringValue();
	}

	/** The number format dictionary of this entry. */
	public PdfDictionary toDictionary() {
		PdfDictionary dict = new PdfDictionary();
		dict.putEntry("Type", new PdfName("NumberFormat"));
		// U is always written, and is empty when none was read, since the unit label is required.
		dict.putEntry("U", new PdfString(unit == null ? "" : unit));
		dict.putEntry("C", new PdfNumber(conversionFactor));
		if (format != null)
			dict.putEntry("F", new PdfName(format));
		dict.putEntry("D", new PdfNumber(decimalPlaces));
		if (prefix != null)
			dict.putEntry("PS", new PdfString(prefix));
		if (suffix != null)
			dict.putEntry("SS", new PdfString(suffix));
		return dict;
	}

	/** The formats of a measure array, in order; elements that are not dictionaries are skipped. */
	public static Vector<NumberFormatEntry> readFormats(PdfArray array) throws PDFException {
		Vector<NumberFormatEntry> formats = new Vector<NumberFormatEntry>();
		for (int i = 0; i < array.size(); i++) {
			PdfObject o = array.getResolved(i);
			// Non-dictionary elements are dropped, so writing the formats back removes them from
			// the array.
			if (o instanceof PdfDictionary)
				formats.add(new NumberFormatEntry((PdfDictionary) o));
		}
		return formats;
	}

	/** Replaces the content of target, a measure array, with the dictionaries of formats. */
	public static void writeFormats(Vector<NumberFormatEntry> formats, PdfObject target) {
		// A target that is not an array is left unchanged.
		if (!(target instanceof PdfArray))
			return;
		PdfArray array = (PdfArray) target;
		// Emptied from the end, then refilled in the order of formats.
		while (array.size() > 0)
			array.removeElement(array.size() - 1);
		for (NumberFormatEntry format : formats)
			array.add(format.toDictionary());
	}

	public String getUnit() {
		return unit;
	}


	public double getConversionFactor() {
		return conversionFactor;
	}


	public String getFormat() {
		return format;
	}


	public int getDecimalPlaces() {
		return decimalPlaces;
	}


	public String getPrefix() {
		return prefix;
	}


	public String getSuffix() {
		return suffix;
	}

}
