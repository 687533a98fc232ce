/*
 * Base for CMaps read from a stream, either a bundled classpath resource under /cmaps/ or a
 * caller's stream, with helpers that turn PDF string bytes into numeric codes or UTF-16 chars.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfString;

import java.io.InputStream;

public abstract class AbstractCMap {
	
	protected String name = null;

	public String getName() {
		return name;
	}

	/**
	 * Calls load during construction, so subclass field initializers have not run yet; name is set
	 * only after loading succeeds, and the stream constructor leaves it null.
	 */
	protected AbstractCMap(String name) throws PDFException {
		InputStream in = getClass().getResourceAsStream("/cmaps/" + name);

		if (in == null) {
			throw new PDFException("Invalid CMap name: " + name);
		}

		load(in, true);

		this.name = name;
	}

	protected AbstractCMap(InputStream in) throws PDFException {
		load(in, true);
	}

	abstract protected void load(InputStream in, boolean deleteme) throws PDFException;

	/**
	 * Bytes are read big-endian, so 01 02 gives 258; past eight bytes only the last eight survive.
	 */
	protected long bytesToCode(PdfString string) {
		long num = 0;
		byte[] bytes = string.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			num = (num << 8) + (bytes[i] & 0xff);
		}
		return num;
	}

	protected char[] bytesToChars(PdfString string) {
        byte[] chars = string.getBytes();
        if (chars.length == 0) {
        	return new char[0];
        }

        char[] mapping = new char[chars.length/2 + (chars.length % 2)];
        int i = 0;
        // An odd length puts a lone leading byte in the first char, so 41 00 42 gives 'A' then
        // 0x0042.
        if (chars.length % 2 == 0) {
            mapping[0] = (char) (((chars[0] & 0xff) << 8) + (chars[1] & 0xff));
            i = 2;
        } else {
            mapping[0] = (char) (chars[0] & 0xff);
            i = 1;
        }

        for (int c = 1; c < mapping.length; c++) {
            mapping[c] = (char) (((chars[i] & 0xff) << 8) + (chars[i+1] & 0xff));
            i += 2;
        }
        return mapping;
	}
}
