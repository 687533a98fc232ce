/*
 * Checks the syntax of one indirect object read from an OffsetTokenReader: the "N G obj" header
 * with its spacing and EOLs, the contents (a dictionary with an optional stream, or an array), and
 * the closing endobj. Deviations are reported to the ErrorHandler as results, while structural
 * failures throw PDFException. parse runs checkHeader, parseContents and checkEndObj in that order
 * on one shared reader, so each step starts exactly where the previous one stopped. Tokens come
 * from a small lexer (dispatchToken or readToken, then readNumber, readName and the other
 * readers), and parseObjectOrReference uses a pushback list to look ahead for "N G R" references.
 * Stream checks open extra readers on the DocumentParser's byte source at computed offsets and
 * then move the caller's reader past endstream.
 */
package com.solvalio.tb.parser;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.io2.Lexer;
import com.solvalio.pdf.io2.OffsetTokenReader;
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
import com.solvalio.tb.g.nodes.RootNode;
import com.solvalio.tb.pdfa.checks.IndirectObjectSyntaxError;
import com.solvalio.tb.pdfa.checks.StreamSyntaxError;
import com.solvalio.tb.pdfa.checks.StringSyntaxError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

public class IndirectObjectParser {
	/**
	 * Supplies the byte source for the extra readers opened at absolute offsets, and is passed to
	 * PdfReference so references belong to the same document.
	 */
	private DocumentParser reader;
	/**
	 * Receives every finding: addResult for syntax check results, addMessage for implementation
	 * limit notes.
	 */
	private ErrorHandler errors;
	/**
	 * Passed to every error factory call; it stays null when the two-argument constructor is used.
	 */
	private RootNode context;
	
	public IndirectObjectParser(DocumentParser reader, ErrorHandler errors) {
		this.reader = reader;
		this.errors = errors;
	}
	
	/**
	 * Takes the root node's document parser as the reader and its options as the error handler.
	 */
	public IndirectObjectParser(RootNode context) {
		this(context.getDocument().pdfDocument, context.getOptions());
		this.context = context;
	}
	
	/**
	 * Consumes whitespace and returns how many bytes were skipped. With canHaveEOLs false it stops
	 * before CR or LF, so callers can test the EOL on its own; for example, " \t\nX" returns 2 and
	 * leaves the LF unread.
	 */
	private int skipWhitespace(OffsetTokenReader reader, boolean canHaveEOLs) throws IOException {
		int numSkipped = 0;
		int c = reader.peek();
		
		while (c != -1 && Lexer.isWhitespace((char) c) && (canHaveEOLs || (c != '\r' && c != '\n'))) {
			reader.read();
			c = reader.peek();
			++numSkipped;
		}
		
		return numSkipped;
	}
	
	/**
	 * The three steps must run in this order because they share the reader position; an
	 * IOException from any step becomes a PDFException with a generic message.
	 */
	public void parse(OffsetTokenReader reader) throws PDFException {
		try {
			// -------------------------------------------------------------
			//     Check the header
			// -------------------------------------------------------------
			checkHeader(reader);
			
			// -------------------------------------------------------------
			//     Parse the contents
			// -------------------------------------------------------------
			parseContents(reader);
			
			// -------------------------------------------------------------
			//     Check the end
			// -------------------------------------------------------------
			checkEndObj(reader);
		} catch (IOException e) {
			throw new PDFException("Error parsing Indirect Object");
		}
	}
	
	/**
	 * Example: "...>>  \n\nendobj\n" skips the two spaces, skipEol takes the first LF, and the
	 * second LF is counted as additional whitespace, so missingEolBeforeEndobj is reported even
	 * though endobj is found.
	 */
	private void checkEndObj(OffsetTokenReader reader) throws IOException, PDFException {
		// Skip the whitespace that remains on the current line.
		skipWhitespace(reader, false);
		
		// The contents must be followed by an EOL.
		if (!skipEol(reader)){
			errors.addResult(IndirectObjectSyntaxError.instance.missingEolBeforeEndobj(context));
		}
		
		// Any further whitespace before the endobj keyword, EOLs included, is counted.
		int additionalWhitespaceCount = skipWhitespace(reader, true);
		
		// Now we will read the next token, it must be endobj.
		PdfObject obj = readToken(reader);
		
		if (obj instanceof PdfToken && ((PdfToken)obj).isStringEqual("endobj")) {
			//If we have any additional whitespace, then we are missing an EOL 
			//character before endobj
			if (additionalWhitespaceCount > 0){
				errors.addResult(IndirectObjectSyntaxError.instance.missingEolBeforeEndobj(context));
			}
			
			// The endobj keyword must be followed by an EOL.
			if (!skipEol(reader)) {
				errors.addResult(IndirectObjectSyntaxError.instance.missingEolAfterEndobj(context));
			}
		} else {
			errors.addResult(IndirectObjectSyntaxError.instance.endobjNotFound(context));
		}
	}
	
