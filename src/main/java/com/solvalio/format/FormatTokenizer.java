/*
 * Splits a format string into tokens by trying each FormatCode constant on the unread rest of the
 * input until one consumes characters. The matching constant reports the token to the visitor, and
 * the returned length advances the offset. A format with no matching token, or a visitor that
 * rejects a token, ends tokenizing with TokenizeException.
 */
package com.solvalio.format;

import com.solvalio.kb.format.FormatCode;

public class FormatTokenizer implements FormatTokenizerBase {

  public FormatTokenizer() {
    //nothing
  }

  @Override
  public void tokenize(final String format, final FormatVisitor formatVisitor) throws TokenizeException {
    // Records the offset at the start of each pass, so a pass that consumes nothing can be
    // detected.
    int previous = -1;
    for (int offset = 0; offset < format.length(); ) {
      previous = offset;
      CharSequence rem = format.subSequence(offset, format.length());
      FormatCode[] formatSymbols = FormatCode.values();
      // Constants are tried in declaration order and the first positive length wins, so that order
      // decides between overlapping tokens.
      for (FormatCode formatSymbol:formatSymbols){
        try{
          int result = formatSymbol.match(rem, formatVisitor);
          if (result > 0 ) {
            offset += result;
            break;
          }
        } catch (FormatVisitor.FormatException ex) {
          // Visitor rejections surface as TokenizeException, keeping the FormatException as cause.
          throw new TokenizeException(ex);
        }
      }
      // Without this check an unmatched remainder would loop forever; an empty format skips the
      // loop and reports nothing.
      if (previous == offset ){
        throw new TokenizeException("failed to match next token, remaining input: " + rem);
      }
    }
  }

}
