package com.solvalio.pdf;
public class PDFPermissionException extends PDFException {
 public PDFPermissionException(String m) { super(m); }
}