	/**
	 * Does nothing unless the next token is "stream". The work is done on a separate reader opened
	 * at the caller's offset; at the end the caller's reader is advanced by the same distance,
	 * which leaves it just after endstream when that keyword is found.
	 */
	private void readStream(PdfDictionary dict, OffsetTokenReader reader) throws PDFException, IOException {
		// We need to read stream -- We will do this manually
		OffsetTokenReader tokenReader = new OffsetTokenReader(this.reader.getByteSource(), reader.getOffset());
		// Empty, so nextObject always lexes from the byte source here.
		LinkedList<PdfObject> pushbackList = new LinkedList<PdfObject>();
		PdfObject tok = nextObject(tokenReader, pushbackList);
		if (!tok.isStringEqual("stream")) return;
		boolean missingEOL = false;
		
		try {
			// After "stream", only CRLF or a lone LF is accepted. A lone CR or any other byte sets
			// missingEOL and skips to the next LF, so "stream\r\n" passes but "stream\rX" is
			// reported.
			int c = tokenReader.peek();
			if (c == '\r' || c == '\n') {
				if (c == '\r') {
					tokenReader.read();
					if( tokenReader.peek() != '\n' ) {
						missingEOL = true;
						int c1 = tokenReader.read();
						while( (c1 != '\n') && (c1 != -1)) {
							c1 = tokenReader.read();
						}
					} else {
						tokenReader.read();
					}
				} else { //c == \n
					tokenReader.read();
				}
			} else { //missing EOL
				missingEOL = true;
				int c1 = tokenReader.read();
				while( c1 != '\n' && c1 != -1) {
					c1 = tokenReader.read();
				}
			}
			
		} catch (IOException e) {
			// A read failure while checking the EOL is reported the same way as a missing EOL.
			missingEOL = true;
		}
		
		if (missingEOL){
			errors.addResult(StreamSyntaxError.instance.streamTokenError(context));
		}

		//Set up a pdfstream from the dictionary we got
		long streamOffset = tokenReader.getOffset();

		// The stream is built only to read its Length from the dictionary; the reader starts one
		// byte before the first data byte.
		StreamReader dr = new StreamReader(this.reader.getByteSource(), streamOffset - 1);
		int streamLength = new PdfStream(dict, dr).getLength();
		
		try {
			// With a correct EOL, the search for endstream starts right after Length data bytes;
			// otherwise it continues from wherever the EOL skip stopped.
			if (!missingEOL) {
				tokenReader = new OffsetTokenReader(this.reader.getByteSource(), streamOffset + streamLength);
			}
			
			
			// Returns the offset of the 'e' of endstream and leaves tokenReader just past the
			// keyword.
			long af1 = findEndStream(tokenReader);

			// The endstream keyword must be preceded by an EOL
			OffsetTokenReader tr = new OffsetTokenReader(this.reader.getByteSource(), af1 - 1);
			if (tr.peek() != '\n' && tr.peek() != '\r'){
				errors.addResult(StreamSyntaxError.instance.endstreamTokenError(context));
			}
			tr.close();
		} catch (IOException e) {
			errors.addResult(StreamSyntaxError.instance.endstreamTokenError(context));
		}
		
		try {
			OffsetTokenReader eolReader;
			if (missingEOL){
				// When the EOL after "stream" was bad, the scan starts at the data itself, so an
				// EOL inside the data can count as the last one.
				eolReader = new OffsetTokenReader(this.reader.getByteSource(), streamOffset);
			} else {
				eolReader = new OffsetTokenReader(this.reader.getByteSource(), streamOffset + streamLength);
			}
			
			// Offset of the last CR or LF before endstream; a CRLF counts at the CR's offset.
			long endOfStream = findLastEol(eolReader);
			
			// Compare the data length up to the last EOL before endstream with the Length entry
			if (endOfStream - streamOffset != streamLength){
				OffsetTokenReader nextReader = new OffsetTokenReader(this.reader.getByteSource(), endOfStream + 1);
				
				// The one tolerated difference: Length counts the CR of a CRLF. For example,
				// Length 10, data at 100, CR at 109 and LF at 110 gives endOfStream 109; the byte
				// at 110 is LF and 110 - 100 = 10, so nothing is reported.
				if ((nextReader.peek() != '\n') || (endOfStream + 1 - streamOffset != streamLength)){
					errors.addResult(StreamSyntaxError.instance.lengthMismatchError(context));
				}
				nextReader.close();				
			}
		} catch (IOException e) {
			errors.addResult(StreamSyntaxError.instance.endstreamTokenError(context));
		}
		
		// Moves the caller's reader to where tokenReader stopped, so checkEndObj begins right
		// after the stream.
		reader.skip(tokenReader.getOffset() - reader.getOffset());
	}

