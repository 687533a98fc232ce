package com.solvalio.google.b.b.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b_2;
import com.solvalio.google.b.b.c.c_2;
import com.solvalio.google.b.b.c.d_2;
import com.solvalio.google.b.b.c.b.b.f_2;
import com.solvalio.google.b.b.c.b.b.g_2;
import com.solvalio.google.b.b.c.b.b.h_2;
import com.solvalio.google.b.b.c.b.b.i_2;
import com.solvalio.google.b.b.c.b.b.q_2;
import com.solvalio.google.b.b.c.b.b.t;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds a new font from a font: keeps the chosen cmap, keeps the chosen glyphs (with glyph 0 and
 * the components of composite glyphs) and drops the tables named for removal. Subclasses decide
 * whether kept glyphs are renumbered and whether hinting instructions are stripped.
 */
public abstract class s {
	/** Tables indexed by glyph id that are not rebuilt when glyphs are renumbered. */
	private static final String[] GLYPH_INDEXED = { "hdmx", "LTSH", "kern", "GDEF", "GPOS", "GSUB", "JSTF", "EBDT", "EBLC", "EBSC", "vhea", "vmtx", "VORG", "morx", "mort" };

	protected final d_2 font;
	protected final c_2 factory;
	private List<h_2._f> cmapIds;
	private List<Integer> glyphIds;
	private Set<Integer> removeTables = new HashSet<Integer>();

	protected s(d_2 font, c_2 factory) {
		this.font = font;
		this.factory = factory;
	}

	/** Keeps the first count cmaps of ids that the font has (in the order given). */
	public void b(List<h_2._f> ids, int count) {
		cmapIds = new ArrayList<h_2._f>(ids.subList(0, Math.min(count, ids.size())));
	}

	/** The glyphs to keep. */
	public void b(List<Integer> glyphs) {
		glyphIds = new ArrayList<Integer>(glyphs);
	}

	/** The tags of the tables to drop. */
	public void b(Set<Integer> tags) {
		removeTables = new HashSet<Integer>(tags);
	}

	/** Whether kept glyphs get new ids 0..n-1 in ascending order of their old ids. */
	protected abstract boolean renumber();

	/** Whether hinting instructions are removed from the glyphs. */
	protected boolean stripHints() {
		return false;
	}

	/** Builds the tables of the new font. */
	public d_2._g e() throws IOException {
		d_2._g builder = new d_2._g(font.sfntVersion());
		for (com.solvalio.google.b.b.c.b.d_2 table : font.tables()) {
			if (!removeTables.contains(table.tag())) {
				builder.put(table);
			}
		}

		com.solvalio.google.b.b.c.b.c.f_2 loca = (com.solvalio.google.b.b.c.b.c.f_2) font.b(b_2.f);
		com.solvalio.google.b.b.c.b.c.b_2 glyf = (com.solvalio.google.b.b.c.b.c.b_2) font.b(b_2.l);
		boolean outlines = loca != null && glyf != null;

		Set<Integer> keep = null;
		Map<Integer, Integer> newIds = null;
		if (outlines && glyphIds != null) {
			keep = closure(font, glyphIds);
			if (renumber()) {
				newIds = new HashMap<Integer, Integer>();
				int i = 0;
				for (Integer g : keep) {
					newIds.put(g, i++);
				}
			}
		}

		if (outlines && (keep != null || stripHints())) {
			rebuildGlyphs(builder, loca, glyf, keep, newIds);
		}

		h_2 cmap = (h_2) font.b(b_2.k);
		if (cmap != null && cmapIds != null && !removeTables.contains(b_2.k) && cmap.ze() > 0) {
			f_2 chosen = null;
			for (h_2._f id : cmapIds) {
				chosen = cmap.b(id);
				if (chosen != null) {
					break;
				}
			}
			if (chosen == null) {
				chosen = cmap.s(0);
			}
			Map<Integer, Integer> mapping = new TreeMap<Integer, Integer>();
			for (Map.Entry<Integer, Integer> e : chosen.mapping().entrySet()) {
				int g = e.getValue();
				if (keep != null && !keep.contains(g)) {
					continue;
				}
				mapping.put(e.getKey(), newIds != null ? newIds.get(g) : g);
			}
			builder.put(h_2.b(b_2.k, chosen.pj(), mapping));
		}
		return builder;
	}

