/*
 * Builds a ten-table TrueType font in memory and runs QSfntly on it: loading, reading names and
 * metrics, subsetting by glyph id and by character, rewriting with one cmap, and rejecting empty
 * input. buildFont fills each table with DataOutputStream in big-endian order, and sfnt() joins
 * them behind a table directory. The expected widths, ids and box in the tests come from these
 * table values, so changing one table means rechecking the assertions.
 */
package com.solvalio.sfntly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Runs the font steps of embedding (load, read metrics, subset, write) on a small TrueType font
 * built here: glyph 0 .notdef, 1 triangle ('A'), 2 square ('B'), 3 a composite of glyph 1 ('C').
 */
class QSfntlyTest {

    @Test
    void readsNamesAndMetrics() throws Exception {
        Object font = QSfntly.loadFont(new ByteArrayInputStream(buildFont()), 0, false);
        assertEquals("Tiny", QSfntly.getFamilyName(font, false));
        assertEquals(4, QSfntly.getNumGlyphs(font).intValue());
        assertEquals(2048, QSfntly.getUnitsPerEm(font).intValue());
        // head box -1024..2048 x -512..1024 scaled to 1000 per em
        assertEquals(new Rectangle(-500, -250, 1500, 750), QSfntly.getFontBBox(font));
        // hmtx advances 1024, 2048, 3072 and 2048 at 2048 units per em become width * 1000 / 2048:
        // 500, 1000, 1500 and 1000.
        assertEquals(Arrays.asList(500, 1000, 1500, 1000), QSfntly.getHWidths(font, 2048, 4));
        assertEquals(700, QSfntly.getFontWeight(font).intValue());
        // The format 4 segment maps 'C' (67) with delta 1 - 'A' to 67 + 1 - 65 = 3.
        assertEquals(Integer.valueOf(3), QSfntly.getUnicodeCMapTable(font).get('C'));
    }

    @Test
    void subsetByGlyphIdsAddsNotdefAndCompositeComponentsAndRenumbers() throws Exception {
        Object font = QSfntly.loadFont(new ByteArrayInputStream(buildFont()), 0, false);
        // The set must be mutable, because the subset call adds the required glyphs to it in
        // place, as the next assertion shows.
        Set<Integer> gids = new HashSet<Integer>(Arrays.asList(3));
        Object subset = QSfntly.subsetFontAndAddRequiredGIDs(font, Boolean.FALSE, gids);
        // Glyph 0 is added, and glyph 1 comes in as the component of composite glyph 3.
        assertEquals(new TreeSet<Integer>(Arrays.asList(0, 1, 3)), new TreeSet<Integer>(gids));

        // Saving and reloading checks the written bytes, not only the subset in memory.
        Object reread = QSfntly.loadFont(new ByteArrayInputStream(QSfntly.saveFontToStream(subset)), 0, false);
        assertEquals(3, QSfntly.getNumGlyphs(reread).intValue());
        // old glyphs 0, 1, 3 become 0, 1, 2 with their widths
        assertEquals(Arrays.asList(500, 1000, 1000), QSfntly.getHWidths(reread, 2048, 3));
        Map<Character, Integer> cmap = QSfntly.getUnicodeCMapTable(reread);
        assertEquals(Integer.valueOf(1), cmap.get('A'));
        assertEquals(Integer.valueOf(2), cmap.get('C'));
        // 'B' drops out because glyph 2 was not kept.
        assertEquals(null, cmap.get('B'));
    }

    @Test
    void subsetByCharactersDropsTheNameTable() throws Exception {
        Object font = QSfntly.loadFont(new ByteArrayInputStream(buildFont()), 0, false);
        Object subset = QSfntly.subsetFont(font, Boolean.TRUE, new HashSet<Character>(Arrays.asList('B')));
        // 'B' needs glyph 2, and glyph 0 is kept as well, so two glyphs remain.
        assertEquals(2, QSfntly.getNumGlyphs(subset).intValue());
        assertEquals(null, QSfntly.getFamilyName(subset, true));
        assertThrows(Exception.class, () -> QSfntly.getFamilyName(subset, false));
    }

    @Test
    void rewriteWithSingleCmapKeepsGlyphIds() throws Exception {
        // Platform 3, encoding 1 is the font's only cmap subtable, and the glyph ids are left
        // unchanged.
        byte[] out = QSfntly.rewriteFontWithSingleCmap(new ByteArrayInputStream(buildFont()), 3, 1);
        Object font = QSfntly.loadFont(new ByteArrayInputStream(out), 0, false);
        assertEquals(4, QSfntly.getNumGlyphs(font).intValue());
        assertEquals(Integer.valueOf(2), QSfntly.getUnicodeCMapTable(font).get('B'));
    }

