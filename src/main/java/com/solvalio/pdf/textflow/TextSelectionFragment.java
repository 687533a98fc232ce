/*
 * Text selection that can also write itself as RTF and list its blocks as runs.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.pdf.TextSelection;

import java.util.List;

public interface TextSelectionFragment extends TextSelection{
	void writeRtf(RtfWriter writer);
	List<Block> getRuns();
}
