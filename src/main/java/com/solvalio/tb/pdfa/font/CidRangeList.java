package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class converts an array of CIDs and glyph names to individual CID to
 * glyph name entries. The first item of the array is the starting CID; a
 * number sets the current CID, and each name or string takes the current CID,
 * which is then incremented by one.
 * 
 */
public class CidRangeList {
	public static class CidRange {
		private int start;
		private String name;

		private CidRange(int start, String name) {
			this.start = start;
			this.name = name;
		}

		public int getStart() {
			return start;
		}

		public String getName() {
			return name;
		}
	}

	private List<CidRange> ranges = new ArrayList<CidRangeList.CidRange>();

	public CidRangeList(PdfArray array) throws PDFException {
		if (array.size() == 0)
			return;

		// The first item must be a number; it sets the CID of the first name.
		int currentCid = StringUtil.toInt(array.get(0));
		for (int i = 1; i < array.size(); i++) {
			PdfObject obj = array.get(i);
			// A number restarts numbering without adding an entry: [10 /a 20 /b /c] gives a=10,
			// b=20, c=21.
			if (obj instanceof PdfNumber2) {
				currentCid = StringUtil.toInt(obj);
				continue;
			}

			String name = null;
			if (obj instanceof PdfName) {
				name = ((PdfName) obj).getName();
			} else if (obj instanceof PdfString) {
				name = obj.getStringValue();
			}

			// Items that are neither numbers, names nor strings are skipped and do not advance the
			// CID.
			if (name != null) {
				ranges.add(new CidRange(currentCid, name));
				currentCid++;
			}
		}
	}

	public Iterator<CidRange> iterator() {
		return ranges.iterator();
	}
}
