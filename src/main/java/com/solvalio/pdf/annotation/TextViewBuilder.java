/*
 * Writes the text of a range into a form content stream for a text field appearance. drawTextRuns
 * walks the font runs of a view, cuts the range's text into one piece per run, and writes each
 * piece between BT and ET with its font resource and size, advancing xPos by the piece width. In
 * comb fields each character goes into its own cell via computeCharOffset, text needing
 * bidirectional layout is filled as glyph outlines, and the rest is shown through writeShowText.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.FontEntry;
import com.solvalio.pdf.font3.FontSource;
import com.solvalio.pdf.font3.MultiFontMetrics;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.font3.TextRunView;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.Bidi;
import java.util.Iterator;

import javax.swing.text.SimpleAttributeSet;

public class TextViewBuilder extends AbstractTextRenderer {

    public TextViewBuilder(SimpleAttributeSet attribs) {

        super(attribs);
    }

    @Override
    void drawTextRuns(String jFormattedText, Color currentColor, FormXObjectWriter out, TextRunView multiAttrStringView, TextRange textRange, float xPos,
            float yPos) {

        MultiFontMetrics mfu = multiAttrStringView.getViewInfo();
        float currentFontSize = multiAttrStringView.getSize2D();
        ContentStreamWriter cwStream = out.getContentStream();

        float[] currentColorComponents = currentColor.getColorComponents(null);

        // Sets the fill color once for every piece written below.
        cwStream.writeFloatsOperator("rg", currentColorComponents);

        int startIndex = textRange.getStartOffset();
        int endIndex = textRange.getEndOffset();
        // p is the next character to write and index the start of the current run; both count in
        // the range's document offsets, and substrings subtract startIndex.
        int index = startIndex;
        int p = startIndex;
        int end = startIndex + jFormattedText.length();

        Iterator<FontEntry> iter = multiAttrStringView.getRuns().iterator();
        while (iter.hasNext() && p < endIndex) {
            FontEntry l = iter.next();

            int b = index;
            // Each run spans as many characters as its getName() holds; only the run containing p
            // is written, clipped to the end of the given text.
            int e = index + l.getName().length();

            if (p >= b && p < e) {
                int E = Math.min(e, end);

                String s1 = jFormattedText.substring(p - startIndex, E - startIndex);

                try {
                    // Remove new line characters
                    String s = s1.replace("\n", "");

                    if (!s.isEmpty()) {
                        FontSource ds = l.getDescriptor();
                        // Pieces whose font resource cannot be found are skipped.
                        PdfFontResource cff = ((XfaFontDocument) textRange.getDocument()).getFontResource(ds, out.getFontResources());
                        if (cff == null)
                            continue;

                        out.writeFontResource(cff);

                        cwStream.writeRaw("BT\n");

                        String name = "";
                        float lineWidth = -1;
                        boolean setFont = false;
                        // The Tf name comes from the resource registered for the font, and the
                        // first name found also becomes fontName; a font size of 0 or less leaves
                        // the size at -1.
                        if (out.getResourceName(cff.getResourceKey()) != null && out.getResourceName(cff.getResourceKey()).length() > 0) {
                            name = out.getResourceName(cff.getResourceKey());
                            if (fontName == null)
                                fontName = name;
                            setFont = true;
                        }
                        if (currentFontSize > 0) {
                            lineWidth = currentFontSize;
                            setFont = true;
                        }

                        if (setFont) {
                            cwStream.writeRaw(new StringBuilder().append("/").append(name).append(" ").append(lineWidth).append(" ").append("Tf").append("\n").toString());

                        }

                        TextFieldWidget xfaWidget = (TextFieldWidget) ((XfaFontDocument) textRange.getDocument()).getXfaContext();

                        // The first character moves by the computed offset and yPos, and each
                        // later one moves by one comb width.
                        if (xfaWidget.isCombField()) {
                            char[] charList = s.toCharArray();

                            double offset = computeCharOffset(xfaWidget, mfu, charList);

                            for (int i = 0; i < charList.length; i++) {
                                cwStream.moveText(i == 0 ? offset : (xfaWidget.getCombWidth()), i == 0 ? yPos : 0);
                                writeShowText(cwStream, Character.toString(charList[i]), ds, cff);
                            }

                        } else {
                            boolean requiresBidi = Bidi.requiresBidi(s.toCharArray(), 0, s.length());

                            // Bidirectional text is filled as outlines: the y scale of -1 flips
                            // the layout and the translation places it at (xPos, yPos).
                            if (requiresBidi) {
                                TextLayout textLayout = new TextLayout(s, multiAttrStringView, new FontRenderContext(null, true, true));
                                AffineTransform at = AffineTransform.getScaleInstance(1d, -1d);
                                at.translate(xPos, -yPos);
                                cwStream.fillShape(textLayout.getOutline(at));
                            } else {
                                cwStream.moveText(xPos, yPos);
                                writeShowText(cwStream, s, ds, cff);
                            }
                        }

                        cwStream.writeRaw("ET\n");

                        // xPos advances by the measured width of the written slice, including any
                        // newlines that were removed before writing.
                        xPos += mfu.getStringBounds(jFormattedText, p - startIndex, E - startIndex, null).getWidth();
                    }

                    p = E;
                } catch (PDFException e1) {
                    LicenseValidator.logThrowable(e1);
                }
            }

            index = e;
        }

    }

    /**
     * Alignment 1 starts half the spare combs in and alignment 2 starts after all of them, and
     * half the leftover space of the first comb is added to centre its glyph. With comb width 20,
     * max length 10, 4 characters and a glyph 8 wide, alignment 1 gives 20 * 3 + 6 = 66. charList
     * must be non-empty, which the caller ensures by skipping empty pieces.
     */
    private double computeCharOffset(TextFieldWidget xfaWidget, MultiFontMetrics mfu, char[] charList) {

        double offset = 0;
        // 1 centers the characters in the combs, 2 aligns them to the last comb
        if (xfaWidget.getHorizontalAlign() == 1)
            offset = (xfaWidget.getCombWidth() * ((xfaWidget.getMaxLength() - charList.length) / 2));
        else if (xfaWidget.getHorizontalAlign() == 2)
            offset = (xfaWidget.getCombWidth() * (xfaWidget.getMaxLength() - charList.length));

        return offset + ((xfaWidget.getCombWidth() - mfu.getStringBounds(Character.toString(charList[0]), null).getWidth()) / 2.0);

    }

    /**
     * Substitute fonts get two zero bytes per character, ZapfDingbats gets the string's
     * platform-default bytes, and other fonts encode through the resource; an empty result writes
     * an empty string.
     */
    private void writeShowText(ContentStreamWriter cwStream, String s, FontSource ds, PdfFontResource cff) throws PDFException {

        byte[] b = null;
        if (ds.isSubstitute()) {
            b = new byte[s.length() * 2];
            for (int i = 0; i < s.length() * 2; i++)
                b[i] = 0;
        } else {
            // ZapfDingbats text is written as raw bytes rather than encoded through the font.
            if (cff.getBaseFontName() != null && cff.getBaseFontName().toLowerCase().trim().equals("zapfdingbats")) {
                b = s.getBytes();
            } else {
                b = cff.encodeText(s, false);
            }
        }

        if (b != null && b.length != 0) {
            cwStream.writeString(PdfString.fromBytes(b, true, false));
            cwStream.writeRaw(" Tj\n");
        } else
            cwStream.writeRaw("() Tj\n");

    }

}
