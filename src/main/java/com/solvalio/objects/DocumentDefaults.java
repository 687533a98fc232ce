package com.solvalio.objects;

/**
 * The document a WriteContext writes objects for (WriteContext.getDocument). No object of this
 * writer reads anything from it, so it carries no settings.
 */
public class DocumentDefaults {
}
