package com.solvalio.pdf.io;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.Hashtable;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

/**
 * This class contains common code related to printing.
 * 
 */
@SuppressWarnings("unchecked")
public class PrintHelper {
	/**
	 * Debug output is enabled only when the system property solvalio.debug.printing is exactly
	 * "true"; the value is read once, at class load.
	 */
	public final static boolean debugPrinting = "true".equals(System.getProperty("solvalio.debug.printing")); //$NON-NLS-1$ //$NON-NLS-2$

	@SuppressWarnings("rawtypes")
	public final static Hashtable<MediaSizeName, String> paperSizeNames = new Hashtable<MediaSizeName, String>();
	static {
        paperSizeNames.put(MediaSizeName.ISO_A0, "A0 (841 x 1189mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A1, "A1 (594 x 841mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A2, "A2 (420 x 594mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A3, "A3 (297 x 420mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A4, "A4 (210 x 297mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A5, "A5 (148 x 210mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A6, "A6 (105 x 148mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A7, "A7 (74 x 105mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A8, "A8 (52 x 74mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A9, "A9 (37 x 52mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_A10, "A10 (26 x 37mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B0, "B0 (1000 x 1414mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B1, "B1 (707 x 1000mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B2, "B2 (500 x 707mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B3, "B3 (353 x 500mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B4, "B4 (250 x 353mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B5, "B5 (176 x 250mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B6, "B6 (125 x 176mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B7, "B7 (88 x 125mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B8, "B8 (62 x 88mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B9, "B9 (44 x 62mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_B10, "B10 (31 x 44mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B0, "Japanese B0 (1030 x 1456mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B1, "Japanese B1 (728 x 1030mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B2, "Japanese B2 (515 x 728mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B3, "Japanese B3 (364 x 515mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B4, "Japanese B4 (257 x 364mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B5, "Japanese B5 (182 x 257mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B6, "Japanese B6 (128 x 182mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B7, "Japanese B7 (91 x 128mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B8, "Japanese B8 (64 x 91mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B9, "Japanese B9 (45 x 64mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JIS_B10, "Japanese B10 (32 x 45mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_C0, "C0 (917 x 1297mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_C1, "C1 (648 x 917mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_C2, "C2 (458 x 648mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_C3, "C3 (324 x 458mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_C4, "C4 (229 x 324mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_C5, "C5 (162 x 229mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_C6, "C6 (114 x 162mm)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_LETTER, "Letter (8.5 x 11in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_LEGAL, "Legal (8.5 x 14in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.EXECUTIVE, "Executive (7.25 x 10.5in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.LEDGER, "Ledger (17 x 11in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.TABLOID, "Tabloid (11 x 17in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.INVOICE, "Invoice"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.FOLIO, "Folio (8.5 x 13in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.QUARTO, "Quarto (9 x 11in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JAPANESE_POSTCARD, "Japanese Postcard"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.JAPANESE_DOUBLE_POSTCARD, "Japanese Double Postcard"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.A, "A (8.5 x 11in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.B, "B (11 x 17in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.C, "C (17 x 22in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.D, "D (22 x 34in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.E, "E (34 x 44in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ISO_DESIGNATED_LONG, "ISO Designated Long"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.ITALY_ENVELOPE, "Italy Envelope"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.MONARCH_ENVELOPE, "Monarch Envelope"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.PERSONAL_ENVELOPE, "Personal Envelope"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_NUMBER_9_ENVELOPE, "Envelope #9 (3.87 x 8.87in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_NUMBER_10_ENVELOPE, "Envelope #10 (4.12 x 9.5in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_NUMBER_11_ENVELOPE, "Envelope #11 (4.5 x 10.38in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_NUMBER_12_ENVELOPE, "Envelope #12 (4.75 x 11in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_NUMBER_14_ENVELOPE, "Envelope #14 (5 x 11.5in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_6X9_ENVELOPE, "6 x 9 (6 x 9in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_7X9_ENVELOPE, "7 x 9 (7 x 9in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_9X11_ENVELOPE, "9 x 11 (9 x 11in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_9X12_ENVELOPE, "9 x 12 (9 x 12in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_10X13_ENVELOPE, "10 x 13 (10 x 13in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_10X14_ENVELOPE, "10 x 14 (10 x 14in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_10X15_ENVELOPE, "10 x 15 (10 x 15in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_5X7, "5 x 7 (5 x 7in)"); //$NON-NLS-1$
        paperSizeNames.put(MediaSizeName.NA_8X10, "8 x 10 (8 x 10in)"); //$NON-NLS-1$
    }
	
	/**
	 * Debugging: prints the supported attributes of a print service
	 * @param ps the print service to describe
	 */
	public static void logPrintService(PrintService ps) {
		// The whole dump is skipped unless debugPrinting is set, so this call costs nothing in
		// normal runs.
		if (debugPrinting) {
			System.out.println("Print service: " + ps); //$NON-NLS-1$
			Class<?>[] classes = ps.getSupportedAttributeCategories();
			for (int i = 0; i < classes.length; i++) {
				System.out.println("Attribute: " + classes[i].getName()); //$NON-NLS-1$
				// The unchecked cast is needed because getSupportedAttributeCategories returns raw
				// Class objects.
				System.out.println("\tDefault: " + ps.getDefaultAttributeValue((Class<? extends Attribute>) classes[i]) + " (" + classes[i].getName() + ")");	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// A category can report its supported values as null, as an array, or as a single
				// object, and the branches below print each of these forms.
				Object values = ps.getSupportedAttributeValues((Class<? extends Attribute>) classes[i], null, null);
				
				if (values == null) {
					System.out.println("\tnull"); //$NON-NLS-1$
				} else {
					if (values.getClass().isArray()) {
						// This cast works only for arrays of objects; an array of primitives would
						// throw ClassCastException here.
						Object[] valuesArray = (Object[])values;
						for (int k = 0; k < valuesArray.length; k++) {
							if (valuesArray[k] == null) {
								System.out.println("\tnull"); //$NON-NLS-1$
							} else {
								System.out.println("\t" + valuesArray[k] + " (" + valuesArray[k].getClass().getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					} else {
						System.out.println("\t" + values + " (" + values.getClass().getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Debugging: prints the request attributes the print service supports
	 * @param ps the print service
	 * @param pras the requested attributes
	 */
	@SuppressWarnings("rawtypes") 
	public static void logPrintRequest(PrintService ps, PrintRequestAttributeSet pras){
		if (debugPrinting) {
			System.out.println("Print request: " + ps); //$NON-NLS-1$
			Class<?>[] classes = ps.getSupportedAttributeCategories();
			for (int i = 0; i < classes.length; i++) {
				// Only the categories that the service supports and that the request also sets are
				// printed.
				if (pras.containsKey(classes[i])) {
					System.out.println("\t" + pras.get(classes[i]) + " (" + classes[i].getName() + ")"); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Returns a PageFormat to use for printing taking into account the
	 * print request attributes and how a printer service will encapsulate them.
	 * @param pras PrintRequestAttributes to use for the print job.
	 * @param job The PrinterJob that will be printed with the returned PageFormat.
	 * @return the page format, validated by the job when possible
	 */
	public static PageFormat createPageFormat(PrintRequestAttributeSet pras, PrinterJob job) {
		PrintService ps = job.getPrintService();
		// Start from the job's default page, so that any attribute which is absent or unsupported
		// keeps the printer's default value.
		PageFormat pageFormat = job.defaultPage();
		Paper paper = pageFormat.getPaper();
		
		// Take the first media printable area the printer supports for these attributes, if any
		MediaPrintableArea mediaPrintArea = null;
		if (ps.isAttributeCategorySupported(MediaPrintableArea.class)) {
			// Passing pras asks the service for the printable areas that fit the requested
			// attributes, such as the chosen media.
			Object values = ps.getSupportedAttributeValues(MediaPrintableArea.class, null, pras);
			// The instanceof test also rejects null and single values, so mediaPrintArea stays
			// null unless a non-empty array comes back.
			if ((values instanceof MediaPrintableArea[]) && (((MediaPrintableArea[])values).length > 0)) {
				mediaPrintArea = ((MediaPrintableArea[])values)[0];
			}
		}
		
		//Handle Media Name
		Attribute mediaAtt = pras.get(Media.class);
		// A media size is applied only when it is a MediaSizeName and the service accepts it
		// together with the other requested attributes.
		if ((mediaAtt instanceof MediaSizeName) && (ps.isAttributeValueSupported(mediaAtt, null, pras))) {
			MediaSize ms = MediaSize.getMediaSizeForName((MediaSizeName)mediaAtt);
			if (ms != null) {
				// Paper is measured in points at 72 per inch. For example, Letter at 8.5 x 11 in
				// becomes 612 x 792 points.
				paper.setSize(ms.getX(MediaSize.INCH) * 72, ms.getY(MediaSize.INCH) * 72);
			}
		}
		
		//handle paper print area
		if ((mediaPrintArea != null) && (ps.isAttributeValueSupported(mediaPrintArea, null, pras))) {
			// The array holds x, y, width and height in inches, and each value is scaled to
			// points. For example, a 0.25 in margin becomes 18 points.
			float[] they = mediaPrintArea.getPrintableArea(MediaPrintableArea.INCH);
			for (int i = 0; i < they.length; i++) {
				they[i] *= 72;
			}
			paper.setImageableArea(they[0], they[1], they[2], they[3]);
		}
		
		//handle orientation request
		Attribute ornt = pras.get(OrientationRequested.class);
		if ((ornt != null) && (ps.isAttributeValueSupported(ornt, null, pras))){
			// Any other supported orientation value, including REVERSE_PORTRAIT, falls through to
			// PORTRAIT.
			if (ornt.equals(OrientationRequested.LANDSCAPE)) {
				pageFormat.setOrientation(PageFormat.LANDSCAPE);
			} else if (ornt.equals(OrientationRequested.REVERSE_LANDSCAPE)) {
				pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
			} else {
				pageFormat.setOrientation(PageFormat.PORTRAIT);
			}
		}
		
		// The paper must be set back on the page format after it is changed, because setting the
		// size and imageable area on it does not alter the format by itself.
		pageFormat.setPaper(paper);
		try {
			// The printer may adjust the page to what it can actually do. If validation fails, the
			// unvalidated format is returned instead.
			pageFormat = job.validatePage(pageFormat);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return pageFormat;
	}
}
