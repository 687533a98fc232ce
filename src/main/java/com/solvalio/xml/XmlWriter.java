/*
 * Writes an Attributes2 element tree as XML text through a PrintWriter. Elements are written
 * recursively, and children are indented four spaces deeper per level when indenting is on.
 * Attribute values and text are escaped to printable ASCII, and the writer is flushed after every
 * element, nested ones included.
 */
package com.solvalio.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;

public class XmlWriter {
    private PrintWriter writer;

    /**
     * A given PrintWriter is reused directly, so this writer's output and flushes land in it; any
     * other Writer is wrapped.
     */
    public XmlWriter(Writer w) {
        if (w instanceof PrintWriter) {
            writer = (PrintWriter)w;
        } else {
            writer = new PrintWriter(w);
        }
    }

    /**
     * The escaping below keeps all output within ASCII.
     */
    public XmlWriter(OutputStream os) {
        writer = new PrintWriter(os);
    }

    @Override
    protected void finalize() throws Throwable {
        writer = null;
        super.finalize();
    }

    public void write (Attributes2 el) throws IOException {
        write(el, false, 0, true);
    }
    
    public void write (Attributes2 el, boolean indent) throws IOException {
        write(el, indent, 0, true);
    }

    public void write(Attributes2 el, boolean indent, int depth) throws IOException {
    	write(el, indent, depth, true);
    }
    
    /**
     * Content takes precedence: a non-empty content string is written and the element is closed,
     * and its children are not written. Without content, an element with children, or any element
     * when emptyTags is false, gets an open and a close tag, so "<a></a>" comes out instead of
     * "<a/>".
     */
    public void write(Attributes2 el, boolean indent, int depth, boolean emptyTags) throws IOException {
        if (indent) {
            for(int i = 0; i < depth; i++)
                writer.print(' ');
        }

        if (el.getName() != null) {
            writer.print('<');
            writer.print(el.getName());
            
            el.enumerateAttributeNames();
            
            for (Enumeration attrNames = el.enumerateAttributeNames(); attrNames.hasMoreElements();) {
                String attrName = (String)attrNames.nextElement();
                // An attribute without a value is looked up with a null default.
                String val = el.getAttributeOrDefault(attrName, null);

                writer.print(" " + attrName + "=\"");
                writeEscaped(val);
                writer.print('"');
            }

            if (el.getContent() != null && el.getContent().length() > 0) {
                writer.print('>');
                writeEscaped(el.getContent());
                
                writer.print("</" + el.getName() + '>');
                
                if (indent)
                	writer.println();
            } else if ((el.countChildren() > 0) || !emptyTags) {
            	writer.print('>');
                
                if (indent)
                    writer.println();
                
                for(Enumeration childNodes = el.enumerateChildren(); childNodes.hasMoreElements();) {
                    Attributes2 child = (Attributes2)childNodes.nextElement();

                    // Children are indented four more spaces: depth 0, 4, 8 and so on.
                    write(child, indent, (depth + 4), emptyTags);
                }

                if (indent) {
                    for(int i = 0; i < depth; ++i)
                        writer.print(' ');
                }
                
                writer.print("</" + el.getName() + ">");
                
                if (indent)
                    writer.println();
            } else {
            	writer.print("/>");
                
                if (indent)
                    writer.println();
            }
        } else {
            // A nameless node is text; its content is trimmed only when indenting.
            if (el.getContent() != null) {
                if (indent) {
                    writeEscaped(el.getContent().trim());
                    writer.println();
                } else
                    writeEscaped(el.getContent());
            }
            
            // Nodes with neither a tag name nor content are not printed.
        }

        writer.flush();
    }

    /**
     * Escapes the five markup characters as entities and passes '\n' through. Every other
     * character outside 32..126 becomes a hex reference, e.g. tab (9) becomes "&#x9;" and 'é'
     * (0xE9) becomes "&#xe9;". This includes '\r', which therefore survives a parser's line-end
     * normalization.
     */
    private void writeEscaped(String txt) {
        for(int i = 0; i < txt.length(); ++i) {
            char c = txt.charAt(i);

            switch(c) {
            case '<':
                writer.print("&lt;");
                break;
            case '>':
                writer.print("&gt;");
                break;
            case '\"':
                writer.print("&quot;");
                break;
            case '\'':
                writer.print("&apos;");
                break;
            case '&':
                writer.print("&amp;");
                break;
            case '\n':
                writer.print(c);
                break;
            default:
                if ((c >= 32) && (c <= 126))
                    writer.print(c);
                else {
                    // Reads a whole code point, so a surrogate pair consumes two chars and becomes
                    // one reference, e.g. U+1F600 is written as "&#x1f600;".
                    int cp = txt.codePointAt(i);
                    if (cp > 0xFFFF)
                        ++i;
                    writer.print("&#x");
                    writer.print(Integer.toString(cp, 16));
                    writer.print(';');
                }
                break;
            }
        }
    }
}
