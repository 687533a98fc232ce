package com.solvalio.pdf.io;
public class ByteSource {
}
