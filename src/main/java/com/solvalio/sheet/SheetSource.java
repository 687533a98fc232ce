/*
 * Exposes a list of paragraph nodes as rows plus an alignment settings object.
 */
package com.solvalio.sheet;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.text.Alignment;

import java.util.List;

public interface SheetSource {

 List<? extends ParagraphNode> getRows();
 Alignment getSettings();

}
