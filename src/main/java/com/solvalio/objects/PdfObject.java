package com.solvalio.objects;

import java.io.IOException;

import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.writer.XrefTable;

/**
 * An object of the small PDF object writer. It writes itself inline with write(); written as an
 * indirect object it takes an object number from the WriteContext and its offset goes into the
 * cross-reference table.
 */
public abstract class PdfObject {
	/**
	 * The object number, 0 until the object is first referred to or written as an indirect
	 * object.
	 */
	private int number;

	/**
	 * The context this object has already been written in as an indirect object, if any.
	 */
	private WriteContext written;

	public int getNumber() {
		return number;
	}

	/**
	 * The object number, taken from the context the first time it is needed.
	 */
	int getNumber(WriteContext context) {
		// 0 means no number yet, so numbers are handed out in first-use order, by a reference or
		// by writing. Once taken, a number is kept in later contexts too.
		if (number == 0) {
			number = context.allocateNumber();
		}
		return number;
	}

	public abstract void write(ContentWriter out, WriteContext context) throws IOException;

	/**
	 * Writes the indirect objects this object refers to. Containers override it; a simple
	 * object refers to none, so there is nothing to write.
	 */
	public void writeObjects(ContentWriter out, XrefTable xRefTable, WriteContext context) throws IOException {
	}

	/**
	 * Writes "n 0 obj ... endobj" at the current position, records that offset in the table, then
	 * writes the objects this one refers to.
	 */
	public void writeIndirectObject(ContentWriter out, XrefTable xRefTable, WriteContext context) throws IOException {
		// An object reachable along several paths is written only once per context; in a new
		// context it is written again with a new offset.
		if (written == context) {
			return;
		}
		// Set before the body is written, so a reference cycle leading back here stops at this
		// check.
		written = context;
		int n = getNumber(context);
		// The offset is taken before "n 0 obj" is written, since the table entry must point at the
		// start of the object. The generation is always 0.
		xRefTable.addEntry(n, 0, out.getPosition());
		out.writeString(n + " 0 obj\n");
		write(out, context);
		out.writeString("\nendobj\n");
		// Referenced objects follow after endobj, never inside this object's body.
		writeObjects(out, xRefTable, context);
	}
}
