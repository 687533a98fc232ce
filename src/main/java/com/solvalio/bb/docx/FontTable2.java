/*
 * Parses the fonts part into a map keyed by font name as soon as the part is constructed, and
 * answers resolver lookups from that map. resolveResource fills a FontDescriptor from an entry's
 * alternate name, hexadecimal charset, family, pitch, panose, signature and TrueType flag.
 * resolveName, resolveType and resolvePath expose the alternate name, a family class adjusted by
 * pitch, and the raw charset text. listValues reuses resolveType and resolvePath to rank every
 * other known font by how closely it matches a given font.
 */
package com.solvalio.bb.docx;

import org.apache.poi.ooxml.util.POIXMLUnits;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFont;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFontFamily;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFontSig;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPanose;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPitch;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTCharset;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.FontsDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFontFamily;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPitch;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STUcharHexNumber;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.xmlbeans.XmlBeans;

import com.solvalio.font2.FontDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;

public class FontTable2 extends POIXMLDocumentPart implements ContentResolver {

	/**
	 * Keyed by the font's name; when names repeat in the XML, the later entry overwrites the
	 * earlier one.
	 */
	Map<String, CTFont> fontMap = new HashMap<String, CTFont>();

	public FontTable2(POIXMLDocumentPart parent, PackagePart part) throws IOException, OpenXML4JException {
		super(parent, part);
		onDocumentRead();
	}

	@Override
	protected void onDocumentRead() throws IOException {
		try {
			InputStream is = getPackagePart().getInputStream();
			FontsDocument doc = (FontsDocument) XmlBeans.getContextTypeLoader().parse(is, FontsDocument.type, null);
			for (CTFont font : doc.getFonts().getFontList()) {
				fontMap.put(font.getName(), font);
			}
		} catch (XmlException e) {
			// A parse failure surfaces as a POIXMLException without the XmlException as its cause.
			throw new POIXMLException();
		}
	}

	@Override
	public FontDescriptor resolveResource(String key) {
		// A descriptor is always returned; fonts missing from the table keep its defaults, apart
		// from the two symbol names handled at the end.
		FontDescriptor desc = new FontDescriptor(key);
		if (fontMap.containsKey(key)) {
			CTFont font = fontMap.get(key);
			if (font.isSetAltName()) {
				desc.altName = font.getAltName().getVal();
			}
			if (font.isSetCharset()) {
				CTCharset number = font.getCharset();
				if (number != null) {
					STUcharHexNumber val = number.xgetVal();
					if (val != null) {
						XmlCursor xml = val.newCursor();
						// The charset is stored as hex text and parsed base 16, so "80" puts 128
						// into flags.
						desc.flags = Integer.parseInt(xml.getTextValue(), 16);
					}
				}
			}
			if (font.isSetFamily()) {
				CTFontFamily fam = font.getFamily();
				if (fam != null) {
					STFontFamily.Enum fn = fam.getVal();
					if (fn != null) {
						// The families roman, swiss, modern, script and decorative map to 1
						// through 5; any other value, such as auto, maps to 0.
						if (fn.toString().equals("roman")) {
							desc.format = 1;
						} else if (fn.toString().equals("swiss")) {
							desc.format = 2;
						} else if (fn.toString().equals("modern")) {
							desc.format = 3;
						} else if (fn.toString().equals("script")) {
							desc.format = 4;
						} else if (fn.toString().equals("decorative")) {
							desc.format = 5;
						} else {
							desc.format = 0;
						}
					}
				}
			}
			// Pitch is read without an isSet check and relies on a null result when the element is
			// absent; variable gives 2, fixed gives 1 and anything else gives 0.
			CTPitch pitch = font.getPitch();
			if (pitch != null) {
				STPitch.Enum p = pitch.getVal();
				if (p != null) {
					if (p.equals(STPitch.VARIABLE)) {
						desc.charset = 2;
					} else if (p.equals(STPitch.FIXED)) {
						desc.charset = 1;
					} else {
						desc.charset = 0;
					}
				}
			}
			if (font.isSetPanose1()) {
				CTPanose panose = font.getPanose1();
				if (panose != null) {
					desc.panose = panose.getVal();
				}
			}
			if (font.isSetSig()) {
				CTFontSig sig = font.getSig();
				if (sig != null) {
					// Each signature array supplies its first four bytes: usb0 to usb3 fill widths
					// 0 to 15, and csb0 and csb1 fill unicodeRanges 0 to 7, so every array must
					// hold at least four bytes.
					byte[] usb = sig.getUsb0();
					for (int k=0; k<4; k++) {
						desc.widths[0 + k] = usb[k];
					}
					usb = sig.getUsb1();
					for (int k=0; k<4; k++) {
						desc.widths[4 + k] = usb[k];
					}
					usb = sig.getUsb2();
					for (int k=0; k<4; k++) {
						desc.widths[8 + k] = usb[k];
					}
					usb = sig.getUsb3();
					for (int k=0; k<4; k++) {
						desc.widths[12 + k] = usb[k];
					}
					byte[] csb = sig.getCsb0();
					for (int k=0; k<4; k++) {
						desc.unicodeRanges[k] = csb[k];
					}
					csb = sig.getCsb1();
					for (int k=0; k<4; k++) {
						desc.unicodeRanges[4 + k] = csb[k];
					}
				}
			}
			CTOnOff existence = font.getNotTrueType();
			if (existence != null) {
				// An explicit true maps to 1 and an explicit false to 2, and only 2 sets symbolic;
				// an element without a val leaves en null, so nothing changes.
				Integer en = existence.isSetVal() ? (POIXMLUnits.parseOnOff(existence.xgetVal()) ? 1 : 2) : null;
				if (en != null) {
					if (en == 2) {
						desc.symbolic = true;
					}
				}
			}
		} else if ("Wingdings".equals(key) || "Symbol".equals(key)) {
			desc.flags = 2;
		}
		return desc;
	}