	private void rebuildGlyphs(d_2._g builder, com.solvalio.google.b.b.c.b.c.f_2 loca, com.solvalio.google.b.b.c.b.c.b_2 glyf, Set<Integer> keep, Map<Integer, Integer> newIds) {
		int numGlyphs = loca.glyphCount();
		List<Integer> order = new ArrayList<Integer>();
		if (newIds != null) {
			order.addAll(keep);
		} else {
			for (int g = 0; g < numGlyphs; g++) {
				order.add(g);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] offsets = new int[order.size() + 1];
		for (int i = 0; i < order.size(); i++) {
			int g = order.get(i);
			offsets[i] = out.size();
			if (keep != null && !keep.contains(g)) {
				continue;
			}
			com.solvalio.google.b.b.c.b.c.c_2 glyph = g < numGlyphs ? glyf.f(loca.k(g), loca.l(g)) : glyf.f(0, 0);
			if (stripHints()) {
				glyph = glyph.withoutInstructions();
			}
			if (newIds != null && glyph instanceof com.solvalio.google.b.b.c.b.c.d_2) {
				glyph = ((com.solvalio.google.b.b.c.b.c.d_2) glyph).remap(newIds);
			}
			byte[] b = glyph.data();
			out.write(b, 0, b.length);
			while (out.size() % 4 != 0) {
				out.write(0);
			}
		}
		offsets[order.size()] = out.size();
		builder.put(new com.solvalio.google.b.b.c.b.c.b_2(b_2.l, out.toByteArray()));
		builder.put(com.solvalio.google.b.b.c.b.c.f_2.b(b_2.f, offsets));
		i_2 head = (i_2) font.b(b_2.q);
		if (head != null) {
			builder.put(head.withIndexToLocFormat(1));
		}
		if (newIds == null) {
			return;
		}

		int n = order.size();
		t maxp = (t) font.b(b_2.i);
		if (maxp != null) {
			builder.put(maxp.withNumGlyphs(n));
		}
		q_2 hmtx = (q_2) font.b(b_2.vb);
		com.solvalio.google.b.b.c.b.b.r hhea = (com.solvalio.google.b.b.c.b.b.r) font.b(b_2.lb);
		if (hmtx != null && hhea != null) {
			byte[] m = new byte[4 * n];
			for (int i = 0; i < n; i++) {
				int g = order.get(i);
				com.solvalio.google.b.b.c.b.d_2.put16(m, 4 * i, hmtx.i(g));
				com.solvalio.google.b.b.c.b.d_2.put16(m, 4 * i + 2, hmtx.leftSideBearing(g));
			}
			builder.put(new q_2(b_2.vb, m));
			builder.put(hhea.withNumberOfHMetrics(n));
		}
		g_2 post = (g_2) builder.get(b_2.v);
		if (post != null) {
			builder.put(post.withoutGlyphNames());
		}
		for (String tag : GLYPH_INDEXED) {
			builder.remove(b_2.b(tag));
		}
	}

	/**
	 * The glyph ids with glyph 0 and, to any depth, the components of composite glyphs, in
	 * ascending order. Ids past the end of the font are left out.
	 */
	public static TreeSet<Integer> closure(d_2 font, Collection<Integer> glyphs) {
		TreeSet<Integer> result = new TreeSet<Integer>();
		com.solvalio.google.b.b.c.b.c.f_2 loca = (com.solvalio.google.b.b.c.b.c.f_2) font.b(b_2.f);
		com.solvalio.google.b.b.c.b.c.b_2 glyf = (com.solvalio.google.b.b.c.b.c.b_2) font.b(b_2.l);
		int numGlyphs = loca != null ? loca.glyphCount() : Integer.MAX_VALUE;
		Deque<Integer> todo = new ArrayDeque<Integer>();
		todo.add(0);
		todo.addAll(glyphs);
		while (!todo.isEmpty()) {
			int g = todo.remove();
			if (g < 0 || g >= numGlyphs || !result.add(g)) {
				continue;
			}
			if (loca != null && glyf != null) {
				com.solvalio.google.b.b.c.b.c.c_2 glyph = glyf.f(loca.k(g), loca.l(g));
				if (glyph instanceof com.solvalio.google.b.b.c.b.c.d_2) {
					com.solvalio.google.b.b.c.b.c.d_2 comp = (com.solvalio.google.b.b.c.b.c.d_2) glyph;
					for (int i = 0; i < comp.wf(); i++) {
						todo.add(comp.kb(i));
					}
				}
			}
		}
		return result;
	}

	static List<Integer> sorted(Collection<Integer> c) {
		List<Integer> l = new ArrayList<Integer>(c);
		Collections.sort(l);
		return l;
	}
}
