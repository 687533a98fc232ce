/*
 * Exposes settings-part values through the Visibility interface, reading the CTSettings captured
 * at construction. Each getter falls back to false, 0 or null when the settings or the element is
 * missing. The mapping is even-and-odd headers for isVisible and hidden page boundaries for
 * isEmpty, while isLocked and getLevel read the default tab stop. getIndex scans compat settings
 * for compatibilityMode.
 */
package com.solvalio.bb.docx;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.poi.util.Units;

import com.solvalio.font2.Alignment;
import com.solvalio.layout.Visibility;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSettings;
import org.apache.poi.xwpf.usermodel.XWPFSettings;
import com.solvalio.util.LicenseValidator;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Node;

/**
 * Reads document settings from the settings part.
 */
public class SettingsAdapter implements Visibility {

	private CTSettings settings;

	public SettingsAdapter(XWPFSettings settings) {
		this.settings = settings.getCTSettings();
	}

	@Override
	public boolean isVisible() {
		if (settings != null && settings.isSetEvenAndOddHeaders()) {
			return Alignment.isOn(settings.getEvenAndOddHeaders());
		}
		return false;
	}

	@Override
	public boolean isEmpty() {
		if (settings != null && settings.isSetDoNotDisplayPageBoundaries()) {
			return Alignment.isOn(settings.getDoNotDisplayPageBoundaries());
		}
		return false;
	}

	@Override
	public boolean isLocked() {
		// True whenever a default tab stop is present, whatever its value.
		if (settings != null && settings.isSetDefaultTabStop()) {
			return true;
		}
		return false;
	}

	@Override
	public int getLevel() {
		if (settings != null && settings.isSetDefaultTabStop()) {
			// parseLength yields EMUs and dividing by EMU_PER_DXA gives twentieths of a point,
			// with the cast truncating any fraction; "0.5in" parses to 457200 EMUs and returns
			// 720.
			return (int) (POIXMLUnits.parseLength(settings.getDefaultTabStop().xgetVal()) / Units.EMU_PER_DXA);
		}
		return 0;
	}

	public CTSettings getCTSettings() {
		return settings;
	}

	@Override
	public Integer getIndex() {
		if (settings != null) {
			// The namespace is taken from CTSettings' own schema type, and only the first compat
			// element is searched, returning the first compatSetting whose name attribute is
			// compatibilityMode.
			String compatNS = CTSettings.type.getName().getNamespaceURI();

			XmlObject[] compatArr = settings.selectChildren(compatNS, "compat");
			if (compatArr != null && compatArr.length > 0) {
				XmlObject[] settingList = compatArr[0].selectChildren(compatNS, "compatSetting");
				if (settingList != null) {
					for (XmlObject setting : settingList) {
						XmlObject name = setting.selectAttribute(compatNS, "name");
						if (name != null) {
							Node dom = name.getDomNode();
							if (dom != null && "compatibilityMode".equals(dom.getNodeValue())) {
								return parseCompatibilityValue(setting, compatNS);
							}
						}
					}
				}
			}
		}
		return null;
	}

	private Integer parseCompatibilityValue(XmlObject setting, String compatNS) {
		XmlObject val = setting.selectAttribute(compatNS, "val");
		if (val != null) {
			Node dom = val.getDomNode();
			if (dom != null) {
				String idx = dom.getNodeValue();
				if (idx != null) {
					try {
						return Integer.valueOf(idx);
					} catch (NumberFormatException e) {
						LicenseValidator.devPrint("unexpected value: " + idx);
					}
				}
			}
		}
		// Reached when val is absent or not an integer; the same integer parse is applied to the
		// setting node's own DOM value.
		Node dom = setting.getDomNode();
		if (dom != null) {
			String idx = dom.getNodeValue();
			if (idx != null) {
				try {
					return Integer.valueOf(idx);
				} catch (NumberFormatException e) {
					LicenseValidator.devPrint("unexpected value: " + idx);
				}
			}
		}
		return null;
	}
}