    @Test
    void uprightCaretGivesItalicAngleZero() throws Exception {
        // hhea caret rise 1, run 0
        Object font = QSfntly.loadFont(new ByteArrayInputStream(buildFont()), 0, false);
        assertEquals(0.0, QSfntly.getItalicAngle(font).doubleValue(), 1e-9);
    }

    @Test
    void emptyInputIsAFontException() {
        assertThrows(FontException.class, () -> QSfntly.rewriteFontWithSingleCmap(new ByteArrayInputStream(new byte[0]), 3, 1));
    }

    // ---- a minimal TrueType font ----

    private static byte[] buildFont() throws IOException {
        Map<String, byte[]> t = new LinkedHashMap<String, byte[]>();
        byte[] g1 = simpleGlyph(new int[][] { { 0, 0 }, { 1000, 0 }, { 500, 1000 } });
        byte[] g2 = simpleGlyph(new int[][] { { 0, 0 }, { 1000, 0 }, { 1000, 1000 }, { 0, 1000 } });
        byte[] g3 = compositeGlyph(1);
        // Glyph 0 has no bytes, so .notdef has no outline and its first two loca entries are
        // equal.
        byte[][] glyphs = { new byte[0], g1, g2, g3 };
        ByteArrayOutputStream glyf = new ByteArrayOutputStream();
        ByteArrayOutputStream locaBytes = new ByteArrayOutputStream();
        DataOutputStream l = new DataOutputStream(locaBytes);
        for (byte[] g : glyphs) {
            l.writeInt(glyf.size());
            glyf.write(g);
            // Simple glyphs take 14 + 5n bytes for n points, so the triangle's 29 pad to 32, the
            // square's 34 to 36 and the composite's 18 to 20.
            while (glyf.size() % 4 != 0) {
                glyf.write(0);
            }
        }
        // The closing entry is the end of the last glyph, giving numGlyphs + 1 = 5 entries: 0, 0,
        // 32, 68, 88.
        l.writeInt(glyf.size());

        DataOutputStream d;
        ByteArrayOutputStream b;

        b = new ByteArrayOutputStream(); d = new DataOutputStream(b);
        d.writeInt(0x00010000); d.writeInt(0x00010000); d.writeInt(0); d.writeInt(0x5F0F3CF5);
        d.writeShort(0); d.writeShort(2048); d.writeLong(0); d.writeLong(0);
        d.writeShort(-1024); d.writeShort(-512); d.writeShort(2048); d.writeShort(1024);
        // The fourth short, indexToLocFormat 1, declares 32-bit loca offsets, matching the
        // writeInt calls above.
        d.writeShort(1); d.writeShort(8); d.writeShort(2); d.writeShort(1); d.writeShort(0);
        t.put("head", b.toByteArray());

        b = new ByteArrayOutputStream(); d = new DataOutputStream(b);
        // Ascender 1900, descender -500 and line gap 0; the caret rise 1 and run 0 come on the
        // next line.
        d.writeInt(0x00010000); d.writeShort(1900); d.writeShort(-500); d.writeShort(0); d.writeShort(1500);
        d.writeShort(0); d.writeShort(0); d.writeShort(1000); d.writeShort(1); d.writeShort(0); d.writeShort(0);
        for (int i = 0; i < 5; i++) d.writeShort(0);
        // numberOfHMetrics 4 gives every glyph its own advance, so hmtx holds four pairs.
        d.writeShort(4);
        t.put("hhea", b.toByteArray());

        b = new ByteArrayOutputStream(); d = new DataOutputStream(b);
        int[] widths = { 1024, 2048, 3072, 2048 };
        for (int w : widths) { d.writeShort(w); d.writeShort(0); }
        t.put("hmtx", b.toByteArray());

        b = new ByteArrayOutputStream(); d = new DataOutputStream(b);
        d.writeInt(0x00005000); d.writeShort(4);
        t.put("maxp", b.toByteArray());

        b = new ByteArrayOutputStream(); d = new DataOutputStream(b);
        // After version 0 and average width 500, the weight class 700 is what getFontWeight reads
        // back.
        d.writeShort(0); d.writeShort(500); d.writeShort(700); d.writeShort(5);
        for (int i = 0; i < 12; i++) d.writeShort(0);
        d.write(new byte[10]);
        for (int i = 0; i < 8; i++) d.writeShort(0);
        while (b.size() < 78) d.writeShort(0);
        t.put("OS/2", b.toByteArray());

        byte[] family = "Tiny".getBytes(StandardCharsets.UTF_16BE);
        b = new ByteArrayOutputStream(); d = new DataOutputStream(b);
        // Strings start at 6 + 12 = 18, after the 6-byte header and one 12-byte record.
        d.writeShort(0); d.writeShort(1); d.writeShort(6 + 12);
        d.writeShort(3); d.writeShort(1); d.writeShort(0x409); d.writeShort(1); d.writeShort(family.length); d.writeShort(0);
        d.write(family);
        t.put("name", b.toByteArray());

        // cmap format 4: 'A'..'C' -> 1..3, then the final 0xFFFF segment
        b = new ByteArrayOutputStream(); d = new DataOutputStream(b);
        d.writeShort(0); d.writeShort(1); d.writeShort(3); d.writeShort(1); d.writeInt(12);
        // The subtable is 32 bytes: a 14-byte header, four arrays of two segments and the 2-byte
        // pad; segCountX2 4 means two segments.
        d.writeShort(4); d.writeShort(32); d.writeShort(0); d.writeShort(4); d.writeShort(4); d.writeShort(1); d.writeShort(0);
        d.writeShort('C'); d.writeShort(0xFFFF); d.writeShort(0);
        d.writeShort('A'); d.writeShort(0xFFFF);
        // The final segment's delta 1 wraps 0xFFFF to glyph 0.
        d.writeShort(1 - 'A'); d.writeShort(1);
        d.writeShort(0); d.writeShort(0);
        t.put("cmap", b.toByteArray());

        t.put("loca", locaBytes.toByteArray());
        t.put("glyf", glyf.toByteArray());
        t.put("post", new byte[] { 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        return sfnt(t);
    }

    private static byte[] simpleGlyph(int[][] pts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(1); d.writeShort(0); d.writeShort(0); d.writeShort(1000); d.writeShort(1000);
        d.writeShort(pts.length - 1);
        d.writeShort(0);
        // Flag 1 marks each point on-curve with no short-vector bits, so each coordinate below is
        // a 16-bit delta.
        for (int i = 0; i < pts.length; i++) d.writeByte(1);
        int x = 0;
        // Coordinates are deltas from the previous point: the triangle's x values 0, 1000, 500
        // become 0, 1000, -500.
        for (int[] p : pts) { d.writeShort(p[0] - x); x = p[0]; }
        int y = 0;
        for (int[] p : pts) { d.writeShort(p[1] - y); y = p[1]; }
        return b.toByteArray();
    }

    private static byte[] compositeGlyph(int component) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(-1); d.writeShort(0); d.writeShort(0); d.writeShort(1000); d.writeShort(1000);
        // Word-sized arguments used as x/y offsets, and no more-components bit, so this is the
        // glyph's only component, placed at 0, 0.
        d.writeShort(0x0002 | 0x0001); d.writeShort(component); d.writeShort(0); d.writeShort(0);
        return b.toByteArray();
    }

    private static byte[] sfnt(Map<String, byte[]> tables) throws IOException {
        // Sorting puts "OS/2" before the lowercase tags, and the directory and the data are
        // written in this same order.
        List<String> tags = new java.util.ArrayList<String>(new TreeSet<String>(tables.keySet()));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(0x00010000); d.writeShort(tags.size()); d.writeShort(0); d.writeShort(0); d.writeShort(0);
        // Data starts after the 12-byte header and 16 bytes per record: 12 + 16 * 10 = 172.
        int offset = 12 + 16 * tags.size();
        for (String tag : tags) {
            byte[] data = tables.get(tag);
            d.write(tag.getBytes(StandardCharsets.ISO_8859_1)); d.writeInt(0); d.writeInt(offset); d.writeInt(data.length);
            // Each step adds the length rounded up to a multiple of 4, matching the zero padding
            // written after each table below.
            offset += (data.length + 3) & ~3;
        }
        for (String tag : tags) {
            byte[] data = tables.get(tag);
            d.write(data);
            for (int i = data.length; i % 4 != 0; i++) d.writeByte(0);
        }
        return b.toByteArray();
    }
}
