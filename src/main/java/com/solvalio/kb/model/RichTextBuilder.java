/*
 * Turns a cell's text element into a paragraph of text sections for rendering. When the element
 * has a plain string, render splits it on line breaks. Otherwise it joins the element's items into
 * one attributed string and applies the cell style's attributes over all of it. It then applies
 * each item's font attributes over that item's own characters and cuts the result into sections at
 * each line break. Every section shares the ParagraphMark built from the cell style.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextSection;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.ColorEntry;
import com.solvalio.ooxml.ColorSchemeEntry;
import com.solvalio.ooxml.ElementGroup;
import com.solvalio.sheet.CellRenderer;
import com.solvalio.sheet.CellStyleProvider;
import com.solvalio.sheet.StyleProvider;
import com.solvalio.sheet.Workbook;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichTextBuilder implements CellRenderer {
    private ElementGroup text;
    private StyleProvider styles;

    public RichTextBuilder(ElementGroup text, StyleProvider styles) {
        this.text = text;
        this.styles = styles;
    }

    @Override
    public ParagraphStyle render(CellStyleProvider cellStyle, Workbook book) throws OfficeException {
        ParagraphMark paragraph = new ParagraphMark(cellStyle);
        String line = text.getName();
        if (line != null) {
            paragraph.addChildren(splitLines(line, paragraph, cellStyle));
        }
        else {
            List<ColorEntry> items = text.getItems();
            if (items != null) {
                paragraph.addChildren(buildRuns(items, paragraph, cellStyle, book));
            }
        }
        return paragraph;
    }

    private List<TextSection> buildRuns(List<ColorEntry> items, ParagraphMark style, CellStyleProvider cell, Workbook book) throws OfficeException {
        List<TextSection> runs = new ArrayList<>();

        StringBuilder message = new StringBuilder();
        for (ColorEntry item : items) {
            message.append(item.getName());
        }
        String runText = message.toString();

        // AttributedString.addAttributes rejects an empty range, so empty text returns no sections
        // before any attributes are added.
        if (runText.length() == 0) {
            return runs;
        }

        AttributedString text = new AttributedString(runText);

        text.addAttributes(cell.getAttributes(), 0, runText.length());

        // index tracks where each item's characters start in the joined text: items "ab" and "c"
        // get ranges 0 to 2 and 2 to 3.
        int index = 0;

        for (ColorEntry item : items) {
            text.addAttributes(fontAttributes(item.getColorRef(), styles, book), index, index + item.getName().length());
            index = index + item.getName().length();
        }

        index = 0;

        // each line becomes its own section; every line break adds an empty one
        while (index < runText.length()) {
            int crIndex = runText.indexOf('\n', index);
            if (crIndex == -1) {
                crIndex = runText.length();
            }

            if (crIndex > index) {
                AttributedString paragraphText = new AttributedString(text.getIterator(null, index, crIndex));
                runs.add(new RichText(paragraphText, style));
            }
            else {
                runs.add(new RichText(style));
                crIndex++;
            }

            index = crIndex;
        }

        return runs;
    }

    private List<TextSection> splitLines(String value, ParagraphMark paragraph, CellStyleProvider style) {
        List<TextSection> runs = new ArrayList<>();
        // String.split drops trailing empty strings, so unlike buildRuns a final line break adds
        // no section. An empty string still gives one empty section.
        for (String s : value.split("\n")) {
            runs.add(new RichText(s, paragraph, style));
        }
        return runs;
    }

    private static Map<? extends AttributedCharacterIterator.Attribute, ?> fontAttributes(ColorSchemeEntry colorEntry, StyleProvider styles, Workbook book) throws OfficeException {
        return new TextRunAttributes(colorEntry, styles, book).getAttributes();
    }
}