	/**
	 * Same mapping as dispatchToken, except that it reads the first byte itself and skips neither
	 * whitespace nor comments. Both -1 and -2 become PdfNull2, told apart by its flag.
	 */
	private PdfObject readToken(OffsetTokenReader r) throws IOException, PDFException{
		int c = r.read();

		//EOF or EOP
		if (c == -1) {
			return new PdfNull2(false);
		} else if (c == -2) {
			return new PdfNull2(true);
		} else if ((c >= '0' && c <= '9') || c == '-' || c == '.') {
			return readNumber(c,r);
		} else if (c == '(') {
			return readLiteralString(c,r);
		} else if (c == '/') {
			return readName(r);
		} else if (c == '[') { 
			return new PdfToken("[");
		} else if (c == ']') {
			return new PdfToken("]");
		} else if (c == '<') {
			c = r.read();
			if (c == '<') {
				return new PdfToken("<<");
			} else {
				return readHexString(c,r);
			}
		} else if (c == '>') {
			c = r.read();
			if (c == '>') {
				return new PdfToken(">>");
			} else {
				throw new PDFException("Illegal character '>'");
			}
		} else if (c == ')') {
			throw new PDFException("Illegal character '" + c + "'");
		}
		
		return readKeyword(c,r);
	}
	
	/**
	 * Only a dictionary or an array is parsed further. Another keyword token throws, and any
	 * object that is not a PdfToken returns without further checks.
	 */
	private void parseContents(OffsetTokenReader reader) throws IOException, PDFException{
		skipWhitespace(reader, true);
		// A dictionary (possibly followed by a stream) or an array is parsed further
		PdfObject obj = readToken(reader);
		
		if (obj instanceof PdfToken){
			PdfToken tok = (PdfToken)obj;
			if (tok.isStringEqual("<<")){
				// The "<<" has already been consumed, so readDictionary begins at the first key;
				// readStream then checks for an optional following stream.
				PdfDictionary dict = readDictionary(reader, new LinkedList<PdfObject>(), this.reader);
				readStream(dict, reader);
			} else if (tok.isStringEqual("[")){
				readArray(reader, new LinkedList<PdfObject>(), this.reader);
			} else {
				throw new PDFException("Error parsing Indirect Object");
			}
		}
	}
	
	
	/**
	 * Example: "12 0 obj\n" passes cleanly; "12  0 obj\n" reports objectNumberWhitespace; a
	 * missing number, generation or obj keyword throws. A null from readObjectAt (offset past end
	 * of input) also ends in "Object number not found".
	 */
	private void checkHeader(OffsetTokenReader reader) throws PDFException {
		//Check for an object number
		PdfObject obj = readObjectAt(reader);
		
		if( obj instanceof PdfNumber2 ) {
			//If we have an object number, we should have a generation number next
			int whitespaceCount = 0;

			//Count the whitespace after the object number
			try {
				whitespaceCount = skipWhitespace(reader, false);
			} catch (IOException e) {
				e.printStackTrace();
				throw new PDFException("Error reading file.");
			}
			
			// nextObject skips comments and whitespace on its own, so the spaces must be counted
			// beforehand; with a fresh pushback list, the token is always lexed from the reader.
			PdfObject genObj = nextObject(reader, new LinkedList<PdfObject>());
			if (genObj instanceof PdfNumber2) {
				//There should have been exactly one space between the object number and the generation number
				if (whitespaceCount != 1) {
					errors.addResult(IndirectObjectSyntaxError.instance.objectNumberWhitespace(context));
				}
				
				//Next, we have to have the obj keyword
				try {
					whitespaceCount = skipWhitespace(reader, false);
				} catch (IOException e) {
					e.printStackTrace();
					throw new PDFException("Error reading file.");
				}
				
				PdfObject objKeywordObj = nextObject(reader, new LinkedList<PdfObject>());
				if (objKeywordObj.isStringEqual("obj")) {
					//There should have been exactly one space between the generation number and the obj keyword
					if (whitespaceCount != 1) {
						errors.addResult(IndirectObjectSyntaxError.instance.generationWhitespace(context));
					}
					
					//Followed by a EOL
					try {
						if (!skipEol(reader)){
							errors.addResult(IndirectObjectSyntaxError.instance.objKeywordNotFollowedByEol(context));
						}
					} catch (IOException e) {
						e.printStackTrace();
						throw new PDFException("Error reading file.");
					}
				} else {
					throw new PDFException("obj keyword not found");
				}
			} else {
				throw new PDFException("Generation number not found");
			}
		} else {
			throw new PDFException("Object number not found");
		}
	}

