package com.solvalio.pdf.io;

/**
 * Embedded file content kept in memory or read from a stream or a file; see InputSource2 for
 * the encoded and decoded forms.
 */
public abstract class ContentSource extends InputSource2 {
}
