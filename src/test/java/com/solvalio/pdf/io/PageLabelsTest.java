/*
 * Builds a page label number tree by hand and checks PageLabels in both directions. getLabel turns
 * a zero-based page index into its label, and getIndex turns a label or a plain page number back
 * into an index, or -1 when neither matches.
 */
package com.solvalio.pdf.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;

class PageLabelsTest {

	/** Nums [0 <</S /r>> 2 <</S /D /P (A-) /St 5>> 4 <</S /A>>]: i, ii, A-5, A-6, A, B. */
	private static PageLabels labels() throws Exception {
		PdfDictionary roman = new PdfDictionary();
		roman.putEntry("S", new PdfName("r"));
		PdfDictionary prefixed = new PdfDictionary();
		prefixed.putEntry("S", new PdfName("D"));
		prefixed.putEntry("P", new PdfString("A-"));
		prefixed.putEntry("St", new PdfNumber(5));
		PdfDictionary letters = new PdfDictionary();
		letters.putEntry("S", new PdfName("A"));
		PdfArray nums = new PdfArray();
		nums.add(new PdfNumber(0));
		nums.add(roman);
		nums.add(new PdfNumber(2));
		nums.add(prefixed);
		nums.add(new PdfNumber(4));
		nums.add(letters);
		PdfDictionary tree = new PdfDictionary();
		tree.putEntry("Nums", nums);
		// The 6 is the page count, so the last range, starting at index 4, covers pages 4 and 5.
		return new PageLabels(tree, 6);
	}

	@Test
	void labelsFollowTheRanges() throws Exception {
		PageLabels pl = labels();
		assertEquals("i", pl.getLabel(0));
		assertEquals("ii", pl.getLabel(1));
		assertEquals("A-5", pl.getLabel(2));
		assertEquals("A-6", pl.getLabel(3));
		assertEquals("A", pl.getLabel(4));
		// Without St a range starts at 1 and each page adds one, so page 5, the second in the
		// letter range, is B.
		assertEquals("B", pl.getLabel(5));
	}

	@Test
	void indexOfLabelAndOfPlainNumber() throws Exception {
		PageLabels pl = labels();
		assertEquals(3, pl.getIndex("A-6"));
		assertEquals(1, pl.getIndex("ii"));
		// "2" is no label, so it is read as the page number 2
		assertEquals(1, pl.getIndex("2"));
		assertEquals(-1, pl.getIndex("zz"));
	}
}