	/**
	 * Records a thrown PDFException as a PageEntry result carrying its message, so the caller sees
	 * one outcome either way; it returns null in every case.
	 */
	public PdfObject tryParse(OffsetTokenReader reader) throws PDFException {
		try {
			parse(reader);
		} catch (PDFException e){
			errors.addResult(new PageEntry("Syntax Error (Indirect Object)", e.getMessage(), -1, true, true));
		}
		return null;
	}
	
	/**
	 * Consumes a single EOL: CR, CRLF or LF. On "\r\n\n" it takes only the first two bytes; on
	 * anything else it consumes nothing and returns false.
	 */
	private boolean skipEol(OffsetTokenReader reader) throws IOException {
		if (reader.peek() == '\r') { //MACOS
			reader.read();
			if (reader.peek() == '\n'){ //WINDOWS
				reader.read();
			}
			return true;
		} else if (reader.peek() == '\n') { //UNIX
			reader.read();
			return true;
		}
	
		return false;
	}

	/**
	 * Reads up to three objects ahead. "5 0 R" becomes a PdfReference to object 5, generation 0;
	 * for "5 0 obj", 5 is returned and 0 and obj are appended to the pushback list, which
	 * nextObject drains in FIFO order, so they come back next in their original order.
	 */
	private PdfObject parseObjectOrReference(ByteSource r, LinkedList<PdfObject> pushbackList, DocumentParser reader) throws PDFException {
		PdfObject obj = nextObject(r, pushbackList);
		
		if (obj instanceof PdfNumber2){ //We could have a reference!
			PdfObject obj2 = nextObject(r, pushbackList);
			
			if (obj2 instanceof PdfNumber2){
				PdfObject obj3 = nextObject(r, pushbackList);
				
				
				if (obj3.isStringEqual("R")){
					return new PdfReference(reader, obj.getIntValue(), obj2.getIntValue());
				} else {
					pushbackList.add(obj2);
					pushbackList.add(obj3);
					return obj;
				}
			} else {
				pushbackList.add(obj2);
				return obj;
			}
		} else if (obj.isStringEqual("<<")){
			obj = readDictionary(r, pushbackList, reader);
			//Here we must also handle streams
			PdfObject tok = nextObject(r, pushbackList);
			if (tok.isStringEqual("stream")){
				//We have a stream
				boolean missingEOL = false;
				
				try {
					int c = r.peek();
					if (c == '\r' || c == '\n') {
						if (c == '\r') {
							r.read();
							if( r.peek() != '\n' ) {
								missingEOL = true;
								int c1 = r.read();
								while( c1 != '\n' && c1 != -1) {
									c1 = r.read();
								}
							} else {
								r.read();
							}
						} else { //c == \n
							r.read();
						}
					} else { //missing EOL
						missingEOL = true;
						int c1 = r.read();
						while( c1 != '\n' && c1 != -1) {
							c1 = r.read();
						}
					}
					
				} catch (IOException e) {
					missingEOL = true;
				}
				
				if (missingEOL) {
					errors.addResult(StreamSyntaxError.instance.streamTokenError(context));
				}
				
				//Set up a pdfstream from the dictionary we got
				long streamOffset = r.getOffset();
				// wr starts at the first data byte before findEndStream moves r, so findLastEol
				// scans from the data start.
				StreamReader dr = new StreamReader(reader.getByteSource(), r.getOffset() - 1);
				OffsetTokenReader wr = new OffsetTokenReader(reader.getByteSource(), r.getOffset());
				
				try {
					
					// Also moves r past endstream, so parsing continues after the stream.
					long af = findEndStream(r);
					OffsetTokenReader tr = new OffsetTokenReader(reader.getByteSource(), af - 1);
					
					if (tr.peek() != '\n' && tr.peek() != '\r'){
						errors.addResult(StreamSyntaxError.instance.endstreamTokenError(context));
					}
					
					tr.close();
				} catch (IOException e) {
					errors.addResult(StreamSyntaxError.instance.endstreamTokenError(context));
				}

				
				
				PdfStream stream = new PdfStream((PdfDictionary)obj, dr);

				int streamLength = stream.getLength();
				try {
					long endOfStream = findLastEol(wr);
					// Unlike readStream, this branch has no CRLF tolerance: any difference is
					// reported.
					if (endOfStream - streamOffset != streamLength){
						errors.addResult(StreamSyntaxError.instance.lengthMismatchError(context));
					}
					
				} catch (IOException e) {
					errors.addResult(StreamSyntaxError.instance.endstreamTokenError(context));
				}
				obj = stream;
			} else {
				// Not a stream: the token is handed back for the next read.
				pushbackList.add(tok);
			}
		} else if (obj.isStringEqual("[")){
			obj = readArray(r, pushbackList, reader);
		}
		
		return obj;
	}
	
