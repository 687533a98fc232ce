package com.solvalio.google.b.b.c;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

/**
 * Table tags as ints (four ASCII bytes, big-endian).
 */
public final class b_2 {
	/** cmap */
	public static final int k = b("cmap");
	/** head */
	public static final int q = b("head");
	/** hhea */
	public static final int lb = b("hhea");
	/** hmtx */
	public static final int vb = b("hmtx");
	/** maxp */
	public static final int i = b("maxp");
	/** name */
	public static final int o = b("name");
	/** OS/2 */
	public static final int p = b("OS/2");
	/** post */
	public static final int v = b("post");
	/** glyf */
	public static final int l = b("glyf");
	/** loca */
	public static final int f = b("loca");
	/** CFF */
	public static final int s = b("CFF ");
	/** cvt */
	public static final int e = b("cvt ");
	/** fpgm */
	public static final int ib = b("fpgm");
	/** prep */
	public static final int sb = b("prep");
	/** hdmx */
	public static final int n = b("hdmx");
	/** VDMX */
	public static final int w = b("VDMX");
	/** LTSH */
	public static final int hb = b("LTSH");
	/** DSIG */
	public static final int nb = b("DSIG");
	/** GDEF */
	public static final int x = b("GDEF");
	/** GPOS */
	public static final int c = b("GPOS");
	/** GSUB */
	public static final int m = b("GSUB");
	/** JSTF */
	public static final int d = b("JSTF");
	/** BASE */
	public static final int gb = b("BASE");
	/** kern */
	public static final int fb = b("kern");
	/** EBDT */
	public static final int j = b("EBDT");
	/** EBLC */
	public static final int ub = b("EBLC");
	/** EBSC */
	public static final int tb = b("EBSC");

	private b_2() {
	}

	/** The tag of four bytes, e.g. {'m','o','r','t'}. */
	public static int b(byte[] tag) {
		return ((tag[0] & 0xff) << 24) | ((tag[1] & 0xff) << 16) | ((tag[2] & 0xff) << 8) | (tag[3] & 0xff);
	}

	public static int b(String tag) {
		return b(tag.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	public static String c(int tag) {
		return new String(new char[] { (char) ((tag >> 24) & 0xff), (char) ((tag >> 16) & 0xff), (char) ((tag >> 8) & 0xff), (char) (tag & 0xff) });
	}
}
