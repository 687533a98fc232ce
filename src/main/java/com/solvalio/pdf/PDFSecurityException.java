package com.solvalio.pdf;
public class PDFSecurityException extends PDFException {
 public PDFSecurityException(String m) { super(m); }
}