	/**
	 * Skips to each 'e' and tries to read "endstream". On a match it returns the offset of the
	 * 'e'; at end of input it returns the current offset. Bytes consumed by a failed match are not
	 * rescanned.
	 */
	private long findEndStream(ByteSource r) throws IOException{
		while (r.peek() != -1){
			while (r.peek() != 'e' && r.peek() != -1){
				r.read();
			}
			long at = r.getOffset();
			
			String str = "endstream";
			boolean succ = true;
			for (int i = 0; i < str.length(); i++){
				int c = r.read();
				if (c != str.charAt(i)){
					succ = false;
					break;
				}
			}
			if (succ) return at;
		}
		return r.getOffset();
	}
	
	
	/**
	 * Remembers the offset of the most recent CR or LF and returns it once "endstream" is matched.
	 * It returns -1 at end of input and 0 if endstream is reached before any EOL; the match uses
	 * peek, so the mismatching byte is examined again.
	 */
	private long findLastEol(ByteSource r) throws IOException{
		long last = 0;
		while (r.peek() != -1){
			while (r.peek() != '\r' && r.peek() != '\n' && r.peek() != 'e' && r.peek() != -1){				
				r.read();
			}
			if (r.peek() == '\r'){
				last = r.getOffset();
				r.read();
				if (r.peek() == '\n'){ //WINDOWS
					r.read();
				}
			} else if (r.peek() == '\n'){
				last = r.getOffset();
				r.read();
			} else {
				String str = "endstream";
				boolean succ = true;
				for (int i = 0; i < str.length(); i++){
					if (r.peek() != str.charAt(i)){
						succ = false;
						break;
					} else {
						r.read();
					}
				}
				if (succ) return last;
			}
		}
		
		return -1;
	}

