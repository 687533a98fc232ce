package com.solvalio.pdf.io;
public class PdfTokenReader {
}
