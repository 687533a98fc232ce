/*
 * Callback contract driven by the tokenizer, with one method per token kind: counted runs, single
 * characters, literals, colors, conditions, locale symbols, quoted text and markers such as
 * percent, date, time and end. Most callbacks may reject a token by throwing FormatException.
 */
package com.solvalio.format;

public interface FormatVisitor {


  void visitInt(int len) throws FormatException ;
  void visitIntAlt(int len) throws FormatException ;

  void visitFraction(int len) throws FormatException ;

  void visitGroup(int len) throws FormatException ;

  void visitExponent(int len) throws FormatException ;

  void visitChar(char c) throws FormatException ;



  /**
   * Overload of visitFraction that receives the token text instead of a length.
   */
  void visitFraction(String c) throws FormatException ;

  void visitLiteral(String literal) throws FormatException ;

  void visitColor(String color) throws FormatException ;

  void visitCondition(String expression) throws FormatException ;

  void visitDigits(int digits) throws FormatException ;

  void visitText(String content) throws FormatException ;

  void visitLocale(String symbol) throws FormatException ;

  void visitPercent() throws FormatException ;

  void visitDate() throws FormatException ;

  void visitSeparator() throws FormatException;

  /**
   * visitRaw, visitName and visitDecimal declare no checked exception, so implementations cannot
   * reject these tokens with FormatException.
   */
  void visitRaw(String text);

  void visitName(String symbolName);

  void visitTime() throws FormatException;

  void visitDecimal();

  void visitScientific() throws FormatException;

  void visitElapsed() throws FormatException ;

  void visitEnd() throws FormatException;

  void visitQuoted(String quoted) throws FormatException;

  /**
   * Checked exception a visitor throws to reject input; FormatTokenizer wraps it in
   * TokenizeException.
   */
  public static class FormatException extends Exception{
    public FormatException(String string) {
      super(string);
    }
  }

}