	/**
	 * Objects pushed back earlier are returned first; otherwise comments and whitespace are
	 * skipped and one token is lexed. A null list is allowed.
	 */
	private PdfObject nextObject(ByteSource r, LinkedList<PdfObject> pushbackList) throws PDFException {
		if (pushbackList != null && pushbackList.size() > 0) {
			return pushbackList.removeFirst();
		} else {			
			try {
				int c = Lexer.skipCommentsAndWhitespace(r);
				return dispatchToken(r, c);
			} catch (IOException e){
				e.printStackTrace();
				throw new PDFException("Error reading file.");
			}
		}
	}
	
	
	/**
	 * The byte before the offset must be CR or LF; at offset 0, previous stays 0 and is reported
	 * too. Leading whitespace or a comment is also reported and then skipped. Returns null when
	 * nothing can be read.
	 */
	private PdfObject readObjectAt(OffsetTokenReader reader) throws PDFException {
		try {
			int previous = 0;
			
			//We need to know if the character before the offset of the document we are
			//trying to read is a '\n' | '\r'
			if (reader.getOffset() > 0){
				previous = this.reader.getByteSource().readByte(Math.max(reader.getOffset() - 1, 0));
			} 
			
			if (previous != '\r' && previous != '\n') {
				errors.addResult(IndirectObjectSyntaxError.instance.objectNumberNotAfterEol(context));
			}
			
			int c = reader.peek();
			
			//Nothing can be read at the object's offset
			if (c == -1){
				errors.addResult(IndirectObjectSyntaxError.instance.objectLocationPastEof(context));
				return null;
			}
			
			// If the offset is pointing to whitespace or a comment, we have to move forward
			// until we hit a character that is neither.
			
			if (c == '%' || Lexer.isWhitespace((char) c)) {
				errors.addResult(IndirectObjectSyntaxError.instance.objectNumberNotAfterEol(context));
				c = Lexer.skipCommentsAndWhitespace(reader);
			} else {
				c = reader.read();
			}
			
			return dispatchToken(reader, c);

		} catch (IOException e) {
			e.printStackTrace();
			throw new PDFException("Error reading file.");
		}
	}

	/**
	 * Chooses a token reader from the first byte c, which has already been consumed.
	 */
	private PdfObject dispatchToken(ByteSource r, int c) throws IOException, PDFException {
		//EOF or EOP
		if (c == -1) {
			return new PdfNull2(false);
		} else if (c == -2) {
			return new PdfNull2(true);
		} else if ((c >= '0' && c <= '9') || c == '-' || c == '.') {
			return readNumber(c,r);
		} else if (c == '(') {
			return readLiteralString(c,r);
		} else if (c == '/') {
			return readName(r);
		} else if (c == '[') { 
			return new PdfToken("[");
		} else if (c == ']') {
			return new PdfToken("]");
		} else if (c == '<') {
			c = r.read();
			if (c == '<') {
				return new PdfToken("<<");
			} else {
				return readHexString(c,r);
			}
		} else if (c == '>') {
			c = r.read();
			if (c == '>') {
				return new PdfToken(">>");
			} else {
				throw new PDFException("Illegal character '>'");
			}
		} else if (c == ')') {
			throw new PDFException("Illegal character '" + c + "'");
		}
		
		return readKeyword(c,r);
	}
	
	/**
	 * Accumulates digits in a long and switches to readReal at '.'. For example, "-42" gives -42,
	 * and "-.5" reaches '.' with sofar 0, which gives readReal(0, true) = -0.5. Values outside the
	 * int range are noted but still cast to int, which keeps only the low 32 bits.
	 */
	private PdfObject readNumber(int c, ByteSource r) throws IOException{
		boolean negative = false;
		long sofar = 0;
		
		if (c == '-') {
			negative = true;
		} else if (c == '.'){
			return readReal(r, 0, false);
		} else {
			sofar = c - '0';
		}
		
		while (true) {
			c = r.peek();
			if (!StringUtil.isDigit(c)) {
				break;
			}
			r.read();
			sofar = ((10 * sofar)+ (c - '0'));
		}
		
		// If we got a '.', we're a real
		if (c == '.') {
			r.read(); //Sacrifice '.'
			return readReal(r, (int)sofar, negative);
		}
		
		if (negative) {
			sofar = -sofar;
		}
		
		// Check for limits
		if (sofar > 0x7FFFFFFFL) {
			errors.addMessage("Implementation Limits", "Integer greater than 2^31 - 1", -1);
		} else if (sofar < (long)0x80000000) {
			errors.addMessage("Implementation Limits", "Integer less than -(2^31)", -1);
		}
		
		return new PdfNumber2((int)sofar);
	}
	
