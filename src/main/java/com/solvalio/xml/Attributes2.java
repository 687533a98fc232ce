/*
 * Holds one XML element as a name, text content, insertion-ordered attributes and a list of
 * children that point back to their parent, and converts it to and from XML text. Reading goes
 * from parse to Reader.readInto, which clears the element and then fills it recursively from the
 * root tag; the stream and file variants first decode the bytes through readAll. Attribute getters
 * convert the stored strings on demand, and missing or malformed values fall back to a default
 * except in getInt. Writing hands the whole tree to XmlWriter, and most other public methods
 * forward to one of these.
 */
package com.solvalio.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * An XML element: a name, attributes (kept in the order they were set), text content
 * and child elements. It can read itself from XML text (a lenient reader that also
 * takes HTML-like input such as hOCR) and write itself through XmlWriter.
 * Several accessors are known under more than one name; each delegates to one
 * implementation.
 */
public class Attributes2 {

	private String name;
	/**
	 * Null after clear or for a self-closing tag; the end of readElement decides how text mixed
	 * with children is kept.
	 */
	private String content;
	/**
	 * Setting an existing key again replaces its value but keeps its first position, so attributes
	 * stay in the order they were first set.
	 */
	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private final Vector<Attributes2> children = new Vector<Attributes2>();
	/**
	 * Set by addChild and cleared by removeChild; null for a root.
	 */
	private Attributes2 parent;

	public Attributes2() {
	}

	public Attributes2(String name) {
		this.name = name;
	}

	// ------------------------------------------------------------------
	// Name and content
	// ------------------------------------------------------------------

	public String getName() {
		return name;
	}