	@Override
	public String resolveName(String key) {
		if (fontMap.containsKey(key)) {
			CTFont font = fontMap.get(key);
			if (font.isSetAltName()) {
				return font.getAltName().getVal();
			}
		}
		return null;
	}

	/**
	 * An auto family reports swiss for variable pitch and modern for fixed pitch, a modern family
	 * with variable pitch reports swiss, and every other case returns the family's own name, so
	 * auto with no pitch stays "auto". The result is null when the key is unknown or has no
	 * family.
	 */
	@Override
	public String resolveType(String key) {
		if (fontMap.containsKey(key)) {
			CTFont font = fontMap.get(key);
			if (font.isSetFamily()) {
				CTFontFamily fam = font.getFamily();
				if (fam != null) {
					STFontFamily.Enum fn = fam.getVal();
					if (fn != null) {
						if (fn.toString().equals("auto")) {
							CTPitch pitch = font.getPitch();
							if (pitch != null) {
								STPitch.Enum p = pitch.getVal();
								if (p != null) {
									if (p.equals(STPitch.VARIABLE)) {
										return "swiss";
									} else if (p.equals(STPitch.FIXED)) {
										return "modern";
									}
								}
							}
						} else if (fn.toString().equals("modern")) {
							CTPitch pitch = font.getPitch();
							if (pitch != null) {
								STPitch.Enum p = pitch.getVal();
								if (p != null) {
									if (p.equals(STPitch.VARIABLE)) {
										return "swiss";
									}
								}
							}
						}
						return fn.toString();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the charset's hex text unparsed, so it can be compared as a string in listValues.
	 */
	@Override
	public String resolvePath(String key) {
		if (fontMap.containsKey(key)) {
			CTFont font = fontMap.get(key);
			if (font.isSetCharset()) {
				CTCharset number = font.getCharset();
				if (number != null) {
					STUcharHexNumber val = number.xgetVal();
					if (val != null) {
						XmlCursor xml = val.newCursor();
						return xml.getTextValue();
					}
				}
			}
		}
		return null;
	}

	@Override
	public List<String> listValues(String key) {
		// Builds a list without duplicates in four tiers: fonts matching the key on both type and
		// path, then on type only, then on path only, then all the rest. Each font is followed by
		// its alternate name if it has one. Order within a tier follows HashSet iteration and is
		// not fixed. For a key that is swiss with charset "00", a swiss/"00" font lands in tier
		// one and a roman/"EE" font in the last tier.
		List<String> list = new ArrayList<String>();
		String searchType = resolveType(key);
		String searchPath = resolvePath(key);
		Set<String> pending = new HashSet<String>();
		pending.addAll(fontMap.keySet());
		// The key itself is never listed, though another font's alternate name equal to it could
		// still appear.
		pending.remove(key);
		Set<String> results = new HashSet<String>();
		if (searchType != null && searchPath != null) {
			Iterator<String> it = pending.iterator();
			while (it.hasNext()) {
				String next = it.next();
				String nextType = resolveType(next);
				String nextPath = resolvePath(next);
				if (searchType.equals(nextType) && searchPath.equals(nextPath)) {
					if (!results.contains(next)) {
						list.add(next);
						results.add(next);
					}
					// Removing a matched font keeps it out of the later tiers, so each font lands
					// in the earliest tier it qualifies for.
					it.remove();
					String nextName = resolveName(next);
					if (nextName != null) {
						if (!results.contains(nextName)) {
							list.add(nextName);
							results.add(nextName);
						}
					}
				}
			}
		}
		// Also runs after the first tier, picking up type matches whose path differs; if the key
		// is unknown, both search values are null and only the final loop runs.
		if (searchType != null) {
			Iterator<String> it = pending.iterator();
			while (it.hasNext()) {
				String next = it.next();
				String nextType = resolveType(next);
				if (searchType.equals(nextType)) {
					if (!results.contains(next)) {
						list.add(next);
						results.add(next);
					}
					it.remove();
					String nextName = resolveName(next);
					if (nextName != null) {
						if (!results.contains(nextName)) {
							list.add(nextName);
							results.add(nextName);
						}
					}
				}
			}
		}
		if (searchPath != null) {
			Iterator<String> it = pending.iterator();
			while (it.hasNext()) {
				String next = it.next();
				String nextPath = resolvePath(next);
				if (searchPath.equals(nextPath)) {
					if (!results.contains(next)) {
						list.add(next);
						results.add(next);
					}
					it.remove();
					String nextName = resolveName(next);
					if (nextName != null) {
						if (!results.contains(nextName)) {
							list.add(nextName);
							results.add(nextName);
						}
					}
				}
			}
		}
		// Fonts left over after all matching tiers are appended here, which also covers every font
		// when the key has no type or path.
		for (String next : pending) {
			if (!results.contains(next)) {
				list.add(next);
				results.add(next);
			}
			String nextName = resolveName(next);
			if (nextName != null) {
				if (!results.contains(nextName)) {
					list.add(nextName);
					results.add(nextName);
				}
			}
		}
		return list;
	}

}