	/**
	 * Any PdfToken ends the array and is discarded, not only "]". End of input throws.
	 */
	private PdfArray readArray(ByteSource reader, LinkedList<PdfObject> pushbackList, DocumentParser r) throws PDFException {
		PdfArray array = new PdfArray();

		while (true) {
			PdfObject obj = parseObjectOrReference(reader, pushbackList, r);
			
			if (obj instanceof PdfNull2) {
				throw new PDFException("Unexpected end of file reading dictionary.");
			} else if (obj instanceof PdfToken) {
				return array;
			}
			
			array.add(obj);
		}
	}
	
	
	/**
	 * Collects objects until a PdfToken, then pairs them as key and value. Pairing stops at the
	 * first key that is not a name, and an odd object left at the end is dropped; for example, /A
	 * 1 /B gives only A = 1.
	 */
	private PdfDictionary readDictionary(ByteSource reader, LinkedList<PdfObject> pushbackList, DocumentParser r) throws PDFException {
		Vector<PdfObject> objs = new Vector<PdfObject>();

		while (true) {
			PdfObject obj = parseObjectOrReference(reader, pushbackList, r);
			
			if (obj instanceof PdfNull2) {
				throw new PDFException("Unexpected end of file reading dictionary.");
			} else if (obj instanceof PdfToken) {
				PdfDictionary dict = new PdfDictionary();
				
				if (objs.size() > 0){
					int cnt = 0;
					while(cnt + 1 < objs.size()){
						PdfObject key = objs.get(cnt++);
						
						if (!(key instanceof PdfName)) break;
						
						PdfObject val = objs.get(cnt++);
						
						dict.putEntry(key.toString(), val);
					}
				}
				
				return dict;
			}
			
			objs.add(obj);
		}
	}
	
	/**
	 * Adds each fractional digit with weights 0.1, 0.01 and so on; for example, integer 3 followed
	 * by "25" gives 3 + 0.2 + 0.05. The sign applies to the whole value.
	 */
	private PdfNumber readReal(ByteSource reader, int integer, boolean negative) throws IOException{
		double value = integer;
		double mul = 0.1;
		int c = 0;
		
		while (true) {
			c = reader.peek();
			
			if (!StringUtil.isDigit((char) c)) {
				break;
			}
			reader.read();
			value = value + (mul*(c - '0'));
			mul *= 0.1;
		}

		if (negative)
			value = -value;
		
		return new PdfNumber(value);		
	}

	/**
	 * Reads until a byte whose Lexer.charTypes entry is nonzero. "#41" becomes (4 << 4) + 1 = 65;
	 * "#4" followed by a non-hex byte keeps "#4" as written, and a lone "#" is kept. Names longer
	 * than 127 characters are noted.
	 */
	private PdfName readName(ByteSource reader) throws IOException, PDFException {
		StringBuffer buf = new StringBuffer();
		
		int c = reader.peek();
		
		while (true) {
			
			if (c == -1 || Lexer.charTypes[c] != 0) {
				break;
			}
			
			reader.read();

			// Check for a '#'
			if (c == '#') {
				int c1 = reader.peek();
				
				if (StringUtil.isHexDigit(c1)) {
					reader.read();
					int c2 = reader.peek();
					
					if (StringUtil.isHexDigit(c2)) {
						reader.read();
						int code = (StringUtil.hexValue(c1) << 4) + StringUtil.hexValue(c2);
						buf.append((char) code);
						// Already got next char
						c = reader.peek();
						continue;
					} else {
						buf.append('#').append((char) c1);
						// Already got next char
						c = reader.peek();
						continue;
					}
				} else {
					// Just append the '#' as-is
					buf.append('#');
				}
			} else {
				buf.append((char) c);
			}
			
			c = reader.peek();
		}
		
		// Check the size limit
		if (buf.length() > 127) {
			errors.addMessage("Implementation Limit", "PDFName with more than 127 bytes", -1);
		}
		
		return new PdfName(buf.toString());
	}
	
	/**
	 * The opening '(' has already been consumed; parencount tracks nesting, so "(a(b)c)" keeps its
	 * inner parentheses, and the final ')' is not written.
	 */
	private PdfString readLiteralString(int c, ByteSource reader) throws IOException, PDFException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int parencount = 1;
		boolean done = false;
		char octal = 0;
			