	public String getTag() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name without its namespace prefix. */
	public String getLocalName() {
		// Only the first colon counts: "w:p" gives "p", and a name without a colon is returned
		// whole.
		if (name == null)
			return null;
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	public String getContent() {
		return content;
	}

	public String getText() {
		return content;
	}

	public String getValue() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setText(String text) {
		this.content = text;
	}

	public void setValue(String text) {
		this.content = text;
	}

	public Attributes2 getParent() {
		return parent;
	}

	// ------------------------------------------------------------------
	// Attributes
	// ------------------------------------------------------------------

	/** The attribute's value, or null when it is not set. */
	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public String getAttributeValue(String key) { return getAttribute(key); }
	public String getStringAttribute(String key) { return getAttribute(key); }
	public String getAttr(String key) { return getAttribute(key); }
	public String getString(String key) { return getAttribute(key); }
	public String get(String key) { return getAttribute(key); }
	public String findAttribute(String key) { return getAttribute(key); }
	/** The attribute value, or null when the attribute is not set. */
	public String find(String key) { return getAttribute(key); }
	public String getOption(String key) { return getAttribute(key); }

	/** The attribute's value, or def when it is not set. */
	public String getAttributeOrDefault(String key, String def) {
		String v = attributes.get(key);
		return v != null ? v : def;
	}

	public String getAttrOr(String key, String def) { return getAttributeOrDefault(key, def); }
	public String getString(String key, String def) { return getAttributeOrDefault(key, def); }

	/** Sets an attribute to the text of value; a null value removes it. */
	public void setAttribute(String key, Object value) {
		// A null value removes the key, so setAttribute(k, null) leaves the same state as
		// removeAttribute(k).
		if (value == null)
			attributes.remove(key);
		else
			attributes.put(key, value.toString());
	}

	/**
	 * The cast selects the Object overload; without it this call would resolve to itself and
	 * recurse until the stack overflows.
	 */
	public void setAttribute(String key, String value) { setAttribute(key, (Object) value); }
	/**
	 * Numbers and booleans are stored as their Java text, e.g. "2.0" for a double, which
	 * getIntAttribute still reads back through its double fallback.
	 */
	public void setAttribute(String key, int value) { setAttribute(key, (Object) Integer.toString(value)); }
	public void setAttribute(String key, long value) { setAttribute(key, (Object) Long.toString(value)); }
	public void setAttribute(String key, double value) { setAttribute(key, (Object) Double.toString(value)); }
	public void setAttribute(String key, boolean value) { setAttribute(key, (Object) Boolean.toString(value)); }
	public void setIntAttribute(String key, int value) { setAttribute(key, value); }
	public void setAttr(String key, String value) { setAttribute(key, value); }
	public void setValue(String key, String value) { setAttribute(key, value); }
	public void put(String key, Object value) { setAttribute(key, value); }

	public void removeAttribute(String key) {
		attributes.remove(key);
	}

	public Enumeration<String> getAttributeNames() {
		// Enumerates a copy of the key set, so attributes may be added or removed during the
		// enumeration without disturbing it.
		return new Vector<String>(attributes.keySet()).elements();
	}

	public Enumeration<String> enumerateAttributeNames() { return getAttributeNames(); }
	public Enumeration<String> attributeNames() { return getAttributeNames(); }

	/** Integer value of an attribute; def when missing or not a number. */
	public int getIntAttribute(String key, int def) {
		String v = attributes.get(key);
		if (v == null)
			return def;
		// The value is trimmed, tried as an int, then as a double truncated toward zero: " 12 "
		// gives 12, "12.7" gives 12, "-3.9" gives -3, "abc" gives def.
		try {
			return Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(v.trim());
			}
			catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public int getIntAttribute(String key) { return getIntAttribute(key, 0); }
	/**
	 * Integer value of an attribute; 0 when missing. A value that is not a number throws
	 * AttributeException, so that a caller can read it another way (e.g. as a true/false flag).
	 */
	public int getInt(String key) {
		String v = attributes.get(key);
		if (v == null)
			return 0;
		try {
			return Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(v.trim());
			}
			catch (NumberFormatException e2) {
				// Same two-step parse as getIntAttribute, but a value that fits neither form
				// throws, with the NumberFormatException kept as the cause.
				throw new AttributeException("Attribute " + key + " is not a number: " + v, e2);
			}
		}
	}
	/**
	 * Unlike getInt(key), this overload uses the lenient parse and returns def for a malformed
	 * value.
	 */
	public int getInt(String key, int def) { return getIntAttribute(key, def); }

	/** Numeric value of an attribute; def when missing or not a number. */
	public double getDoubleAttribute(String key, double def) {
		String v = attributes.get(key);
		if (v == null)
			return def;
		try {
			// Takes whatever Double.parseDouble accepts after trimming, including "NaN" and "1e3";
			// anything else yields def.
			return Double.parseDouble(v.trim());
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	public double getDoubleAttribute(String key) { return getDoubleAttribute(key, 0); }
	public double getDouble(String key) { return getDoubleAttribute(key, 0); }
	public double getDouble(String key, double def) { return getDoubleAttribute(key, def); }
	/**
	 * Narrowed from the double parse, so a value beyond float range becomes infinity.
	 */
	public float getFloatAttribute(String key) { return (float) getDoubleAttribute(key, 0); }

	/**
	 * Boolean value of an attribute: true when it equals trueValue, false when it equals
	 * falseValue (case ignored), def otherwise.
	 */
	public boolean getBooleanAttribute(String key, String trueValue, String falseValue, boolean def) {
		String v = attributes.get(key);
		if (v == null)
			return def;
		// Case is ignored: with trueValue "yes" a value "YES" gives true, while a value matching
		// neither, such as "maybe", gives def.
		if (v.equalsIgnoreCase(trueValue))
			return true;
		if (v.equalsIgnoreCase(falseValue))
			return false;
		return def;
	}

	public boolean getBoolean(String key, String trueValue, String falseValue, boolean def) {
		return getBooleanAttribute(key, trueValue, falseValue, def);
	}

	// ------------------------------------------------------------------
	// Children
	// ------------------------------------------------------------------

	public void addChild(Attributes2 child) {
		if (child == null)
			return;
		// The back link is set before the child is added; a null child is ignored.
		child.parent = this;
		children.add(child);
	}

	public void appendChild(Attributes2 child) { addChild(child); }
	public void addElement(Attributes2 child) { addChild(child); }

	public void removeChild(Attributes2 child) {
		// Vector.remove matches by equals, which this class does not override, so only this exact
		// instance is removed, and the parent is cleared only when it was found.
		if (children.remove(child))
			child.parent = null;
	}

	public Vector<Attributes2> getChildren() {
		// Returns the live list, not a copy: changes to it change this element, and children added
		// through it get no parent link.
		return children;
	}

	public Vector<Attributes2> getChildNodes() { return children; }
	public Vector<Attributes2> getChildList() { return children; }
	public Vector<Attributes2> getItems() { return children; }
	public Vector<Attributes2> getValues() { return children; }

	public Enumeration<Attributes2> enumerateChildren() {
		return children.elements();
	}

	public int countChildren() {
		return children.size();
	}

	public int getChildCount() { return countChildren(); }
	public int childCount() { return countChildren(); }
	public int count() { return countChildren(); }
	public int size() { return countChildren(); }

	public Attributes2 getChild(int index) {
		return children.get(index);
	}

	public Attributes2 itemAt(int index) { return getChild(index); }
	public Attributes2 get(int index) { return getChild(index); }

	/** The children of the first element named listName (see getElement), or null. */
	public Vector<Attributes2> getList(String listName) {
		// Searches this element and all descendants depth first, so a nested element of that name
		// is found even when no direct child has it.
		Attributes2 list = getElement(listName);
		return list == null ? null : list.getChildren();
	}

	/** The first direct child with the given name, or null. */
	public Attributes2 getChild(String childName) {
		for (Attributes2 c : children) {
			// Compares childName.equals(c.name), so children without a name never match and a null
			// childName throws NullPointerException.
			if (childName.equals(c.name))
				return c;
		}
		return null;
	}

	public Attributes2 findChild(String childName) { return getChild(childName); }

	/** The direct children with the given name. */
	public Vector<Attributes2> getChildren(String childName) {
		Vector<Attributes2> res = new Vector<Attributes2>();
		for (Attributes2 c : children) {
			if (childName.equals(c.name))
				res.add(c);
		}
		return res;
	}

	public Vector<Attributes2> getChildrenNamed(String childName) { return getChildren(childName); }
	public Vector<Attributes2> getChildrenByName(String childName) { return getChildren(childName); }
	public Vector<Attributes2> getChildList(String childName) { return getChildren(childName); }

	/** The direct children whose name without namespace prefix is localName. */
	public List<Attributes2> getChildrenByLocalName(String localName) {
		Vector<Attributes2> res = new Vector<Attributes2>();
		for (Attributes2 c : children) {
			// Matches across prefixes: with localName "p", both "w:p" and "p" are returned.
			if (localName.equals(c.getLocalName()))
				res.add(c);
		}
		return res;
	}

	/** This element or the first descendant (depth first) with the given name, or null. */
	public Attributes2 getElement(String elementName) {
		// Pre-order: this element is checked before its children, and a match in an earlier
		// child's subtree wins over later siblings.
		if (elementName.equals(name))
			return this;
		for (Attributes2 c : children) {
			Attributes2 found = c.getElement(elementName);
			if (found != null)
				return found;
		}
		return null;
	}

	// ------------------------------------------------------------------
	// Reading
	// ------------------------------------------------------------------

	/**
	 * Replaces this element's name, attributes, content and children with those of the
	 * root element of the given XML text.
	 */
	public void parse(String xml) {
		// A null string is read as empty, which leaves this element cleared with a null name.
		new Reader(xml).readInto(this);
	}

	public void parseText(String xml) { parse(xml); }

	public void parse(InputStream in) throws IOException {
		// The whole stream is buffered in memory before parsing and is not closed here.
		parse(readAll(in));
	}

	public void read(InputStream in) throws IOException { parse(in); }
	public void readFrom(InputStream in) throws IOException { parse(in); }
	public void load(InputStream in) throws IOException { parse(in); }

	public void readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			parse(in);
		}
		finally {
			// The file stream is closed even when reading or parsing fails.
			in.close();
		}
	}

	/** Reads the stream as text, honouring a UTF-16 byte order mark, else as UTF-8. */
	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		byte[] b = bos.toByteArray();
		// Either UTF-16 byte order mark selects UTF-16, whose decoder takes the byte order from
		// the mark and drops it; otherwise UTF-8 is used, and a leading U+FEFF left by a UTF-8
		// mark is cut off.
		if (b.length >= 2 && ((b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) || (b[0] == (byte) 0xFF && b[1] == (byte) 0xFE)))
			return new String(b, StandardCharsets.UTF_16);
		String s = new String(b, StandardCharsets.UTF_8);
		if (s.length() > 0 && s.charAt(0) == '\uFEFF')
			s = s.substring(1);
		return s;
	}

