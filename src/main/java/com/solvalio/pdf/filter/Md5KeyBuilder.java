package com.solvalio.pdf.filter;
public class Md5KeyBuilder {
}
