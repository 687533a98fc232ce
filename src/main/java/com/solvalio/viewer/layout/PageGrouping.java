/*
 * Maps a page index to the first and last index of its group.
 */
package com.solvalio.viewer.layout;

import com.solvalio.viewer.PdfViewerPanel;

public interface PageGrouping {
	int pairStartIndex(int numb);

	int pairEndIndex(PdfViewerPanel container, int pairStart);
}
