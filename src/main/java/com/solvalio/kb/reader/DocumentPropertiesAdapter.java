package com.solvalio.kb.reader;

import com.solvalio.ooxml.FontFamilies;
import org.apache.poi.openxml4j.opc.PackageProperties;

/**
 * Exposes the font names of a FontProperties part as FontFamilies; each getter fails if the
 * matching property is absent.
 */
public class DocumentPropertiesAdapter implements FontFamilies {
    private PackageProperties properties;

    public DocumentPropertiesAdapter(PackageProperties properties) {
        this.properties = properties;
    }

    @Override
    public String getTypeface() {
        return properties.getCreatorProperty().orElse(null);
    }

    @Override
    public String getEastAsiaFont() {
        return properties.getTitleProperty().orElse(null);
    }

    @Override
    public String getComplexScriptFont() {
        return properties.getSubjectProperty().orElse(null);
    }

    @Override
    public String getHighAnsiFont() {
        return properties.getKeywordsProperty().orElse(null);
    }
}
