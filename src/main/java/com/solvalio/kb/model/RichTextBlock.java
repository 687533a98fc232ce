/*
 * Wraps a list of paragraphs and an alignment as a sheet source, returning the paragraphs as rows
 * and the alignment as its settings.
 */
package com.solvalio.kb.model;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.text.Alignment;
import com.solvalio.sheet.SheetSource;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichTextBlock implements SheetSource {
    /**
     * Filled once in the constructor with the given paragraphs. getRows hands out this same list,
     * so changes a caller makes to it show up here.
     */
    private List<ParagraphNode> runs = new ArrayList<>();
    private Alignment alignment;

    public RichTextBlock(List<RichTextParagraph> paragraphs, Alignment alignment, Map<? extends AttributedCharacterIterator.Attribute, ?> attributes) {
        runs.addAll(paragraphs);
        this.alignment = alignment;
    }

    @Override
    public List<? extends ParagraphNode> getRows() {
        return runs;
    }

    @Override
    public Alignment getSettings() {
        return alignment;
    }
}
