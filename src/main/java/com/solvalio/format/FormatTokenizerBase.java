/*
 * Declares the tokenizing contract and its checked exception, which either wraps a visitor
 * FormatException or carries a message.
 */
package com.solvalio.format;

public interface FormatTokenizerBase {
  void tokenize(String tokenized, FormatVisitor tokenizer) throws TokenizeException;

  class TokenizeException extends Exception{

    public TokenizeException(FormatVisitor.FormatException ex) {
      super(ex);
    }

    public TokenizeException(String string) {
      super(string);
    }

  }

}
