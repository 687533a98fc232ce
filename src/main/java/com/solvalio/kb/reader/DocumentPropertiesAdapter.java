package com.solvalio.kb.reader;

import com.solvalio.ooxml.FontFamilies;
import com.solvalio.xml.schema.openxml.common.parts.props.FontProperties;

/**
 * Exposes the font names of a FontProperties part as FontFamilies; each getter fails if the
 * matching property is absent.
 */
public class DocumentPropertiesAdapter implements FontFamilies {
    private FontProperties properties;

    public DocumentPropertiesAdapter(FontProperties properties) {
        this.properties = properties;
    }

    @Override
    public String getTypeface() {
        return (String)properties.getTypeface().getValue();
    }

    @Override
    public String getEastAsiaFont() {
        return (String)properties.getEastAsiaFont().getValue();
    }

    @Override
    public String getComplexScriptFont() {
        return (String)properties.getComplexScriptFont().getValue();
    }

    @Override
    public String getHighAnsiFont() {
        return (String)properties.getHighAnsiFont().getValue();
    }
}
