package com.solvalio.pdf.resources;

/**
 * A resource of a document (a font or an image XObject) found through the resource
 * dictionaries of its pages, forms and annotations.
 */
public interface PdfResource {
}
