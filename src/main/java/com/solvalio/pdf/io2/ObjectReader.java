/*
 * Parses PDF syntax from a ByteSource into object-model values. readToken and readRawToken lex one
 * token at a time through Lexer.nextChar and return PdfNull2 at end of input. readValue then
 * assembles tokens into references, dictionaries, streams and arrays, recursing through readArray
 * and readDictionary. A shared LinkedList acts as a pushback buffer: tokens read ahead to test for
 * "n g R" or a following "stream" are queued, and nextValue hands them back before any new token
 * is lexed. Stream bodies either stay as a lazy StreamReader over the parser's source or, when a
 * RandomAccessSource is given, are copied into memory using the dictionary's Length.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ByteDataSource;
import com.solvalio.pdf.objects.StreamReader;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNull2;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfToken;
import com.solvalio.util.LicenseValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;
import java.util.zip.ZipException;

public class ObjectReader {
	/**
	 * Passes no source for stream bodies, so any stream keeps a lazy reader positioned at its
	 * data.
	 */
	public static PdfObject readObject(ByteSource in, DocumentParser dp) throws PDFException {
		return readObjectDecrypted(in, dp, null);
	}

	/**
	 * Returns null, rather than throwing, when the first three tokens are not two integers
	 * followed by the keyword obj. The two header numbers are not compared with any expected
	 * reference.
	 */
	public static PdfObject readObjectDecrypted(ByteSource in, DocumentParser dp, RandomAccessSource r) throws PDFException {
		PdfObject token = readToken(in);
		if (token instanceof PdfNumber2) {	// Skip the "n g obj" header
			token = readToken(in);
			if (token instanceof PdfNumber2) {
				token = readToken(in);
				if (token.isStringEqual("obj")) {
					return readValue(in, new LinkedList<PdfObject>(), dp, r);
				}
			}
		}

		return null;
	}
	
	/**
	 * Reads a bare value with no obj header, using a fresh pushback list, so any read-ahead tokens
	 * left over when it returns are discarded.
	 */
	public static PdfObject readIndirectObject(ByteSource in, DocumentParser dp) throws PDFException {
		return readValue(in, new LinkedList<PdfObject>(), dp, null);
	}

	/**
	 * Throws unless the first two tokens equal the reference's object and generation numbers. The
	 * obj keyword after them is neither read nor checked.
	 */
	public static void verifyObjectHeader(ByteSource in, PdfReference ref) throws PDFException {
		LinkedList<PdfObject> stack = new LinkedList<PdfObject>();

		PdfObject token = nextValue(in, stack);
		if (!(token instanceof PdfNumber2)) {
			throw new PDFException("Object Header: Invalid");
		};

		if (((PdfNumber2) token).getIntValue() != ref.getObjectNumber())
			throw new PDFException("Object Header: Object Number Mismatch");

		token = nextValue(in, stack);
		if (!(token instanceof PdfNumber2)) {
			throw new PDFException("Object Header: Invalid");
		};

		if (((PdfNumber2) token).getIntValue() != ref.getGeneration())
			throw new PDFException("Object Header: Generation Number Mismatch");
	}
	
	/**
	 * Read-ahead tokens that do not complete a construct are pushed back in the order read, so the
	 * caller sees them next. For example, 5 0 R becomes a PdfReference, while 5 0 /Name returns 5
	 * and leaves 0 and /Name queued.
	 */
	private static PdfObject readValue(ByteSource in, LinkedList<PdfObject> stack, DocumentParser dp, RandomAccessSource r) throws PDFException {
		PdfObject result = nextValue(in, stack);

		if (result instanceof PdfNumber2) { // Check for indirect reference
			PdfObject secondToken = nextValue(in, stack);
			if (secondToken instanceof PdfNumber2) {
				PdfObject thirdToken = nextValue(in, stack);
				if (thirdToken.isStringEqual("R"))
					return new PdfReference(dp, result.getIntValue(), secondToken.getIntValue());
				else {
					stack.add(secondToken);
					stack.add(thirdToken);
					return result;
				}
			}

			stack.add(secondToken);
			return result;

		} else if (result.isStringEqual("<<")) { // Possible dictionary
			result = readDictionary(in, stack, dp, r);

			// One token past the closing >> is read to detect a stream, and it is pushed back if
			// it is not the stream keyword.
			PdfObject tok = nextValue(in, stack);
			
			if (tok.isStringEqual("stream")) { // We found a stream object
				if(r == null) {
					// The body starts at the current position, just after the stream keyword, and
					// is read later through the parser's byte source.
					StreamReader lss = new StreamReader(dp.getByteSource(), in.getPosition());
					result = new PdfStream((PdfDictionary) result, lss);
				} else {
					try {
						PdfObject obl = ((PdfDictionary)result).getResolved("Length");
						// The +1 skips one byte after "stream". With a CRLF line ending, the LF
						// is skipped as well.
						long start = in.getPosition() + 1;
						byte[] eol = new byte[2];
						// The check is skipped when fewer than two bytes remain. In that case only
						// the fixed one-byte skip applies.
						if (r.length() - in.getPosition() >= 2) {
							r.read(in.getPosition(), eol, 0, 2);
							if (eol[0] == '\r' && eol[1] == '\n') {
								start++;
							}
						}
						int len = obl.getIntValue();
						if (len < 0) {
							throw new PDFException("Invalid stream length");
						}
						// Length is clamped to what remains in the source, so an oversized Length
						// gives a shorter body instead of an error. For example, start 900 in a
						// 1000-byte source with Length 200 copies 100 bytes.
						long available = Math.max(0L, r.length() - start);
						if (len > available) {
							len = (int) available;
						}
						byte[] buf = new byte[len];
						r.read(start, buf, 0, buf.length);
						ByteDataSource bds = new ByteDataSource(buf);
						result = new PdfStream((PdfDictionary) result, bds);
					} catch (IOException e) {
						// The exception is logged, and result stays the plain dictionary instead
						// of a stream.
						LicenseValidator.logThrowable(e);
					}
				}
			} else {
				stack.add(tok);
			}

		} else if (result.isStringEqual("[")) {// Possible array
			result = readArray(in, stack, dp, r);
		}

		return result;
	}

	/**
	 * Pushed-back tokens come out first, in FIFO order, and a null stack counts as empty.
	 */
	private static PdfObject nextValue(ByteSource in, LinkedList<PdfObject> stack) throws PDFException {
		if (stack != null && stack.size() > 0)
			return stack.removeFirst();
		else
			return readToken(in);
	}

	/**
	 * Dispatches on the first character returned by Lexer.nextChar. A return of -1 gives
	 * PdfNull2(false) and -2 gives PdfNull2(true). ZipException is rewrapped as
	 * ZipStreamException, and any other IOException becomes a generic PDFException.
	 */
	public static PdfObject readToken(ByteSource in) throws PDFException {
		int nextChar;
		int c;
		try {
			nextChar = Lexer.nextChar(in);
			if (nextChar == -1) return new PdfNull2(false);
			else if (nextChar == -2) return new PdfNull2(true);

			c = nextChar;

			// A sign or a dot starts a number, so these characters never reach readKeyword.
			if ((c >= '0' && c <= '9') || c == '-' || c == '.' || c == '+') {
				return readNumber(c, in);

			} else if (c == '(') {
				return readLiteralString(c, in);

			} else if (c == '/') {
				return readName(in);

			} else if (c == '[') {
				return new PdfToken("[");

			} else if (c == ']') {
				return new PdfToken("]");

			} else if (c == '<') {
				// One extra byte decides between the << token and a hex string, and that byte is
				// passed on as the string's first character.
				c = in.read();
				if (c == '<')
					return new PdfToken("<<");
				return readHexString(c, in);

			} else if (c == '>') {
				if (in.read() == '>')
					return new PdfToken(">>");
				throw new PDFException("Illegal character \'>\'");

			} else if (c == ')') {
				throw new PDFException("Illegal character \'" + c + "\'");
			}

			// Anything else is read as a keyword, up to the next character that is not regular.
			return readKeyword(c, in);

		} catch (ZipException e1) {
			throw new ZipStreamException(e1);
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new PDFException("Error reading file.");
		}
	}
	
	/**
	 * Lexes exactly as readToken does, except that hex strings are packed by readCompactHexString.
	 * The two differ only for an odd digit count.
	 */
	public static PdfObject readRawToken(ByteSource in) throws PDFException {
		int nextChar;
		int c;
		try {
			nextChar = Lexer.nextChar(in);
			if (nextChar == -1) return new PdfNull2(false);
			else if (nextChar == -2) return new PdfNull2(true);

			c = nextChar;

			if ((c >= '0' && c <= '9') || c == '-' || c == '.' || c == '+') {
				return readNumber(c, in);

			} else if (c == '(') {
				return readLiteralString(c, in);

			} else if (c == '/') {
				return readName(in);

			} else if (c == '[') {
				return new PdfToken("[");

			} else if (c == ']') {
				return new PdfToken("]");

			} else if (c == '<') {
				c = in.read();
				if (c == '<')
					return new PdfToken("<<");
				return readCompactHexString(c, in);

			} else if (c == '>') {
				if (in.read() == '>')
					return new PdfToken(">>");
				throw new PDFException("Illegal character \'>\'");

			} else if (c == ')') {
				throw new PDFException("Illegal character \'" + c + "\'");
			}

			return readKeyword(c, in);

		} catch (ZipException e1) {
			throw new ZipStreamException(e1);
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new PDFException("Error reading file.");
		}
	}
		
	/**
	 * Accumulates decimal digits into an int and switches to readReal at the first dot, carrying
	 * over the integer part and the sign. A leading '-' sets the sign and a leading '+' is
	 * skipped. A '-' after the first character is consumed with no effect, so 12-3 reads as 123.
	 * Digits beyond int range overflow as Java int arithmetic does.
	 */
	public static PdfObject readNumber(int lastRead, ByteSource in) throws IOException {
		boolean negative = false;
		int intResult = 0;

		if (lastRead == '-') {
			negative = true;
		} else if (lastRead == '.') {
			return readReal(in, intResult, negative);
		} else if (lastRead != '+') {
			intResult = lastRead - '0';
		}

		while (true) {
			int c = in.peek();
			if (c >= '0' && c <= '9') {
				in.read();
				intResult = intResult * 10 + (c - '0');
			} else if (c == '.') {
				in.read();
				return readReal(in, intResult, negative);
			} else if (c == '-') {
				in.read();
			} else {
				break;
			}
		}

		int res = negative ? (-intResult) : intResult;		

		return new PdfNumber2(res);
	}
	
	/**
	 * Stops at the first bare token of any kind, normally ]. That token is consumed and not
	 * checked. PdfNull2 means the input ran out before the end.
	 */
	private static PdfArray readArray(ByteSource in, LinkedList<PdfObject> stack, DocumentParser dp, RandomAccessSource r) throws PDFException {
		PdfObject value;
		PdfArray result = new PdfArray();

		while (true) {
			value = readValue(in, stack, dp, r);
			if (value instanceof PdfNull2) throw new PDFException("Unexpected end of file reading dictionary.");
			if (value instanceof PdfToken) break;
			result.add(value);
		}

		return result;
	}
	
	/**
	 * Collects values up to the first bare token, normally >>, then pairs them as key and value.
	 * Pairing stops at the first key that is not a name, returning the entries added so far, and
	 * an odd trailing value is dropped. For example, /A 1 /B gives just A = 1.
	 */
	private static PdfDictionary readDictionary(ByteSource in, LinkedList<PdfObject> stack, DocumentParser dp, RandomAccessSource r) throws PDFException {
		PdfObject value;
		Vector<PdfObject> keyValuePairs = new Vector<PdfObject>();
		
		while (true) {
			value = readValue(in, stack, dp, r);
			if (value instanceof PdfNull2) throw new PDFException("Unexpected end of file reading dictionary.");
			if (value instanceof PdfToken) break;
			keyValuePairs.add(value);
		}

		PdfDictionary result = new PdfDictionary();

		if (keyValuePairs.size() > 0) {
			int p = 0;
			while (p + 1 < keyValuePairs.size()) {
				PdfObject key = keyValuePairs.get(p++);
				if (!(key instanceof PdfName)) return result;
				value = keyValuePairs.get(p++);
				result.putEntry(key.toString(),	value);
			}
		}

		return result;
	}
	
	/**
	 * Adds each fraction digit scaled by a shrinking power of ten: 3.25 becomes 3 + 0.1*2 +
	 * 0.01*5. A '-' is consumed and ignored, and the sign from the caller is applied last.
	 */
	private static PdfNumber readReal(ByteSource in, int intPart, boolean negative) throws IOException {
		double result = (double) intPart;
		double adjustment = 0.1;

		while (true) {
			int c = in.peek();
			if (c >= '0' && c <= '9') {
				result += adjustment * (c - '0');
				adjustment *= 0.1;
			} else if (c == '-') {
				// waste char
			} else break;
			in.read();
		}

		return new PdfNumber(negative ? -result : result);
	}

	/**
	 * Reads regular characters (Lexer.charTypes 0) after the slash and decodes each #xx escape
	 * into one char. A # not followed by two hex digits is kept literally, together with the
	 * single hex digit after it if there is one.
	 */
	private static PdfName readName(ByteSource in) throws IOException, PDFException {
		StringBuffer sb = new StringBuffer();

		int c = in.peek();
		int c2;

		while (c != -1 && Lexer.charTypes[c] == 0) {
			in.read();
			if (c == '#') {
				c2 = in.peek();
				if (StringUtil.isHexChar(c2)) {
					in.read();
					c = in.peek();
					if (StringUtil.isHexChar(c)) {
						in.read();
						sb.append((char) ((StringUtil.hexValue(c2) << 4) + StringUtil.hexValue(c)));
					} else {
						sb.append('#');
						sb.append((char) c2);
					}
				} else {
					sb.append('#');
				}
			} else {
				sb.append((char) c);
			}

			c = in.peek();
		}

		return new PdfName(sb.toString());
	}

	/**
	 * Reads up to the matching close paren, counting nesting, so (a(b)c) yields a(b)c with the
	 * inner parens kept.
	 */
	private static PdfString readLiteralString(int lastRead, ByteSource in) throws IOException, PDFException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		
		int parens = 1;
		boolean done = false;
		// Loop while we have not finished reading the string
		do {
			int c = in.read();
			switch (c) {
			case -1:
				throw new PDFException("Unterminated string");
				
			case '(':
				++parens;
				break;
				
			case ')':
				if (--parens == 0) {
					done = true;
					// The closing paren itself is not written.
					c = -1;
				}
				break;
			
			// Handle escaped characters
			case '\\':
				switch (c = in.read()) {
				case -1:
					throw new PDFException("Unterminated string");
				
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				case 't':
					c = '\t';
					break;
				case 'b':
					c = 8;
					break;
				case 'f':
					c = 12;
					break;
					
				// Escaped end-line.  Does not add anything to the result			
				case '\r':
					if (in.peek() == '\n') {
						// Consume next character too
						in.read();
					}
				case '\n':
					c = -1;
					break;
				
				// Takes one to three octal digits: \101 gives 65 and \7 gives 7. A value above
				// 255, such as \777, goes to ByteArrayOutputStream.write, which keeps only the low
				// eight bits.
				case '0': case '1': case '2': case '3':
				case '4': case '5': case '6': case '7':
					int x = c - '0';
					c = in.peek();
					// Process up to 3 octal digits as a single octal value
					if (c >= '0' && c <= '7') {
						in.read();
						x = (x << 3) + (c - '0');
						c = in.peek();
						if (c >= '0' && c <= '7') {
							in.read();
							x = (x << 3) + (c - '0');
						}
					}
					
					c = x;
					break;
					
				// Any other escaped character, including \\, \( and \), is written as itself.
				default:
					break;
				}
			}
			
			// Only append the byte if it's not -1 (which is used to indicate intermediate processing)
			if (c != -1) {
				b.write(c);
			}
		} while (!done);
		
		return new PdfString(b.toByteArray());
	}

	/**
	 * Decodes hex digits two at a time into bytes, skipping whitespace (charTypes 1), until '>'.
	 * An odd final digit is padded as a high nibble, so <ABC> yields AB C0.
	 */
	private static PdfString readHexString(int lastRead, ByteSource in) throws IOException, PDFException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();

		int c = lastRead;
		int bitCount = 0;
		int value = 0;
		
		while (c != '>') {
			if (c == -1)
				throw new PDFException("Unterminated hex string");
			else if (Lexer.charTypes[c] == 1) {
				// do nothing, skip whitespace
			} else {
				value = value << 4;
				
				if (StringUtil.isHexChar(c)) {
					value += StringUtil.hexValue(c);
				} else
					throw new PDFException("Illegal character " + c + " in hex string.");
				
				// bitCount counts hex digits, not bits.
				bitCount++;
				
				if (bitCount == 2) {
					b.write(value);
					bitCount = 0;
					value = 0;
				}
			}
			
			c = in.read();
		}

		if (bitCount == 1) {
			value = value << 4;
			b.write(value);
		}

		return new PdfString(b.toByteArray(), 1);
	}
	
	/**
	 * Collects the digit characters first and then packs them. With an odd count, the lone first
	 * digit becomes the first byte, so <ABC> yields 0A BC. An empty string gives an empty array
	 * built with the one-argument constructor.
	 */
	private static PdfString readCompactHexString(int lastRead, ByteSource in) throws IOException, PDFException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c = lastRead;

		while (c != '>') {
			if (c == -1)
				throw new PDFException("Unterminated hex string");
			else if (Lexer.charTypes[c] == 1) {
				// do nothing, skip whitespace
			} else {
				if (StringUtil.isHexChar(c)) {
					bos.write(c);
				} else
					throw new PDFException("Illegal character " + c + " in hex string.");
			}
			c = in.read();
		}

		byte[] bos_ba = bos.toByteArray();
		if (bos_ba.length == 0) {
			return new PdfString(new byte[0]);
		}
		
		// The byte count rounds up, so 3 digits need 2 bytes.
		byte[] buf = new byte[bos_ba.length/2 + bos_ba.length%2];
		
		// With an odd digit count the lone leading digit forms the first byte
		int start = 0;
		if (bos_ba.length % 2 == 0) {
			buf[0] = (byte) ((StringUtil.hexValue(bos_ba[0] & 0xff) << 4) + StringUtil.hexValue(bos_ba[1] & 0xff));
			start = 2;
		} else {
			buf[0] = (byte) StringUtil.hexValue(bos_ba[0] & 0xff);
			start = 1;
		}
		for (int i = 1; i < buf.length; i++) {
			buf[i] = (byte) ((StringUtil.hexValue(bos_ba[start] & 0xff) << 4) + StringUtil.hexValue(bos_ba[start+1] & 0xff));
			start += 2;
		}		

		return new PdfString(buf, 1);
	}

	/**
	 * Collects the first character plus the regular characters that follow it. true, false and
	 * null are matched by prefix, so truex also reads as true. Any other word, such as obj, R or
	 * stream, becomes a PdfToken.
	 */
	private static PdfObject readKeyword(int lastRead, ByteSource in) throws IOException, PDFException {
		StringBuffer kw = new StringBuffer();
		kw.append((char) lastRead);
		int c = in.peek();

		while (c != -1 && Lexer.charTypes[c] == 0) {
			in.read();
			kw.append((char) c);
			c = in.peek();
		}

		String val = kw.toString();
		
		if (val.startsWith("true"))
			return PdfBoolean.TRUE;
		else if (val.startsWith("false"))
			return PdfBoolean.FALSE;
		else if (val.startsWith("null"))
			return PdfNull.NULL;
		else
			return new PdfToken(val);
	}
}