	private void clear() {
		name = null;
		content = null;
		attributes.clear();
		children.clear();
	}

	/** A lenient reader for XML text. */
	private static class Reader {
		private final String s;
		/**
		 * The single cursor shared by every read method; each one advances it past what it
		 * consumed.
		 */
		private int pos;

		Reader(String s) {
			this.s = s == null ? "" : s;
		}

		void readInto(Attributes2 root) {
			// Clearing first means nothing from an earlier parse survives; if no '<' follows the
			// prolog the element stays empty.
			root.clear();
			skipProlog();
			if (pos < s.length() && s.charAt(pos) == '<')
				readElement(root);
		}

		private void skipProlog() {
			while (true) {
				skipSpace();
				// Loops until the next character is a '<' that starts neither a processing
				// instruction, a comment nor a declaration, skipping whitespace and any stray text
				// before the root.
				if (s.startsWith("<?", pos))
					skipPast("?>");
				else if (s.startsWith("<!--", pos))
					skipPast("-->");
				else if (s.startsWith("<!", pos))
					skipDoctype();
				else if (pos < s.length() && s.charAt(pos) != '<')
					pos++;
				else
					return;
			}
		}

		private void skipDoctype() {
			// Counts square brackets so that a '>' inside an internal subset does not end the
			// declaration early.
			int depth = 0;
			while (pos < s.length()) {
				char c = s.charAt(pos++);
				if (c == '[')
					depth++;
				else if (c == ']')
					depth--;
				else if (c == '>' && depth <= 0)
					return;
			}
		}

