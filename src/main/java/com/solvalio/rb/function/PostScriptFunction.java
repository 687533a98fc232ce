/*
 * Parses the decoded stream of a PostScript calculator function into a tree of Procedure objects
 * that PostScriptEvaluator later executes. Each token is fed to processToken, which returns the
 * procedure that is open after that token.
 */
package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ObjectParser;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.viewer.postscript.Literal;
import com.solvalio.viewer.postscript.PostScriptOperator;
import com.solvalio.viewer.postscript.Procedure;

public class PostScriptFunction extends PDFFunction {

	Procedure root;
	
	public PostScriptFunction(PdfStream dict) throws PDFException {
		super(dict);
		
		// This is a parentless placeholder; the first '{' opens the outermost procedure inside it,
		// and that procedure becomes root.
		Procedure currentProc = new Procedure(null);
		PdfTokenReader tokenizer = new PdfTokenReader(dict.getDecodedStream());
		ObjectParser parser = new ObjectParser();
		
		Object token = parser.nextObject(tokenizer);
		while (!(token instanceof ObjectParser.EndMarker)) {
			currentProc = processToken(token, currentProc);			
			if (root == null) root = currentProc;
			token = parser.nextObject(tokenizer);
		}
	}
	
	@Override
	public FunctionEvaluator createEvaluator() {
		return new PostScriptEvaluator(this);
	}

	public Procedure processToken(Object token, Procedure currentProc) throws PDFException {
		if (token instanceof String) {
			if (StringUtil.matches(token, "{")) {
				//start a new procedure
				currentProc = new Procedure(currentProc);
			}
			else if (StringUtil.matches(token, "}")) {
				//end the current procedure
				if (currentProc.getParent() != null) {
					// A closed procedure becomes a Literal operand of its parent instead of being
					// run in place.
					currentProc.getParent().add(new Literal(currentProc));
				}
				currentProc = currentProc.getParent();
			} else {
				PostScriptOperator op = PostScriptOperator.lookup((String)token);
				if (op != null) {
					currentProc.add(op);
				}
				else {
					throw new PDFException("Unrecognized postscript command: " + token);
				}
			}
		} else if (token instanceof Integer || token instanceof Double || token instanceof Boolean) {
			// Numbers and booleans are added as literals; any other token type is rejected.
			currentProc.add(new Literal(token));
		} else {
			throw new PDFException("Unrecognized postscript token: " + token);
		}
		return currentProc;
	}

}