		while (!done) {
			c = -1;
			int next = reader.read();
			
			switch (next) {
				case -1:
					// EOF
					throw new PDFException("Unterminated string");
					
				case '\\':
					// Escape
					int escaped = reader.read();
					
					switch (escaped) {
						case -1:
							// EOF
							throw new PDFException("Unterminated string");
							
						// A backslash before CR, CRLF or LF is a line continuation: nothing is
						// written.
						case '\r':
							// Check for \r\n
							if (reader.peek() == '\n') {
								reader.read();
							}
							break;

						case '\n':
							// ignore these characters.
							break;
							
						case 'n':
							// Newline
							c = '\n';
							break;
						
						case 'r':
							// Carriage return
							c = '\r';
							break;
						
						case 't':
							// Tab
							c = '\t';
							break;
						
						case 'b':
							// Backspace
							c = '\b';
							break;
						
						case 'f':
							// Formfeed
							c = '\f';
							break;
						
						case '\\':
							c = escaped;
							break;
						
						case '(':
							c = escaped;
							break;
						
						case ')':
							c = escaped;
							break;
							
						case '0': // fall through
						case '1': // fall through
						case '2': // fall through
						case '3': // fall through
						case '4': // fall through
						case '5': // fall through
						case '6': // fall through
						case '7':
							// Up to three octal digits: "\101" gives 65, while "\0053" takes 005
							// and leaves '3' as a literal byte. ByteArrayOutputStream.write keeps
							// the low 8 bits, so "\777" (511) writes 255.
							octal = (char)(escaped - '0');
						
							int peeked = reader.peek();
							
							if (peeked >= '0' && peeked <= '7') {
								reader.read();
								octal = (char) ((octal << 3) + (peeked - '0'));
								peeked = reader.peek();
							
								if (peeked >= '0' && peeked <= '7') {
									reader.read();
									octal = (char) ((octal << 3) + (peeked - '0'));
								}
							}
							
							c = octal;
							break;
							
						default:
							// Leave it as-is without the slash
							c = escaped;
							break;
					}
					break;
					
				case '(':
					parencount++;
					c = next;
					break;
				
				case ')':
					parencount--;
					if (parencount == 0) {
						done = true;
						break;
					}
					// Intentionally fall through
					
				default:
					c = next;
					break;
			}

			// c stays -1 for a line continuation and for the closing ')', so neither writes a
			// byte.
			if (c != -1) baos.write(c);
		}
		
		PdfString string = new PdfString(baos.toByteArray());
		
		return string;

	}
	
	/**
	 * c is the first byte after '<'. Bytes whose charTypes entry is 1 are skipped, and digits pair
	 * into bytes: "<4F6>" writes 0x4F, then the lone 6 is padded to 0x60 and hexStringOddLength is
	 * reported.
	 */
	private PdfString readHexString(int c, ByteSource r) throws IOException, PDFException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int count = 0;
		int sofar = 0;
				
		while (c != '>') {
			if (c == -1) {
				// EOF
				throw new PDFException("Unterminated hex string");
			}
			
			if (Lexer.charTypes[c] != 1) {
				sofar = (sofar << 4);

				if (StringUtil.isHexDigit(c)) {
					sofar += StringUtil.hexValue(c);
				} else {
					throw new PDFException("Illegal character " + c + " in hex string.");
				}

				// Write out when we reach 2 characters
				count++;
				if (count == 2) {
					baos.write(sofar);
					sofar = 0;
					count = 0;
				}
			}
			
			c = r.read();
		}
		
		// An odd number of digits: the last one is completed with 0
		if (count == 1) {
			errors.addResult(StringSyntaxError.instance.hexStringOddLength(context));
			baos.write((sofar << 4));
		}
		
		return new PdfString(baos.toByteArray(), 1);
	}

	/**
	 * Reads until a byte whose charTypes entry is nonzero, then checks prefixes: "trueX" still
	 * gives true and "nullable" gives PdfNull. Every other word, such as obj, R, stream or endobj,
	 * becomes a PdfToken.
	 */
	private PdfObject readKeyword(int c, ByteSource r) throws IOException, PDFException{
		StringBuffer buf = new StringBuffer();
		
		buf.append((char) c);
		
		c = r.peek();
		
		while (true) {
			if (c == -1 || Lexer.charTypes[c] != 0) {
				break;
			}
			
			r.read();
			buf.append((char) c);
			
			c = r.peek();
		}
		String keyword = buf.toString();
		if (keyword.startsWith("true")) {
			return new PdfBoolean(true);
		} else if (keyword.startsWith("false")) {
			return new PdfBoolean(false);
		} else if (keyword.startsWith("null")) {
			return new PdfNull();
		} else {
			return new PdfToken(keyword);
		}
	}
}
