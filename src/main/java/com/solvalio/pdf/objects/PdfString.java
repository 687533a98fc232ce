package com.solvalio.pdf.objects;
public class PdfString {
}
