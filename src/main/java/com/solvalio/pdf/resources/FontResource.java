package com.solvalio.pdf.resources;

/** A font resource of a document. */
public interface FontResource extends FontInfo, PdfResource {
}