		private void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		private void skipPast(String end) {
			int i = s.indexOf(end, pos);
			// An unterminated construct consumes the rest of the text, which ends every read loop.
			pos = i < 0 ? s.length() : i + end.length();
		}

		private String readName() {
			int start = pos;
			while (pos < s.length()) {
				char c = s.charAt(pos);
				// '=' and '/' end a name so that key=value and <br/> split correctly.
				if (Character.isWhitespace(c) || c == '>' || c == '/' || c == '=')
					break;
				pos++;
			}
			return s.substring(start, pos);
		}

		/** Reads the element starting at '<' into el. */
		private void readElement(Attributes2 el) {
			pos++; // '<'
			el.name = readName();
			while (true) {
				skipSpace();
				// Text ending inside a start tag leaves the element with its name and the
				// attributes read so far.
				if (pos >= s.length())
					return;
				char c = s.charAt(pos);
				// A '/' anywhere among the attributes is taken as a self-closing tag: everything
				// up to '>' is skipped and content stays null.
				if (c == '/') {
					skipPast(">");
					return;
				}
				if (c == '>') {
					pos++;
					break;
				}
				String key = readName();
				// A character that cannot start a name, such as a stray '=', is skipped one at a
				// time so that the loop always advances.
				if (key.length() == 0) {
					pos++;
					continue;
				}
				skipSpace();
				// An attribute without '=' takes its own name as its value, as in HTML: checked is
				// stored as checked="checked".
				String value = key;
				if (pos < s.length() && s.charAt(pos) == '=') {
					pos++;
					skipSpace();
					value = readAttributeValue();
				}
				el.attributes.put(key, value);
			}
			StringBuilder text = new StringBuilder();
			while (pos < s.length()) {
				// Any closing tag ends this element, whatever its name.
				if (s.startsWith("</", pos)) {
					skipPast(">");
					break;
				}
				if (s.startsWith("<!--", pos)) {
					skipPast("-->");
				}
				else if (s.startsWith("<![CDATA[", pos)) {
					int end = s.indexOf("]]>", pos);
					if (end < 0)
						end = s.length();
					// 9 is the length of "<![CDATA["; the section is appended without entity
					// decoding, and a missing "]]>" takes the rest of the input.
					text.append(s, pos + 9, end);
					pos = Math.min(s.length(), end + 3);
				}
				else if (s.startsWith("<?", pos)) {
					skipPast("?>");
				}
				else if (s.charAt(pos) == '<') {
					Attributes2 child = new Attributes2();
					readElement(child);
					// The child reads up to its own closing tag and leaves pos just past it.
					el.addChild(child);
				}
				else {
					int end = s.indexOf('<', pos);
					if (end < 0)
						end = s.length();
					// Plain text runs to the next '<' and has its entities decoded.
					text.append(decode(s.substring(pos, end)));
					pos = end;
				}
			}
			String t = text.toString();
			// With no children the text is kept exactly, even when empty or all whitespace; with
			// children it is kept trimmed, and only when more than whitespace remains: <a> x <b/>
			// </a> gives "x", while <a><b/></a> leaves content null.
			if (el.children.isEmpty() || t.trim().length() > 0)
				el.content = el.children.isEmpty() ? t : t.trim();
		}

