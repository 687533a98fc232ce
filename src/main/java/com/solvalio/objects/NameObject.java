/*
 * PDF name value: equality and hashing follow the stored string, so names work as map keys, and
 * write emits the string after a leading slash.
 */
package com.solvalio.objects;

import java.io.IOException;

import com.solvalio.pdf.io.ContentWriter;

public class NameObject extends PdfObject
{
	private String name;

	public NameObject(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof NameObject)
			return name.equals(((NameObject)obj).name);
		return false;
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals, which compares only the name text.
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}

	public Object toObject()
	{
		return name;
	}

	@Override
	public void write(ContentWriter out, WriteContext context)throws IOException
	{
		// spaces in names are written as #20
		if (name.indexOf(' ') != -1) {
			out.write('/');
			for (int i = 0; i < name.length(); i++) {
				if (name.charAt(i) != ' ') {
					out.write(name.charAt(i));
				} else {
					out.writeString("#20");
				}
			}
		} else {
			out.writeString("/" + name);
		}
	}
}
