/*
 * PDF array value that keeps its elements in a Vector and writes them between brackets in order.
 * Through writeObjects it lets the elements' reference targets and nested objects write themselves
 * as separate indirect objects.
 */
package com.solvalio.objects;

import java.io.IOException;
import java.util.Vector;

import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.writer.XrefTable;

public class ArrayObject extends PdfObject {
	/**
	 * Raw Vector; get and both write methods cast each element back to PdfObject, so only
	 * PdfObject values may be stored.
	 */
	private Vector items = new Vector();

	public void add(PdfObject item)
	{
		items.addElement(item);
	}

	public void insert(PdfObject item, int at)
	{
		items.insertElementAt(item, at);
	}

	public void set(PdfObject item, int at)
	{
		items.set(at, item);
	}

	public int size()
	{
		return items.size();
	}

	public PdfObject get(int n)
	{
		return (PdfObject)items.elementAt(n);
	}

    public Object getItems() {
		return items;
	}

	@Override
	public void write(ContentWriter out, WriteContext context) throws IOException {
        out.write('[');

        for (int i = 0; i < items.size(); i++) {
			PdfObject o = (PdfObject)items.get(i);
			// break the line every 16 items
			if (i > 0) {
				if ((i+1)%16 == 0) {
					out.write('\n');
				} else {
					out.write(' ');
				}
			}
			o.write(out, context);
		}

		out.write(']');
	}

	@Override
	public void writeObjects(ContentWriter out, XrefTable xRefTable, WriteContext context) throws IOException {
		for (int i = 0; i < items.size(); i++) {
			PdfObject o = (PdfObject)items.get(i);
			
			// References are resolved through the context and written as indirect objects; direct
			// elements are asked to write any objects they contain.
			if (o instanceof IndirectReference) {
				PdfObject p = context.resolve(o);
				if (p.getNumber() != context.getCreatedTime()) {
					p.writeIndirectObject(out, xRefTable, context);
				}
			} else {
				o.writeObjects(out, xRefTable, context);
			}
		}
	}

}