		private String readAttributeValue() {
			if (pos >= s.length())
				return "";
			char q = s.charAt(pos);
			if (q == '"' || q == '\'') {
				// A quoted value runs to the matching quote, so the other quote character may
				// appear inside; an unquoted value stops at whitespace or '>'.
				int end = s.indexOf(q, pos + 1);
				if (end < 0)
					end = s.length();
				String v = s.substring(pos + 1, end);
				pos = Math.min(s.length(), end + 1);
				return decode(v);
			}
			int start = pos;
			while (pos < s.length() && !Character.isWhitespace(s.charAt(pos)) && s.charAt(pos) != '>')
				pos++;
			return decode(s.substring(start, pos));
		}

		private static String decode(String t) {
			// Text without '&' is returned as it is.
			if (t.indexOf('&') < 0)
				return t;
			StringBuilder sb = new StringBuilder(t.length());
			int i = 0;
			while (i < t.length()) {
				char c = t.charAt(i);
				int semi = c == '&' ? t.indexOf(';', i) : -1;
				// An entity is taken only when a ';' follows within 10 characters; otherwise, or
				// for an unrecognised name, the '&' is copied and scanning resumes at the next
				// character.
				if (semi > i && semi - i <= 10) {
					String ent = t.substring(i + 1, semi);
					String rep = null;
					if (ent.equals("lt")) rep = "<";
					else if (ent.equals("gt")) rep = ">";
					else if (ent.equals("amp")) rep = "&";
					else if (ent.equals("quot")) rep = "\"";
					else if (ent.equals("apos")) rep = "'";
					else if (ent.equals("nbsp")) rep = "\u00A0";
					else if (ent.startsWith("#")) {
						try {
							// Numeric references are decimal or hex: &#65; and &#x41; both give
							// "A". An out-of-range code point makes Character.toChars throw
							// IllegalArgumentException, and a malformed number throws
							// NumberFormatException, a subclass of it, so both are left as literal
							// text.
							int cp = ent.startsWith("#x") || ent.startsWith("#X") ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
							rep = new String(Character.toChars(cp));
						}
						catch (IllegalArgumentException e) {
							rep = null;
						}
					}
					if (rep != null) {
						sb.append(rep);
						i = semi + 1;
						continue;
					}
				}
				sb.append(c);
				i++;
			}
			return sb.toString();
		}
	}

	// ------------------------------------------------------------------
	// Writing
	// ------------------------------------------------------------------

	/** Writes this element as UTF-8 XML, optionally indented. */
	public void write(OutputStream out, boolean indent) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		XmlWriter xw = new XmlWriter(w);
		xw.write(this, indent);
		// Flushes so that buffered characters reach out, but leaves out open for the caller.
		w.flush();
	}

	public void write(OutputStream out) throws IOException {
		write(out, false);
	}

	public void writeTo(OutputStream out) throws IOException {
		write(out, false);
	}

	public void writeToFile(File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// File output is indented, unlike write(out) and writeTo(out).
			write(out, true);
		}
		finally {
			out.close();
		}
	}

	/** The element as XML text. */
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		try {
			XmlWriter xw = new XmlWriter(sw);
			xw.write(this);
		}
		catch (IOException e) {
			// If the writer fails, the text falls back to an empty tag holding just the name.
			return "<" + name + "/>";
		}
		return sw.toString();
	}
}
