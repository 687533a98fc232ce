package com.solvalio.pdf.crypto;
public class CryptFilter {
}
