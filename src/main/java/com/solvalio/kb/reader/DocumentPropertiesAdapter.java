package com.solvalio.kb.reader;

import com.solvalio.ooxml.FontFamilies;
import org.apache.poi.openxml4j.opc.PackageProperties;

/**
 * Exposes the package core properties as FontFamilies: creator as author, title, subject and
 * keywords; a property that is absent gives null.
 */
public class DocumentPropertiesAdapter implements FontFamilies {
    private PackageProperties properties;

    public DocumentPropertiesAdapter(PackageProperties properties) {
        this.properties = properties;
    }

    @Override
    public String getAuthor() {
        return properties.getCreatorProperty().orElse(null);
    }

    @Override
    public String getTitle() {
        return properties.getTitleProperty().orElse(null);
    }

    @Override
    public String getSubject() {
        return properties.getSubjectProperty().orElse(null);
    }

    @Override
    public String getKeywords() {
        return properties.getKeywordsProperty().orElse(null);
    }
}
